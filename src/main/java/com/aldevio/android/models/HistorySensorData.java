/*
 * One sensor value at a history point, keyed by the sensor's id string.
 */
package com.aldevio.android.models;

import java.io.Serializable;

public class HistorySensorData implements Serializable {

    public String id;
    public String value;
}
