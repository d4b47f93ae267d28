// Stand-in for Google Play services' BitmapDescriptorFactory (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Makes BitmapDescriptors; the default marker is a small pin-sized block of the hue's colour. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(0);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap bitmap = Bitmap.createBitmap(24, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{hue, 1, 1}));
        return new BitmapDescriptor(bitmap, 0);
    }
}
