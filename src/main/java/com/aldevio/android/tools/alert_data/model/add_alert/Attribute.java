/*
 * Describes one setting of an alert type: its name, title, kind, default value and the options it
 * may take.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Attribute {

    private String name;
    private String title;
    private String type;
    /**
     * The JSON key is default, which is a Java keyword, so the field is named _default and this
     * annotation maps it.
     */
    @SerializedName("default")
    private Default _default;
    private ArrayList<Option> options;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Default get_default() {
        return _default;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }
}
