/*
 * Route history from getHistory, with sensors, item classes, an images map and summary figures
 * kept as strings. It is Serializable because DetailPresenter stores it in fragment arguments, so
 * every type it holds must serialize too.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistoryItemClass;
import com.aldevio.android.models.HistorySensor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GetHistoryResult implements Serializable {

    public ArrayList<HistoryItem> items;
    public ArrayList<HistorySensor> sensors;
    public ArrayList<HistoryItemClass> item_class;
    public HashMap<String, String> images;
    public String distance_sum;
    public String top_speed;
    public String move_duration;
    public String stop_duration;
    public String fuel_consumption;
}
