/*
 * A named, coloured geofence whose coordinates arrive as one raw string.
 */
package com.aldevio.android.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Geofence {

    public int active;
    public String name;
    public String polygon_color;
    public String coordinates;
    /**
     * transient keeps the parsed point list out of serialization, so it is null after
     * deserialization until it is built from coordinates.
     */
    public transient List<LatLng> coordinatesList;
}
