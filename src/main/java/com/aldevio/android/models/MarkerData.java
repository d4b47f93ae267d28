package com.aldevio.android.models;

/**
 * Tags a map marker with a type code and the id of its object; both stay -1 until set.
 */
public class MarkerData {

    private int mMarkerType = -1;
    private int mObjectId = -1;

    public int getMarkerType() {
        return mMarkerType;
    }

    public void setMarkerType(int markerType) {
        mMarkerType = markerType;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        mObjectId = objectId;
    }
}
