/*
 * Holds the task list screen's state. Fetch and filter requests go to TasksRepository with the
 * current GetTaskParameters. setAllTaskList and setGlobalError end a load: each clears the loading
 * flag and publishes to LiveData observers.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters

class TasksSharedViewModel(app: Application) : AndroidViewModel(app) {
    private val repository = TasksRepository(this, app)
    private val allTaskList = MutableLiveData<List<TaskData>>()
    private val errorMessage = MutableLiveData<String>()
    /**
     * Grows with each setAllTaskList call, and only getFilteredTasks empties it.
     */
    private val tasks = ArrayList<TaskData>()
    /**
     * Kept across calls, so a getAllTasks call made after getFilteredTasks repeats the last
     * filter.
     */
    private var parameters = GetTaskParameters()
    private var loading = false

    fun observerAllTaskList(): LiveData<List<TaskData>> = allTaskList

    fun observeErrorMessage(): LiveData<String> = errorMessage

    fun isLoading() = loading

    fun getAllTasks() {
        loading = true
        repository.fetchTasks(parameters)
    }

    fun getFilteredTasks(status: String, priority: String) {
        loading = true
        tasks.clear()
        parameters = GetTaskParameters(status, priority)
        repository.filterTask(parameters)
    }

    fun setAllTaskList(list: List<TaskData>) {
        loading = false
        tasks.addAll(list)
        // Publishes a new copy each time. With 20 tasks held and 10 more arriving, observers get a
        // fresh 30-item list.
        allTaskList.value = ArrayList(tasks)
    }

    fun setGlobalError(message: String) {
        loading = false
        errorMessage.value = message
    }
}
