/*
 * Read-only description of one parameter of a device command, filled from JSON by Gson, including
 * the options a user may choose from.
 */
package com.aldevio.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandAttribute {

    private String title;
    private String name;
    /**
     * The JSON key default is a Java keyword, so it is mapped onto defaultValue.
     */
    @SerializedName("default")
    private String defaultValue;
    private String description;
    private List<Option> options;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public List<Option> getOptions() {
        return options;
    }
}
