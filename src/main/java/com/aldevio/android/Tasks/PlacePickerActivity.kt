/*
 * Lets the user pick a point on a map and returns it with an address text. The map starts at its
 * camera centre. Until the user taps, each time the camera stops moving its new centre is looked
 * up; after a tap, the tapped point is used and shown by a single marker. Every lookup stores the
 * point in latLng and asks the API for its address, and only the reply for the latest point fills
 * the address field. OK returns the field's text and latLng as JSON; Cancel returns no data.
 */
package com.aldevio.android.Tasks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import com.aldevio.android.R
import com.aldevio.android.api.API
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_place_picker.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlacePickerActivity : AppCompatActivity() {
    private var latLng: LatLng? = null
    private var marker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapPlacePicker) as SupportMapFragment
        mapFragment.getMapAsync { initMap(it) }
        btnPlaceOk.setOnClickListener {
            val data = PlacePickerData(etPlaceAddress.text.toString(), latLng)
            // The address is whatever the field holds at OK, user edits included; latLng is still
            // null if initMap has not run yet.
            setResult(Activity.RESULT_OK, Intent().putExtra("pickup_address_info", Gson().toJson(data)))
            finish()
        }
        btnPlaceCancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun initMap(map: GoogleMap) {
        map.setOnMapClickListener {
            marker?.remove()
            marker = map.addMarker(MarkerOptions().position(it))
            pickPlace(it)
        }
        map.setOnCameraIdleListener {
            // Once a marker exists, panning no longer changes the picked point.
            if (marker == null) pickPlace(map.cameraPosition.target)
        }
        pickPlace(map.cameraPosition.target)
    }

    private fun pickPlace(point: LatLng) {
        latLng = point
        API.get(this).getGeoAddress(point.latitude.toString(), point.longitude.toString())
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Replies can arrive out of order. After a tap on A and then on B, A's reply
                    // finds latLng equal to B and is dropped, so only the last point's reply sets
                    // the field.
                    if (point != latLng) return
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        etPlaceAddress.setText(body.string())
                    } else if (response.code() == 403) {
                        Toast.makeText(this@PlacePickerActivity, R.string.dontHavePermission, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@PlacePickerActivity, R.string.errorHappened, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e(TAG, "getGeoAddress", t)
                    Toast.makeText(this@PlacePickerActivity, R.string.check_network_connection, Toast.LENGTH_SHORT).show()
                }
            })
    }

    companion object {
        private val TAG = PlacePickerActivity::class.java.simpleName
    }
}
