/*
 * Mutable draft of a new task that the add-task form fills in field by field before saving.
 * device_id and priority stay 0 and the other fields stay null until set, and coordinates are held
 * as strings.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks

class AddTaskItem {
    var title: String? = null
    var comment: String? = null
    var invoice_number: String? = null
    var device_id: Int = 0
    var priority: Int = 0
    var pickup_address: String? = null
    var pickup_address_lat: String? = null
    var pickup_address_lng: String? = null
    var delivery_address: String? = null
    var delivery_address_lat: String? = null
    var delivery_address_lng: String? = null
    var pickup_time_from: String? = null
    var pickup_time_to: String? = null
    var delivery_time_from: String? = null
    var delivery_time_to: String? = null
}
