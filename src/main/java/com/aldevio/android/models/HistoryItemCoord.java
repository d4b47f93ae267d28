/*
 * One recorded point of a history item: position strings, a time string and the sensor readings
 * taken there.
 */
package com.aldevio.android.models;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryItemCoord implements Serializable {

    private static final String TAG = HistoryItemCoord.class.getSimpleName();

    public String lat;
    public String lng;
    public String time;
    public ArrayList<HistorySensorData> sensors_data;

    /**
     * Parses time as yyyy-MM-dd HH:mm:ss in the device's default time zone and returns epoch
     * milliseconds. For example, 1970-01-01 00:00:00 gives 0 when that zone is UTC. A time that
     * cannot be parsed is logged and also gives 0, so 0 cannot be told apart from the epoch
     * itself.
     */
    public long getTimestamp() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "getTimestamp: time=" + time, e);
            return 0;
        }
    }
}
