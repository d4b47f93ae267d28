/*
 * Wraps an attribute's default value as a string.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

public class Default {

    private String value;

    public String getValue() {
        return value;
    }
}
