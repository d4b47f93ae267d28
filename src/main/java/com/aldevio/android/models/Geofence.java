package com.aldevio.android.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** A geofence; coordinates is a JSON array of {"lat":..,"lng":..}, decoded by the map into coordinatesList. */
public class Geofence {

    public int active;
    public String name;
    public String polygon_color;
    public String coordinates;
    public transient List<LatLng> coordinatesList;
}
