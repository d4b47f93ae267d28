package com.aldevio.android.tools.alert_data.schedules.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The checked cells of the schedules grid: weekday id -> its checked time slots. */
public class SelectedSchedules {

    private final LinkedHashMap<String, ArrayList<String>> mSchedules = new LinkedHashMap<>();

    public LinkedHashMap<String, ArrayList<String>> getSchedules() {
        return mSchedules;
    }
}
