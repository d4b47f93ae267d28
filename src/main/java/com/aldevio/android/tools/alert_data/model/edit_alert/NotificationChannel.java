package com.aldevio.android.tools.alert_data.model.edit_alert;

/** A channel of {@link EditNotifications}: active "1" = on, input = e-mail, phone or URL. */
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
