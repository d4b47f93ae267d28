/*
 * Item for the Google Maps clustering utility. The ClusterItem methods supply its position, title
 * and snippet, while the other fields carry an id, icon, course, visibility and event id for
 * display.
 */
package com.aldevio.android.models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyClusterItem implements ClusterItem {

    private int mId;
    private LatLng mPosition;
    private String mTitle;
    private Bitmap mIcon;
    private float mCourse;
    /**
     * Items start out shown.
     */
    private boolean mShown = true;
    /**
     * Stays -1 until an event id is set.
     */
    private int mEventId = -1;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Always returns null, so these items have no snippet text.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public void setCourse(float course) {
        mCourse = course;
    }

    public boolean isShown() {
        return mShown;
    }

    public void setShown(boolean shown) {
        mShown = shown;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }
}
