/*
 * Holds the id, as a String, of one device an edited alert targets.
 */
package com.aldevio.android.tools.alert_data.model.edit_alert;

public class Device {

    private String id;

    public String getId() {
        return id;
    }
}
