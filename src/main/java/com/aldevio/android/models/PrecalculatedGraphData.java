/*
 * Chart input for one sensor: raw values with their timestamps, plus x-axis labels and
 * MPAndroidChart entries.
 */
package com.aldevio.android.models;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class PrecalculatedGraphData {

    public String sensor_id;
    public ArrayList<Float> sensorDataValues;
    public ArrayList<Long> sensorDataTimestamps;
    public ArrayList<String> xVals;
    public ArrayList<Entry> yVals;
}
