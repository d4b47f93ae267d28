/*
 * Declares the two sides of the sensor graph screen. A presenter reads its input from a Bundle
 * together with an Intent. A view either draws the graph from the history result, its coordinate
 * points and per-sensor chart data, or reports that the search failed.
 */
package com.aldevio.android.history.fragment_graph;

import android.content.Intent;
import android.os.Bundle;

import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.models.PrecalculatedGraphData;

import java.util.ArrayList;

public interface GraphContract {

    interface MainView {
        void displayGraph(GetHistoryResult getHistoryResult, ArrayList<HistoryItemCoord> historyItemCoords,
                          ArrayList<PrecalculatedGraphData> precalculatedGraphData);

        void showSearchError();
    }

    interface HistoryGraphPresenter {
        void getBundle(Bundle bundle, Intent intent);
    }
}
