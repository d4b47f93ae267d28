/*
 * Task list response whose items hold one page of TaskData and the JSON field last_page, read into
 * lastPage.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks.responses

import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import com.google.gson.annotations.SerializedName

class GetTasksResponse(val items: Items) {
    class Items(
        @SerializedName("last_page") val lastPage: Int,
        val data: List<TaskData>
    )
}
