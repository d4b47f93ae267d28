package com.aldevio.android.tools.alert_data.model.add_alert;

/** The notification channels of an alert; NotificationsPresenter only declares a field of this type. */
public class Notifications {
}
