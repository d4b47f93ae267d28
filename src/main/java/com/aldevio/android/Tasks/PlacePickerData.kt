/*
 * Picked place as an address and coordinates, either of which may be null.
 */
package com.aldevio.android.Tasks

import com.google.android.gms.maps.model.LatLng

data class PlacePickerData(val address: String?, val latLng: LatLng?)
