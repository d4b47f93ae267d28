// Stand-in for Google Play services' BitmapDescriptor (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker or overlay image: a bitmap, or a resource id to be loaded. */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /** The bitmap, or null for a resource image. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The drawable resource id, or 0 for a bitmap image. */
    public int getResourceId() {
        return mResourceId;
    }
}
