// Stand-in for Google Play services' Polygon (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A filled area on the map, made from a PolygonOptions. */
public final class Polygon {

    private final Collection<?> mMapPolygons;
    private final List<LatLng> mPoints;
    private final int mFillColor;
    private final int mStrokeColor;
    private float mZIndex;
    private boolean mVisible;
    private boolean mClickable;

    /**
     * isClickable starts false for every polygon in this stub, whatever options it was made from;
     * in Play services it takes the value set by PolygonOptions.clickable.
     */
    public Polygon(PolygonOptions options, Collection<?> mapPolygons) {
        mMapPolygons = mapPolygons;
        mPoints = new ArrayList<>(options.getPoints());
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mZIndex = options.getZIndex();
        mVisible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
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

    public void remove() {
        mMapPolygons.remove(this);
    }
}
