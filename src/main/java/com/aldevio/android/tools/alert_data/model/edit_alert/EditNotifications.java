/*
 * Notification settings of an edited alert: one NotificationChannel each for sound, push, email,
 * SMS and webhook. There are no setters, and any channel never filled stays null.
 * NotificationsContract.Presenter.setNotifications accepts this type.
 */
package com.aldevio.android.tools.alert_data.model.edit_alert;

public class EditNotifications {

    private NotificationChannel sound;
    private NotificationChannel push;
    private NotificationChannel email;
    private NotificationChannel sms;
    private NotificationChannel webhook;

    public NotificationChannel getSound() {
        return sound;
    }

    public NotificationChannel getPush() {
        return push;
    }

    public NotificationChannel getEmail() {
        return email;
    }

    public NotificationChannel getSms() {
        return sms;
    }

    public NotificationChannel getWebhook() {
        return webhook;
    }
}
