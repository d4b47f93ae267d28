package com.aldevio.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryItem implements Serializable {

    public int status;
    public String show;
    public String time;
    public String distance;
    public int top_speed;
    public ArrayList<HistoryItemCoord> items;

    /** The title of the item class whose id is this item's status, e.g. "Driving". */
    public String getHint(ArrayList<HistoryItemClass> itemClasses) {
        for (HistoryItemClass itemClass : itemClasses) {
            if (itemClass.id == status)
                return itemClass.title;
        }
        return "";
    }

    /** The marker image of this item's status ("" when none). */
    public String getImageUrl(HashMap<String, String> images) {
        String url = images == null ? null : images.get(String.valueOf(status));
        return url == null ? "" : url;
    }
}
