// Stand-in for Google Play services' Polyline (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on the map, made from a PolylineOptions. */
public final class Polyline {

    private final Collection<?> mMapPolylines;
    private List<LatLng> mPoints;
    private int mColor;
    private float mWidth;
    private float mZIndex;
    private boolean mVisible;
    private boolean mClickable;

    /**
     * Drops the options' geodesic flag, which the Maps Polyline keeps (isGeodesic, setGeodesic).
     */
    public Polyline(PolylineOptions options, Collection<?> mapPolylines) {
        mMapPolylines = mapPolylines;
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
        mWidth = options.getWidth();
        mZIndex = options.getZIndex();
        mVisible = options.isVisible();
        mClickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    /**
     * Only takes this from the constructor's collection; in Google Maps, remove() takes the line
     * off the map.
     */
    public void remove() {
        mMapPolylines.remove(this);
    }
}
