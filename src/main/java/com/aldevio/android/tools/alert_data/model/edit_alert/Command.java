/*
 * Command part of an edited alert: an active flag held as an int, a command type, and its
 * parameters as name-to-value strings.
 */
package com.aldevio.android.tools.alert_data.model.edit_alert;

import java.util.Map;

public class Command {

    private int active;
    private String type;
    private Map<String, String> parameters;

    public int getActive() {
        return active;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
