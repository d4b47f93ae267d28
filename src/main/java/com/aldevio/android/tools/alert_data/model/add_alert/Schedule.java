/*
 * A schedule entry: a string id, a title and a list of string items.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

import java.util.ArrayList;

public class Schedule {

    private String id;
    private String title;
    private ArrayList<String> items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
