// Stand-in for Google Play services' Projection (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels to and from LatLng for one camera and view size: Web Mercator, a world of
 * 256 * 2^zoom pixels, the camera target at the view's centre (tilt and bearing are ignored).
 */
public final class Projection {

    static final double TILE_SIZE = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = scale();
        return new Point((int) Math.round((x(location.longitude) - x(mCamera.target.longitude)) * scale + mWidth / 2.0),
                (int) Math.round((y(location.latitude) - y(mCamera.target.latitude)) * scale + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale();
        return new LatLng(lat(y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / scale),
                lng(x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / scale));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
        LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
        LatLngBounds bounds = mWidth / scale() >= 1
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, 180))
                : new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    private double scale() {
        return TILE_SIZE * Math.pow(2, mCamera.zoom);
    }

    /** Longitude to the world's x, 0..1 from west to east. */
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    /** Latitude to the world's y, 0..1 from north to south. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return (x - 0.5) * 360;
    }

    static double lat(double y) {
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }
}
