/*
 * A device choice: an integer id and a string value.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

public class Device {

    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
