/*
 * Fills the add-task device spinner with device names whenever the device list changes, and writes
 * the chosen device's id into the view model's addTaskItem.
 */
package com.aldevio.android.Tasks.addTask

import android.arch.lifecycle.Observer
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.aldevio.android.models.Device
import kotlinx.android.synthetic.main.activity_add_task_activitty.*

class DevicesObserver(private val activity: AddTaskActivity) : Observer<ArrayList<Device>> {
    override fun onChanged(devices: ArrayList<Device>?) {
        if (devices == null) return
        activity.spTaskDevice.adapter =
            ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, devices.map { it.name })
        activity.spTaskDevice.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes devices directly because the adapter was built from the same
                // list, in the same order.
                activity.viewModel.addTaskItem.device_id = devices[position].id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
