/*
 * Immutable task record used for list rows, with a default for every field. As a data class, its
 * equality compares all fields, and TaskAdapter's diff relies on that.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks

data class TaskData(
    val id: Int = 0,
    val device_id: Int = 0,
    val title: String? = null,
    val comment: String? = null,
    val invoice_number: String? = null,
    val status: Int = 0,
    val priority: Int = 0,
    val pickup_address: String? = null,
    val pickup_time_from: String? = null,
    val pickup_time_to: String? = null,
    val delivery_address: String? = null,
    val delivery_time_from: String? = null,
    val delivery_time_to: String? = null
)
