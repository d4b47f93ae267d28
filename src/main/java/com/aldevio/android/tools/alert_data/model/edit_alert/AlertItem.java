/*
 * Read-only model of one alert being edited: its name, type, devices, checked geofence, driver and
 * custom-event ids, zone data, schedule, notification channels and command. It has getters only,
 * and EditAlertData carries one as its item.
 */
package com.aldevio.android.tools.alert_data.model.edit_alert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlertItem {

    private int id;
    private String name;
    /**
     * type, zone and schedule start as "-", "-" and -1; every other reference field starts null.
     */
    private String type = "-";
    private ArrayList<Device> devices;
    private ArrayList<Integer> geofences;
    private ArrayList<Integer> drivers;
    private ArrayList<Integer> events_custom;
    private String zone = "-";
    private ArrayList<Zone> zones;
    private Integer schedule = -1;
    /**
     * Weekday id to time slots, the same shape that SchedulesPresenter.setSelectedSchedules takes.
     */
    private Map<String, List<String>> schedules;
    private EditNotifications notifications;
    private Command command;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Each list getter returns the stored list itself, not a copy.
     */
    public List<Device> getDevices() {
        return devices;
    }

    public List<Integer> getGeofences() {
        return geofences;
    }

    public List<Integer> getDrivers() {
        return drivers;
    }

    public List<Integer> getEventsCustom() {
        return events_custom;
    }

    public String getZone() {
        return zone;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public Integer getSchedule() {
        return schedule;
    }

    public Map<String, List<String>> getSchedules() {
        return schedules;
    }

    public EditNotifications getNotifications() {
        return notifications;
    }

    public Command getCommand() {
        return command;
    }
}
