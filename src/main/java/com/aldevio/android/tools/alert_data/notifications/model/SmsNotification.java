/*
 * SMS channel selection: an active flag and the input text, both plain settable fields. input
 * stays null until setInput runs.
 */
package com.aldevio.android.tools.alert_data.notifications.model;

public class SmsNotification {

    private boolean active;
    private String input;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
