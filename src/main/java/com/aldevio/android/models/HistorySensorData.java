package com.aldevio.android.models;

import java.io.Serializable;

/** A sensor's value at a history position. */
public class HistorySensorData implements Serializable {

    public String id;
    public String value;
}
