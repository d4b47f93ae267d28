/*
 * An alert type: its key string, a title and the attributes it takes. The presenter finds a type
 * by its key and uses its first attribute.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

import java.util.ArrayList;

public class Type {

    private String type;
    private String title;
    private ArrayList<Attribute> attributes;

    public String getType() {
        return type;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    /** The spinner label. */
    @Override
    public String toString() {
        return title;
    }
}
