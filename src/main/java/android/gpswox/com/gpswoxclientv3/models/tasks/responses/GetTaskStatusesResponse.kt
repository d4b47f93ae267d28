/*
 * Response wrapper holding the list of selectable task status options.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks.responses

class GetTaskStatusesResponse(val items: List<TaskOption>)
