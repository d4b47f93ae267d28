// Stand-in for Google Play services' OnMapReadyCallback (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps;

/** Receives the GoogleMap of a SupportMapFragment once its view exists. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
