/*
 * Turns a serialized history result from the launching Bundle into per-sensor chart data on a
 * background task, then hands it, with the flattened coordinate list, to the view. getBundle must
 * run first: it stores mGetHistoryResult and mHistoryItemCoords, which LoadGraphData reads both in
 * doInBackground and in onPostExecute. A progress indicator is shown before loading and hidden
 * once the graph is displayed, but only when the hosting activity implements ProgressDisplay.
 */
package com.aldevio.android.history.fragment_graph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.history.details.ProgressDisplay;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.models.HistorySensor;
import com.aldevio.android.models.HistorySensorData;
import com.aldevio.android.models.PrecalculatedGraphData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryGraphPresenter implements GraphContract.HistoryGraphPresenter {

    private static final String TAG = "HistoryGraphPresenter";
    private Context mContext;
    private GraphContract.MainView mMainView;
    private Activity mActivity;
    private GetHistoryResult mGetHistoryResult;
    private ArrayList<HistoryItemCoord> mHistoryItemCoords;

    public HistoryGraphPresenter(Context context, GraphContract.MainView mainView, Activity activity) {
        this.mContext = context;
        this.mMainView = mainView;
        this.mActivity = activity;
    }

    @Override
    public void getBundle(Bundle bundle, Intent intent) {
        // An empty bundle reports a search error before any progress is shown and starts no
        // background work.
        if (bundle.isEmpty()) {
            mMainView.showSearchError();
            return;
        }
        showProgress();
        mGetHistoryResult = (GetHistoryResult) bundle.getSerializable("get_history_result");
        if (mGetHistoryResult == null) {
            mMainView.showSearchError();
            return;
        }
        // Coordinates of all items are joined in item order; displayGraph later receives this flat
        // list unchanged.
        ArrayList<HistoryItem> mHistoryItems = mGetHistoryResult.items;
        mHistoryItemCoords = new ArrayList<>();
        for (HistoryItem i : mHistoryItems) {
            mHistoryItemCoords.addAll(i.items);
        }

        // The task's parameter is passed as null because doInBackground reads its input from the
        // outer fields, not from its arguments.
        new LoadGraphData().execute((ArrayList<PrecalculatedGraphData>) null);
    }

    class LoadGraphData extends AsyncTask<ArrayList<PrecalculatedGraphData>, ArrayList<PrecalculatedGraphData>, ArrayList<PrecalculatedGraphData>> {

        /**
         * Reassigned once per sensor, so after the task it only refers to the last sensor's data.
         */
        PrecalculatedGraphData graphData;

        @SafeVarargs
        @Override
        protected final ArrayList<PrecalculatedGraphData> doInBackground(ArrayList<PrecalculatedGraphData>... arrayLists) {
            ArrayList<HistoryItemCoord> precalculatedCoords = new ArrayList<>();

            for (HistoryItem historyItem : mGetHistoryResult.items) {
                precalculatedCoords.addAll(historyItem.items);
            }

            ArrayList<PrecalculatedGraphData> precalculatedGraphData = new ArrayList<>();
            // Each sensor scans every coordinate's readings, so a sensor's value and timestamp
            // lists hold only coordinates where that sensor reported, in the same order; an index
            // j in one list matches index j in the other.
            for (HistorySensor sensor : mGetHistoryResult.sensors) {
                ArrayList<Float> sensorDataValues = new ArrayList<>();
                ArrayList<Long> sensorDataTimestamps = new ArrayList<>();

                for (HistoryItemCoord historyItemCoord : precalculatedCoords) {
                    if (historyItemCoord.sensors_data == null) {
                        continue; // coordinate has no sensor data
                    }

                    for (HistorySensorData historySensorData : historyItemCoord.sensors_data) {
                        if (historySensorData.id.equals(sensor.id)) {
                            sensorDataValues.add(Float.valueOf(historySensorData.value));
                            sensorDataTimestamps.add(historyItemCoord.getTimestamp());
                        }
                    }
                }

                graphData = new PrecalculatedGraphData();
                graphData.sensor_id = sensor.id;
                graphData.sensorDataValues = sensorDataValues;
                graphData.sensorDataTimestamps = sensorDataTimestamps;

                ArrayList<String> xVals = new ArrayList<>();
                // Timestamps are formatted as epoch milliseconds by SimpleDateFormat, giving
                // labels such as "03-14 09:05:07" in the device's default locale.
                for (int j = 0; j < sensorDataTimestamps.size(); j ++) {
                    xVals.add((new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())).format(sensorDataTimestamps.get(j)));
                }

                graphData.xVals = xVals;

                ArrayList<Entry> yVals = new ArrayList<>();
                // Each Entry takes the reading as its value and the list index j as its x index,
                // so yVals[j] lines up with the label xVals[j].
                for (int j = 0; j < sensorDataTimestamps.size(); j ++) {
                    yVals.add(new Entry((float) sensorDataValues.get(j), j));
                }

                graphData.yVals = yVals;

                precalculatedGraphData.add(graphData);
            }

            return precalculatedGraphData;
        }

        @Override
        protected void onPostExecute(ArrayList<PrecalculatedGraphData> precalculatedGraphData) {
            if (precalculatedGraphData == null) {
                // Error happened, close activity
                mActivity.finish();
                Log.i(TAG, "Error: precalculatedGraphData is empty");
            } else {
                // The graph is drawn before the progress indicator is hidden.
                mMainView.displayGraph(mGetHistoryResult, mHistoryItemCoords, precalculatedGraphData);
                hideProgress();
            }
            super.onPostExecute(precalculatedGraphData);
        }
    }



    /**
     * Does nothing when the activity does not implement ProgressDisplay; the same holds for
     * hideProgress.
     */
    protected void showProgress() {
        Log.i(TAG, "SHOW");
        if (mActivity instanceof ProgressDisplay) {
            ((ProgressDisplay) mActivity).showProgress();
        }
    }

    protected void hideProgress() {
        if (mActivity instanceof ProgressDisplay) {
            ((ProgressDisplay) mActivity).hideProgress();
        }
    }
}
