/*
 * Loads task pages from the API into a shared view model and pushes either the page's items or an
 * error message back into it. fetchTasks moves forward one page per call while the counters say
 * pages remain, and filterTask restarts at page 1 with new parameters. Both callbacks update the
 * same two counters, so a filter call also changes where later fetchTasks calls continue from.
 * Each request sends the api_key value loaded through DataSaver and the current app language.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.wrap

import com.aldevio.android.R
import com.aldevio.android.api.API
import com.aldevio.android.utils.DataSaver
import com.aldevio.android.utils.LanguageHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TasksRepository(private val viewModel: TasksSharedViewModel, private val app: Application) {
    /**
     * Exclusive upper bound on page numbers; it starts at 2 so the first fetchTasks call, with
     * nextTaskPage 1, passes the check before any response has set the real count.
     */
    private var allTaskPages = 2
    private var nextTaskPage = 1

    fun getAllDevicesList() {

    }

    fun fetchTasks(taskParameters: GetTaskParameters) {
        // Example: if a response reports lastPage 3, allTaskPages becomes 4, so pages 1, 2 and 3
        // are requested and the call does nothing once nextTaskPage reaches 4.
        if (allTaskPages > nextTaskPage) {
            API.get(app).getTasks(
                DataSaver.getInstance(app)
                    .load("api_key") as String,
                LanguageHelper.getLanguage(app),
                nextTaskPage,
                wrap(taskParameters)
            ).enqueue(object : Callback<GetTasksResponse> {
                // Network or conversion failures become a global error, using the generic string
                // when the throwable carries no message.
                override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
                    viewModel.setGlobalError(
                        t.localizedMessage ?: app.getString(R.string.errorHappened))
                }
                override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
                    if (response.isSuccessful) {
                        val data = response.body()
                        if (data != null) {
                            // The counters advance only on a successful response with a body, so a
                            // page that failed is requested again on the next call.
                            allTaskPages = data.items.lastPage + 1
                            nextTaskPage += 1
                            viewModel.setAllTaskList(data.items.data)
                        } else {
                            viewModel.setGlobalError(response.message())

                        }
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            })
        }
    }

    fun filterTask(taskParameters: GetTaskParameters) {
        // This skips the allTaskPages check and restarts at page 1; its response sets nextTaskPage
        // to 2, so later fetchTasks calls go on from the second page.
        nextTaskPage = 1
        API.get(app).getTasks(
            DataSaver.getInstance(app)
                .load("api_key") as String,
            LanguageHelper.getLanguage(app),
            nextTaskPage,
            wrap(taskParameters)
        ).enqueue(object : Callback<GetTasksResponse> {
            override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
                viewModel.setGlobalError(
                    t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
            override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        allTaskPages = data.items.lastPage + 1
                        nextTaskPage += 1
                        viewModel.setAllTaskList(data.items.data)
                    } else {
                        viewModel.setGlobalError(response.message())

                    }
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })

    }
}
