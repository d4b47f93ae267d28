// Stand-in for Google Play services' TileProvider (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps.model;

/** Supplies tile images (android-maps-utils' HeatmapTileProvider implements it). */
public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
