package com.aldevio.android.tools.alert_data.model.edit_alert;

/** A geofence (zone) an alert is set for (id as a string). */
public class Zone {

    private String id;

    public String getId() {
        return id;
    }
}
