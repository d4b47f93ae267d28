package com.aldevio.android.tools.alert_data.model.edit_alert;

import java.util.Map;

/** The command an alert sends (active 1 = on) with its parameters by name. */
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
