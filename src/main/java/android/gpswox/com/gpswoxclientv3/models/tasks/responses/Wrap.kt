package android.gpswox.com.gpswoxclientv3.models.tasks.responses

import android.gpswox.com.gpswoxclientv3.models.tasks.AddTaskItem
import com.google.gson.Gson

/** Query of api/get_tasks: "status" and "priority", each only when set. */
fun wrap(parameters: GetTaskParameters): Map<String, String> =
    mapOf("status" to parameters.status, "priority" to parameters.priority).filterValues { it.isNotEmpty() }

/** Fields of api/add_task: every property of the item that is set, under its own name. */
fun wrap(item: AddTaskItem): Map<String, String> =
    Gson().toJsonTree(item).asJsonObject.entrySet().associate { it.key to it.value.asString }
