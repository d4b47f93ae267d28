/*
 * Id and title pair. toString returns the title, which ArrayAdapter displays.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks.responses

class TaskOption(val id: Int, val title: String) {
    override fun toString() = title
}
