package com.aldevio.android.tools.alert_data.model.add_alert;

/** An item of a multiselect {@link Attribute} (a geofence, a driver, a custom event). */
public class Option {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
