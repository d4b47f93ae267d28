package android.gpswox.com.gpswoxclientv3.models.tasks.responses

/** A task status or priority: {"id": 1, "title": "Normal"}. */
class TaskOption(val id: Int, val title: String) {
    override fun toString() = title
}
