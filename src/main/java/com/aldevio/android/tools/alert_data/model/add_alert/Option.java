/*
 * One choice of an attribute: an integer id and a title.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

public class Option {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
