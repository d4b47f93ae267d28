/*
 * Shows history on a Google map: the fragment inflates its layout, creates a presenter fed with
 * the fragment arguments, and loads the child map asynchronously. Once the map is ready it asks
 * the presenter, after DELAY_MS, to start map setup; initMap then frames the camera and sends
 * time-ordered, de-duplicated points back to the presenter, and setPolylineOptions draws the line
 * and starts downloading item marker images with Picasso. initMap must run after onMapReady
 * because it draws on map, and before setPolylineOptions because prepareMarkers reads the
 * mGetHistoryResult that initMap stores.
 */
package com.aldevio.android.history.fragment_map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistoryItemClass;
import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class HistoryMapFragment extends Fragment implements MapContract.MainView, OnMapReadyCallback {

    private static final long DELAY_MS = 500l;//delay in milliseconds before task is to be executed
    private GetHistoryResult mGetHistoryResult;
    private static final String TAG = "HistoryMapFragment";
    private GoogleMap map;
    private HistoryMapPresenter mHistoryMapPresenter;
    private PolylineOptions mPolylineOptions;
    private ArrayList<MarkerOptions> mMarkers;
    private int mMarkerSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_map, container, false);

        mHistoryMapPresenter = new HistoryMapPresenter(getContext(), this, getActivity());
        mHistoryMapPresenter.getBundleData(getArguments());

        // The map view lives in a child fragment of this layout, so it is looked up through the
        // child fragment manager; onMapReady is the only place map is assigned.
        SupportMapFragment mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mSupportMapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        final Handler handler = new Handler();
        // A Handler created here posts to the current thread's looper, so startInitMap runs on the
        // main thread 500 ms after the map becomes ready.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHistoryMapPresenter.startInitMap();
            }
        }, DELAY_MS);
    }

    @Override
    public void showSearchError() {
        Toast.makeText(getContext(), getContext().getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
        // After the toast the hosting activity is closed, so the user returns to the previous
        // screen.
        getActivity().finish();
    }

    @Override
    public void initMap(ArrayList<HistoryItem> mHistoryItems, GetHistoryResult getHistoryResult, HistoryItem singleItem) {
        mGetHistoryResult = getHistoryResult;
        ArrayList<HistoryItemClass> mItemClasses = mGetHistoryResult.item_class;
        final ArrayList<HistoryItemCoord> mFinalizedCoords = new ArrayList<>();
        for (HistoryItem historyItem : mHistoryItems) {
            mFinalizedCoords.addAll(historyItem.items);
        }

        if (singleItem != null) {
            // A single item labeled "Driving" is drawn as its own route: a 3 dp line in a fixed
            // color, with the camera fitted to the route's bounds and 5 dp padding after a 100 ms
            // delay. Any other single item is shown as one 15 dp marker at its first coordinate
            // with zoom 14, which requires the item to have at least one coordinate.
            if (singleItem.getHint(mItemClasses).equals("Driving")) {
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                PolylineOptions polylineOptions = new PolylineOptions();

                polylineOptions.color(Color.parseColor("#819afc"));
                polylineOptions.width(Utils.dpToPx(getContext(), 3));

                for (HistoryItemCoord historyItemCoord : singleItem.items) {
                    LatLng mLatLng = new LatLng(Double.valueOf(historyItemCoord.lat), Double.valueOf(historyItemCoord.lng));
                    polylineOptions.add(mLatLng);
                    builder.include(mLatLng);
                }

                map.addPolyline(polylineOptions);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.dpToPx(getContext(), 5)));
                    }
                }, 100);
            } else {
                LatLng location = new LatLng(Double.valueOf(singleItem.items.get(0).lat), Double.valueOf(singleItem.items.get(0).lng));
                map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(location, 14.0f)));

                // Marker
                Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ruler_marker)).getBitmap();
                MarkerOptions marker = new MarkerOptions();
                marker.position(location);
                marker.icon(BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createScaledBitmap(largeIcon, Utils.dpToPx(getContext(), 15), Utils.dpToPx(getContext(), 15), true)));
                map.addMarker(marker);

            }
        } else {
            // With no single item the camera is fitted to every coordinate with 10 px padding; the
            // empty check matters because LatLngBounds.Builder.build throws IllegalStateException
            // when no point was included.
            if (!mFinalizedCoords.isEmpty()) new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (HistoryItemCoord mFinalizedCoord : mFinalizedCoords) {
                        LatLng mLatLng = new LatLng(Double.valueOf(mFinalizedCoord.lat), Double.valueOf(mFinalizedCoord.lng));
                        builder.include(mLatLng);
                    }

                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
                }
            });
        }


        //Sort the item coordinates by timestamp, newest first
        Collections.sort(mFinalizedCoords, new Comparator<HistoryItemCoord>() {
            public int compare(HistoryItemCoord hic1, HistoryItemCoord hic2) {
                long aDate = hic1.getTimestamp();
                long bDate = hic2.getTimestamp();

                if (bDate > aDate) {
                    return 1;
                } else if (aDate > bDate) {
                    return -1;
                }
                return 0;
            }
        });

        // Initialize coordinates of route
        List<GeoPoint> geoPoints = new ArrayList<>();
        // Compare and sort coordinates by timestamp
        Collections.sort(mFinalizedCoords, new Comparator<HistoryItemCoord>() {
            // Orders coordinates by ascending timestamp, returning the sign explicitly rather than
            // subtracting longs, which could overflow when narrowed to int.
            public int compare(HistoryItemCoord hic1, HistoryItemCoord hic2) {
                if (hic1.getTimestamp() == hic2.getTimestamp()) return 0;
                if (hic1.getTimestamp() < hic2.getTimestamp()) return -1;
                else return 1;
            }
        });

        // Generate Geopoints for coordinates, skipping repeated timestamps
        long lastTimestamp = mFinalizedCoords.isEmpty() ? 0 : mFinalizedCoords.get(0).getTimestamp();
        int i = 0;
        for (HistoryItemCoord historyItemCoord : mFinalizedCoords) {
            // The first coordinate always yields a point; later ones only when their timestamp
            // differs from the previous one. For timestamps 10, 10, 12 the points come from the
            // first 10 and from 12.
            if (i == 0 || (i > 0 && lastTimestamp != historyItemCoord.getTimestamp())) {
                GeoPoint geoPoint = new GeoPoint(Double.parseDouble(historyItemCoord.lat), Double.parseDouble(historyItemCoord.lng));
                geoPoints.add(geoPoint);
            }
            lastTimestamp = historyItemCoord.getTimestamp();
            i++;
        }

        // The presenter receives the ordered points; the finished line comes back through
        // setPolylineOptions.
        mHistoryMapPresenter.getPolylineOptions(geoPoints);
    }

    @Override
    public void setPolylineOptions(PolylineOptions mPolylineOptions) {
        this.mPolylineOptions = mPolylineOptions;
        map.addPolyline(mPolylineOptions);

        prepareMarkers();
    }

    /**
     * Counts successful onBitmapLoaded calls; it is reset at the start of each prepareMarkers run.
     */
    private static int markersPrepared = 0;
    /**
     * Holds every Target handed to Picasso so it stays reachable until its callback runs.
     */
    private ArrayList<Target> mTargets = new ArrayList<>();
    private void prepareMarkers() {
        mMarkers = new ArrayList<>();
        markersPrepared = 0;
        // Marker size is 25 dp; when the fragment has no context the previous value, or 0 on first
        // use, is kept.
        if (getContext() != null ) mMarkerSize = Utils.dpToPx(getContext(), 25);
        for (int i = 0; i < mGetHistoryResult.items.size(); i ++) {
            final HistoryItem item = mGetHistoryResult.items.get(i);
            if (item.status == 1) continue; // items with status 1 get no marker
            // The loop index is copied so each callback can tell whether it belongs to the last
            // item.
            final int finalI = i;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();

                        int destinationX = mMarkerSize;
                        int destinationY = mMarkerSize;

                        // The scale factor fits the original image inside a mMarkerSize square
                        // while keeping its aspect ratio. With a 100x50 image and mMarkerSize 50,
                        // ratio is min(0.5, 1.0) = 0.5, so the icon ends up 50x25.
                        float ratio = Math.min(
                                destinationX / (float)bitmapWidth,
                                destinationY / (float)bitmapHeight);

                        // Bitmap scaled to marker size
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, mMarkerSize, mMarkerSize, true);
                        // Marker setup
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(
                                Double.valueOf(item.items.get(0).lat),
                                Double.valueOf(item.items.get(0).lng))
                        );
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
                                scaledBitmap, (int)(bitmapWidth * ratio), (int)(bitmapHeight * ratio), true)));
                        mMarkers.add(markerOptions);
                        map.addMarker(markerOptions); // at once: icons arrive in any order, the last item's is not the last
                    } catch(Exception e) { e.printStackTrace(); }
                    // Counted even when building the marker threw, so markersPrepared can exceed
                    // mMarkers.size(); handlePreparedMarkers reports that mismatch.
                    markersPrepared++;
                    // Completion is tied only to the callback for the last index, not to every
                    // download finishing, since callbacks can arrive in any order.
                    if (finalI == (mGetHistoryResult.items.size() - 1)) {
                        handlePreparedMarkers();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed download adds no marker and is not counted, but still triggers
                    // completion when it belongs to the last item.
                    if (finalI == (mGetHistoryResult.items.size() - 1)) {
                        handlePreparedMarkers();
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };

            // Items without an image URL get no download and no marker; if such an item is the
            // last one, completion runs immediately.
            if (!item.getImageUrl(mGetHistoryResult.images).equals("")) {
                mTargets.add(target); // Picasso keeps its targets weakly only
                Picasso.with(getContext())
                        .load(item.getImageUrl(mGetHistoryResult.images))
                        .into(target);
            } else if (i == (mGetHistoryResult.items.size() - 1)){
                handlePreparedMarkers();
            }
        }
    }

    private void handlePreparedMarkers() {
        // Only logs; a mismatch between counted callbacks and markers built does not change what
        // is on the map.
        if (markersPrepared != mMarkers.size()) Log.d(TAG, "handlePreparedMarkers: failed to download all markers!, markersPrepared="+markersPrepared +", mMarkers.size()="+mMarkers.size());

        Log.d(TAG, "onPostExecute: icons downloaded and added to map, total markers: " + mMarkers.size());
    }

    private void setMap() {

    }
}
