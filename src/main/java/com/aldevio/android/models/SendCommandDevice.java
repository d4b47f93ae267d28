package com.aldevio.android.models;

/** A device that can receive commands; value is its name. */
public class SendCommandDevice {

    public int id;
    public String value;

    @Override
    public String toString() {
        return value;
    }
}
