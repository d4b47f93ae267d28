// Stand-in for Google Play services' Tile (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

/** An encoded tile image (android-maps-utils' heatmap provider makes them). */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
