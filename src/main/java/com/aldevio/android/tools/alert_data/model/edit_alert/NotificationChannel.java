/*
 * One channel's state in an edited alert: its active flag held as text, and its input.
 */
package com.aldevio.android.tools.alert_data.model.edit_alert;

public class NotificationChannel {

    private String active;
    private String input;

    public String isActive() {
        return active;
    }

    public String getInput() {
        return input;
    }
}
