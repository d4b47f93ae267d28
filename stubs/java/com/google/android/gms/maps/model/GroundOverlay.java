// Stand-in for Google Play services' GroundOverlay (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** An image on the map, made from a GroundOverlayOptions. */
public final class GroundOverlay {

    private final Collection<?> mMapOverlays;
    private boolean mVisible;

    public GroundOverlay(GroundOverlayOptions options, Collection<?> mapOverlays) {
        mMapOverlays = mapOverlays;
        mVisible = options.isVisible();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMapOverlays.remove(this);
    }
}
