package com.aldevio.android.tools.alert_data.model.add_alert;

/** The current value of an {@link Attribute} (an edited alert's value, or the server's default). */
public class Default {

    private String value;

    public String getValue() {
        return value;
    }
}
