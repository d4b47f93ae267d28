package com.aldevio.android.models;

import java.util.List;

/** A command a device accepts, with the attributes its form asks for. */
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
