// Stand-in for Google Play services' Marker (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A marker on the map. Its state is the MarkerOptions copy the map made for it; the map shows the
 * info window of the marker held in the map's info-window slot and re-draws it when told.
 */
public final class Marker {

    private final String mId;
    private final MarkerOptions mState;
    private final Collection<?> mMapMarkers;
    private final AtomicReference<Marker> mInfoWindowSlot;
    private final Runnable mOnInfoWindowChanged;
    private Object mTag;

    public Marker(String id, MarkerOptions state, Collection<?> mapMarkers,
                  AtomicReference<Marker> infoWindowSlot, Runnable onInfoWindowChanged) {
        mId = id;
        mState = state;
        mMapMarkers = mapMarkers;
        mInfoWindowSlot = infoWindowSlot;
        mOnInfoWindowChanged = onInfoWindowChanged;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mState.getPosition();
    }

    public void setPosition(LatLng position) {
        mState.position(position);
    }

    public String getTitle() {
        return mState.getTitle();
    }

    public void setTitle(String title) {
        mState.title(title);
    }

    public String getSnippet() {
        return mState.getSnippet();
    }

    public void setSnippet(String snippet) {
        mState.snippet(snippet);
    }

    public void setIcon(BitmapDescriptor icon) {
        mState.icon(icon);
    }

    public boolean isVisible() {
        return mState.isVisible();
    }

    public void setVisible(boolean visible) {
        mState.visible(visible);
        if (!visible) {
            hideInfoWindow();
        }
    }

    public float getAlpha() {
        return mState.getAlpha();
    }

    public void setAlpha(float alpha) {
        mState.alpha(alpha);
    }

    public void setAnchor(float u, float v) {
        mState.anchor(u, v);
    }

    public float getRotation() {
        return mState.getRotation();
    }

    public void setRotation(float rotation) {
        mState.rotation(rotation);
    }

    public float getZIndex() {
        return mState.getZIndex();
    }

    public void setZIndex(float zIndex) {
        mState.zIndex(zIndex);
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void showInfoWindow() {
        mInfoWindowSlot.set(this);
        mOnInfoWindowChanged.run();
    }

    public void hideInfoWindow() {
        if (mInfoWindowSlot.compareAndSet(this, null)) {
            mOnInfoWindowChanged.run();
        }
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowSlot.get() == this;
    }

    public void remove() {
        hideInfoWindow();
        mMapMarkers.remove(this);
    }
}
