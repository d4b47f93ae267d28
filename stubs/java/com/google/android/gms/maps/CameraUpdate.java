// Stand-in for Google Play services' CameraUpdate (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {

    /** Computes the new camera from the current one and the map view's size in pixels. */
    interface Operation {
        CameraPosition apply(CameraPosition camera, int width, int height);
    }

    final Operation mOperation;

    CameraUpdate(Operation operation) {
        mOperation = operation;
    }
}
