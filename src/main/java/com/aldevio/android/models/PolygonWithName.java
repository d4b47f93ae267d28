/*
 * Keeps a drawn polygon together with its paint, marker options, marker and geofence, so they can
 * be handled as one unit. Only the polygon and the marker have getters.
 */
package com.aldevio.android.models;

import android.graphics.Paint;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

public class PolygonWithName {

    private Polygon mPolygon;
    private Paint mPaint;
    private MarkerOptions mMarkerOptions;
    private Marker mMarker;
    private Geofence mGeofence;

    /**
     * Stores all five references as given, without copying or checking them.
     */
    public PolygonWithName(Polygon polygon, Paint paint, MarkerOptions markerOptions, Marker marker, Geofence geofence) {
        mPolygon = polygon;
        mPaint = paint;
        mMarkerOptions = markerOptions;
        mMarker = marker;
        mGeofence = geofence;
    }

    public Polygon getPolygon() {
        return mPolygon;
    }

    public Marker getMarker() {
        return mMarker;
    }
}
