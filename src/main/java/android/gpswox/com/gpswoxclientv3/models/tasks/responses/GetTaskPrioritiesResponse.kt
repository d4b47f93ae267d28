/*
 * Response wrapper holding the list of selectable task priority options.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks.responses

class GetTaskPrioritiesResponse(val items: List<TaskOption>)
