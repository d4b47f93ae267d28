/*
 * RecyclerView adapter for task rows. Lists handed to ListAdapter are diffed on a background
 * thread using DIFF_CALLBACK. Each row binds a TaskData into title, status and priority, pickup,
 * and delivery text.
 */
package com.aldevio.android.Tasks

import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldevio.android.R
import kotlinx.android.synthetic.main.item_task.view.*

class TaskAdapter : ListAdapter<TaskData, TaskAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(task: TaskData) {
            val context = itemView.context
            itemView.tvTaskTitle.text = task.title
            // Status and priority are raw ints inserted into the task_status_priority format, not
            // option titles.
            itemView.tvTaskStatus.text = context.getString(R.string.task_status_priority, task.status, task.priority)
            // orEmpty keeps a missing address or time from being formatted as the text null.
            itemView.tvTaskPickup.text = context.getString(R.string.task_pickup,
                task.pickup_address.orEmpty(), task.pickup_time_from.orEmpty(), task.pickup_time_to.orEmpty())
            itemView.tvTaskDelivery.text = context.getString(R.string.task_delivery,
                task.delivery_address.orEmpty(), task.delivery_time_from.orEmpty(), task.delivery_time_to.orEmpty())
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TaskData>() {
            // Rows are matched by id, so a task whose id changes is treated as removed and
            // reinserted.
            override fun areItemsTheSame(oldItem: TaskData, newItem: TaskData) = oldItem.id == newItem.id

            // Data class equality compares every field, so any changed field rebinds the row.
            override fun areContentsTheSame(oldItem: TaskData, newItem: TaskData) = oldItem == newItem
        }
    }
}
