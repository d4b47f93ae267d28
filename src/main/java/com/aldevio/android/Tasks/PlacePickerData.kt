package com.aldevio.android.Tasks

import com.google.android.gms.maps.model.LatLng

/** The place PlacePickerActivity returns (as Gson JSON): the address and its point. */
data class PlacePickerData(val address: String?, val latLng: LatLng?)
