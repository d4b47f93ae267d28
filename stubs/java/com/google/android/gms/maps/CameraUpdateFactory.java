// Stand-in for Google Play services' CameraUpdateFactory (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((camera, width, height) -> position);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(latLng, zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing));
    }

    /** Centres the bounds and takes the largest zoom at which they fit in the view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // With a zero-size view this still yields a zoom, because the padded size is taken as at
        // least 1 pixel; the library's camera calls throw IllegalStateException when the map has
        // not been laid out yet.
        return new CameraUpdate((camera, width, height) -> {
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double zoomX = log2(Math.max(1, width - 2 * padding) / ((east - west) * Projection.TILE_SIZE));
            double zoomY = log2(Math.max(1, height - 2 * padding) / ((south - north) * Projection.TILE_SIZE));
            LatLng center = new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2));
            return new CameraPosition(center, (float) Math.min(zoomX, zoomY), camera.tilt, camera.bearing);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
