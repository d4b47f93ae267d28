/*
 * Loads the choices an add-task form needs (devices, task statuses, task priorities) and submits a
 * new task, each through its own asynchronous Retrofit call. Every method builds the API client,
 * reads the stored "api_key" and the current language, enqueues one request and reports back only
 * through the AddTaskViewModel it was given. Data goes to the matching setter, while transport
 * failures, unsuccessful HTTP codes and empty bodies all go to setGlobalError. The calls share no
 * state beyond that view model, so they can be started in any order, and their results arrive in
 * whatever order the server answers.
 */
package com.aldevio.android.Tasks.addTask

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.wrap

import com.aldevio.android.R
import com.aldevio.android.api.API
import com.aldevio.android.api.responses.GetDevicesItem
import com.aldevio.android.models.Device
import com.aldevio.android.utils.DataSaver
import com.aldevio.android.utils.LanguageHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the Application for API access, storage and string lookups, and the view model that
 * receives every outcome; nothing is cached between calls, so each method rebuilds its client and
 * rereads the key.
 */
class AddTaskRepository(private val app: Application, private val viewModel: AddTaskViewModel) {
    fun getDevicesList() {
        val apiInterface = API.get(app)
        // If no key was stored, or it is not a String, this cast throws before any request is
        // sent.
        val apiKey = DataSaver.getInstance(app).load("api_key") as String
        val devices = apiInterface.getDevices(apiKey, LanguageHelper.getLanguage(app))
        devices.enqueue(object : Callback<ArrayList<GetDevicesItem>> {
            override fun onFailure(call: Call<ArrayList<GetDevicesItem>>, t: Throwable) {
                // localizedMessage may be null, so the generic errorHappened text is shown
                // instead.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ArrayList<GetDevicesItem>>,
                                    response: Response<ArrayList<GetDevicesItem>>) {
                if (response.isSuccessful) {

                    // A 2xx status can still arrive with no body; that case reports the HTTP
                    // reason phrase from response.message() instead of device data.
                    val devices: ArrayList<GetDevicesItem>? = response.body()

                    if (devices != null) {
                        val devicesList = ArrayList<Device>()
                        // Each response item carries its own list of devices in items; they are
                        // flattened in order into one list, so groups holding 3 and 2 devices
                        // yield 5 devices.
                        for (i in devices.map { it.items }) {
                            devicesList.addAll(i)
                        }
                        viewModel.setDevicesList(devicesList)
                    } else
                        viewModel.setGlobalError(response.message())

                } else {
                    // For a non-2xx code the error body is not read; only the generic
                    // errorHappened text reaches the view model.
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))

                }

            }

        })
    }

    fun getStatuses() {
        val apiInterface = API.get(app)
        val apiKey = DataSaver.getInstance(app).load("api_key") as String
        val tasksStatuses = apiInterface.getTasksStatuses(apiKey, LanguageHelper.getLanguage(app))
        tasksStatuses.enqueue(object : Callback<GetTaskStatusesResponse> {
            override fun onFailure(call: Call<GetTaskStatusesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<GetTaskStatusesResponse>,
                                    response: Response<GetTaskStatusesResponse>) {
                if (response.isSuccessful) {

                    val statuses: GetTaskStatusesResponse? = response.body()

                    if (statuses != null) {
                        // Only the items list is passed on; the rest of the response object is
                        // dropped.
                        viewModel.setTaskStatuses(statuses.items)
                    } else
                        viewModel.setGlobalError(response.message())

                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))

                }

            }

        })
    }

    fun getTaskPriorities() {
        val apiInterface = API.get(app)
        val apiKey = DataSaver.getInstance(app).load("api_key") as String
        val taskPriorities = apiInterface.getTaskPriorities(apiKey, LanguageHelper.getLanguage(app))
        taskPriorities.enqueue(object : Callback<GetTaskPrioritiesResponse> {
            override fun onFailure(call: Call<GetTaskPrioritiesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<GetTaskPrioritiesResponse>,
                                    response: Response<GetTaskPrioritiesResponse>) {
                if (response.isSuccessful) {

                    val priorities: GetTaskPrioritiesResponse? = response.body()

                    if (priorities != null) {
                        // Follows the same pattern as the statuses call, handing just the items
                        // list to the view model.
                        viewModel.setTaskPriorities(priorities.items)
                    } else
                        viewModel.setGlobalError(response.message())

                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))

                }

            }

        })
    }

    /**
     * Sends the form data, wrapped by wrap, as the request body; on success the TaskData the
     * server returns goes to setSaveObject.
     */
    fun saveTask(addTaskItem: AddTaskItem) {
        val apiInterface = API.get(app)
        val apiKey = DataSaver.getInstance(app).load("api_key") as String
        apiInterface.addTask(apiKey, LanguageHelper.getLanguage(app), wrap(addTaskItem))
            .enqueue(object: Callback<TaskData>{
                override fun onFailure(call: Call<TaskData>, t: Throwable) {
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(call: Call<TaskData>,
                                        response: Response<TaskData>) {
                    if (response.isSuccessful) {

                        val saveObject: TaskData? = response.body()

                        // An empty body on a successful save is treated as an error, so
                        // setSaveObject is only ever called with a non-null TaskData.
                        if (saveObject != null) {
                            viewModel.setSaveObject(saveObject)
                        } else
                            viewModel.setGlobalError(response.message())

                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))

                    }

                }

            })
    }


}
