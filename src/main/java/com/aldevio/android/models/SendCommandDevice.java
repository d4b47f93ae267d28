/*
 * Holds an id and a value text; toString returns only the value.
 */
package com.aldevio.android.models;

public class SendCommandDevice {

    public int id;
    public String value;

    @Override
    public String toString() {
        return value;
    }
}
