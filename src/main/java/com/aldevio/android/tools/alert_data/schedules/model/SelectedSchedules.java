/*
 * Chosen schedules as weekday id to time slots, kept in insertion order. Callers fill the returned
 * map directly.
 */
package com.aldevio.android.tools.alert_data.schedules.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SelectedSchedules {

    private final LinkedHashMap<String, ArrayList<String>> mSchedules = new LinkedHashMap<>();

    public LinkedHashMap<String, ArrayList<String>> getSchedules() {
        return mSchedules;
    }
}
