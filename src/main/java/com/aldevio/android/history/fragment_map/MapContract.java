/*
 * Declares the callbacks the history map presenter uses to drive its view: set up the map, draw a
 * route polyline, or report a search error.
 */
package com.aldevio.android.history.fragment_map;

import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.models.HistoryItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public interface MapContract {

    interface MainView {
        void showSearchError();

        void initMap(ArrayList<HistoryItem> historyItems, GetHistoryResult getHistoryResult, HistoryItem singleItem);

        void setPolylineOptions(PolylineOptions polylineOptions);
    }
}
