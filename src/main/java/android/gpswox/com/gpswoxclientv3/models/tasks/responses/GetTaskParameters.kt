/*
 * Status and priority filter for task requests, both empty by default.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks.responses

class GetTaskParameters(val status: String = "", val priority: String = "")
