package android.gpswox.com.gpswoxclientv3.models.tasks.responses

/** Answer of api/get_task_statuses: {"items": [{"id": 1, "title": "New"}, ...]}. */
class GetTaskStatusesResponse(val items: List<TaskOption>)
