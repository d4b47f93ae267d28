package com.aldevio.android.tools.alert_data.model.edit_alert;

/** A device an alert is set for (id as a string). */
public class Device {

    private String id;

    public String getId() {
        return id;
    }
}
