/*
 * One command a device supports: a type, a display title and its parameter attributes, exposed
 * read-only.
 */
package com.aldevio.android.models;

import java.util.List;

public class DeviceCommand {

    private String type;
    private String title;
    private List<CommandAttribute> attributes;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<CommandAttribute> getAttributes() {
        return attributes;
    }
}
