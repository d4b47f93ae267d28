/*
 * Fills the add-task priority spinner from the published TaskOption list, shown by title via
 * toString. The picked option's id is stored as addTaskItem.priority.
 */
package com.aldevio.android.Tasks.addTask

import android.arch.lifecycle.Observer
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.TaskOption
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.activity_add_task_activitty.*

class PriorityObserver(private val activity: AddTaskActivity) : Observer<List<TaskOption>> {
    override fun onChanged(priorities: List<TaskOption>?) {
        // A null list leaves the spinner and its previous listener unchanged.
        if (priorities == null) return
        activity.spTaskPriority.adapter =
            ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, priorities)
        activity.spTaskPriority.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The option's own id is stored, not its position, so reordering the list does not
                // change which priority is sent.
                activity.viewModel.addTaskItem.priority = priorities[position].id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
