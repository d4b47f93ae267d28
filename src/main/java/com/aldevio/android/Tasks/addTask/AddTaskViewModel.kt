/*
 * Backs the add-task form. It forwards device, priority and save requests to AddTaskRepository and
 * republishes their results through LiveData. Meanwhile addTaskItem collects the user's choices
 * until saveTask sends it.
 */
package com.aldevio.android.Tasks.addTask

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.gpswox.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.TaskOption
import com.aldevio.android.models.Device

class AddTaskViewModel(app: Application) : AndroidViewModel(app) {
    private val repository = AddTaskRepository(app, this)
    private val devicesList = MutableLiveData<ArrayList<Device>>()
    private val taskStatuses = MutableLiveData<List<TaskOption>>()
    private val taskPriorities = MutableLiveData<List<TaskOption>>()
    private val errorMessage = MutableLiveData<String?>()
    private val saveObject = MutableLiveData<TaskData?>()

    /**
     * One instance lives as long as the view model, so values set by DevicesObserver and
     * PriorityObserver survive rotation and go out together on save.
     */
    val addTaskItem = AddTaskItem()

    fun observeDevicesList(): LiveData<ArrayList<Device>> = devicesList

    fun observeTaskPriorities(): LiveData<List<TaskOption>> = taskPriorities

    fun observeErrorMessage(): LiveData<String?> = errorMessage

    fun observeSaveObject(): LiveData<TaskData?> = saveObject

    fun getDevicesList() = repository.getDevicesList()

    fun getTaskPriorities() = repository.getTaskPriorities()

    /**
     * Sends the current addTaskItem as it stands; fields never set stay null or 0.
     */
    fun saveTask() = repository.saveTask(addTaskItem)

    /**
     * These setters use LiveData.setValue, so they must be called on the main thread.
     */
    fun setDevicesList(devices: ArrayList<Device>) {
        devicesList.value = devices
    }

    fun setTaskStatuses(statuses: List<TaskOption>) {
        taskStatuses.value = statuses
    }

    fun setTaskPriorities(priorities: List<TaskOption>) {
        taskPriorities.value = priorities
    }

    fun setSaveObject(task: TaskData) {
        saveObject.value = task
    }

    fun setGlobalError(message: String) {
        errorMessage.value = message
    }
}
