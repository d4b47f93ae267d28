/*
 * The lists the alert editor picks from: devices, types, geofences, schedules and notifications.
 * The presenter reads each one through its getter.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

import java.util.ArrayList;

public class AlertData {

    /**
     * Every list starts empty, so a fresh instance never returns null from its getters. The
     * presenter relies on this before its first load finishes.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    private ArrayList<Type> types = new ArrayList<>();
    private ArrayList<Geofence> geofences = new ArrayList<>();
    private ArrayList<Schedule> schedules = new ArrayList<>();
    private ArrayList<Notification> notifications = new ArrayList<>();

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public ArrayList<Type> getTypes() {
        return types;
    }

    public ArrayList<Geofence> getGeofences() {
        return geofences;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }
}
