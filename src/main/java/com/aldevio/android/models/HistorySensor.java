/*
 * A sensor listed in history data. toString returns its name, so a plain ArrayAdapter of these
 * shows the names.
 */
package com.aldevio.android.models;

import java.io.Serializable;

public class HistorySensor implements Serializable {

    public String id;
    public String name;
    public String sufix;

    @Override
    public String toString() {
        return name;
    }
}
