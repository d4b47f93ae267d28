/*
 * Declares no fields and no methods.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

public class Notifications {
}
