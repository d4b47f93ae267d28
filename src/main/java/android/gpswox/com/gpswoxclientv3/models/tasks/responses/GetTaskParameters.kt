package android.gpswox.com.gpswoxclientv3.models.tasks.responses

/** Filter of api/get_tasks; an empty value filters nothing. */
class GetTaskParameters(val status: String = "", val priority: String = "")
