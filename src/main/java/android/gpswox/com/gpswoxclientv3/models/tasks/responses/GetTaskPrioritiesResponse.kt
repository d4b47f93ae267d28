package android.gpswox.com.gpswoxclientv3.models.tasks.responses

/** Answer of api/get_task_priorities: {"items": [{"id": 1, "title": "Low"}, ...]}. */
class GetTaskPrioritiesResponse(val items: List<TaskOption>)
