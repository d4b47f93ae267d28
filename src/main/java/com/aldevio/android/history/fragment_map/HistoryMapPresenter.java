/*
 * Feeds the history map screen. It pulls the history result and one history item out of a Bundle,
 * then hands them to the view so the view can set up the map. It also turns a list of geo points
 * into a styled polyline for the view to draw. getBundleData must run before startInitMap, because
 * startInitMap dereferences the stored result.
 */
package com.aldevio.android.history.fragment_map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.osmdroid.util.GeoPoint;

import java.util.List;

public class HistoryMapPresenter {

    private Context mContext;
    private MapContract.MainView mMainView;
    private GetHistoryResult mGetHistoryResult;
    private HistoryItem mHistoryItem;

    public HistoryMapPresenter(Context context, MapContract.MainView mainView, Activity activity) {
        this.mContext = context;
        this.mMainView = mainView;
    }

    /**
     * A key that is missing from the bundle leaves its field null, and startInitMap then fails if
     * the result is null.
     */
    public void getBundleData(Bundle bundle) {
        mGetHistoryResult = (GetHistoryResult) bundle.getSerializable(DetailPresenter.KEY_HISTORY_RESULT);
        mHistoryItem = (HistoryItem) bundle.getSerializable(DetailPresenter.KEY_HISTORY_ITEM);
    }

    public void startInitMap() {
        // Passes the result's item list on its own, next to the whole result and the single item,
        // so the view receives all three.
        mMainView.initMap(mGetHistoryResult.items, mGetHistoryResult, mHistoryItem);
    }

    /**
     * Converts each osmdroid GeoPoint to a Google Maps LatLng, keeping their order. The line uses
     * the app's primary colour and a width of 2 dp converted to pixels. An empty list still
     * produces an empty polyline, which is passed to the view.
     */
    public void getPolylineOptions(List<GeoPoint> geoPoints) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .color(ContextCompat.getColor(mContext, R.color.primary))
                .width(Utils.dpToPx(mContext, 2));
        for (GeoPoint geoPoint : geoPoints) {
            polylineOptions.add(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }
        mMainView.setPolylineOptions(polylineOptions);
    }
}
