/*
 * Shows a history summary and a line chart of readings for one sensor at a time. onCreateView
 * inflates the layout and hands the fragment arguments and the activity's intent to a presenter,
 * which gets this fragment as its view. displayGraph fills the summary text fields, keeps the
 * precalculated series, lists the sensors in a spinner and sets up chart gestures and zoom
 * buttons. Each spinner selection calls updateChart, which finds the stored series for that sensor
 * and rebuilds the chart from it. showSearchError shows a toast and closes the activity.
 */
package com.aldevio.android.history.fragment_graph;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.models.HistorySensor;
import com.aldevio.android.models.PrecalculatedGraphData;

import java.util.ArrayList;

public class HistoryGraphFragment extends Fragment implements GraphContract.MainView {

    private GetHistoryResult mGetHistoryResult;
    private View mView;
    /**
     * Series for all sensors, stored by displayGraph so that later spinner selections can look
     * them up; while it is null, updateChart finds no match and leaves the chart unchanged.
     */
    private ArrayList<PrecalculatedGraphData> precalculatedGraphDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because setupSummaryWindow and displayGraph find
        // their views through it, so both depend on onCreateView having run first.
        mView = inflater.inflate(R.layout.fragment_history_graph, container, false);
        ButterKnife.bind(this, mView);
        // The presenter is only a local here; the fragment passes itself in as the
        // GraphContract.MainView.
        GraphContract.HistoryGraphPresenter historyGraphPresenter = new HistoryGraphPresenter(getContext(), this, getActivity());
        historyGraphPresenter.getBundle(getArguments(), getActivity().getIntent());
        return mView;
    }

    @Override
    public void displayGraph(GetHistoryResult mGetHistoryResult, ArrayList<HistoryItemCoord> mHistoryItemCoords, ArrayList<PrecalculatedGraphData> precalculatedGraphData) {
        setupSummaryWindow(mGetHistoryResult);
        this.mGetHistoryResult = mGetHistoryResult;
        this.precalculatedGraphDatas = precalculatedGraphData;
        // Spinner element
        final Spinner dataSpinner = (Spinner) mView.findViewById(R.id.dataSpinner);

        // Spinner Drop down elements
        if (getActivity() != null) {
            // ArrayAdapter labels each HistorySensor with its toString(); when the fragment is
            // detached, the spinner gets no adapter and offers nothing to select.
            ArrayAdapter<HistorySensor> dataAdapter = new ArrayAdapter<>(
                    getContext(), R.layout.spinner_item, mGetHistoryResult.sensors);
            dataSpinner.setAdapter(dataAdapter);
        }

        final LineChart chart = (LineChart) mView.findViewById(R.id.chart);


        // Each selection rebuilds the chart for the chosen sensor; the listener captures the chart
        // and spinner found above.
        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                HistorySensor selectedSensor = (HistorySensor) dataSpinner.getItemAtPosition(position);
                updateChart(chart, selectedSensor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These chart settings apply before any sensor is drawn; updateChart later turns the grid
        // background off again.
        chart.setGridBackgroundColor(0xFFF5F5F5);
        chart.setDrawGridBackground(true);

        // no description text
        chart.setDescription("");

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);

        mView.findViewById(R.id.chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The zoom buttons step the chart's scale in or out, alongside pinch zoom.
        mView.findViewById(R.id.graph_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart.zoomIn();
            }
        });

        mView.findViewById(R.id.graph_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart.zoomOut();
            }
        });
    }

    /**
     * Copies five summary values from the result into their text views exactly as received, with
     * no formatting.
     */
    private void setupSummaryWindow(GetHistoryResult mGetHistoryResult) {
        TextView tvDistanceSum = (TextView) mView.findViewById(R.id.tvDistanceSum);
        tvDistanceSum.setText(mGetHistoryResult.distance_sum);

        TextView tvTopSpeed = (TextView) mView.findViewById(R.id.tvTopSpeed);
        tvTopSpeed.setText(mGetHistoryResult.top_speed);

        TextView tvMoveDuration = (TextView) mView.findViewById(R.id.tvMoveDuration);
        tvMoveDuration.setText(mGetHistoryResult.move_duration);

        TextView tvStopDuration = (TextView) mView.findViewById(R.id.tvStopDuration);
        tvStopDuration.setText(mGetHistoryResult.stop_duration);

        TextView tvFuelConsumption = (TextView) mView.findViewById(R.id.tvFuelConsumption);
        tvFuelConsumption.setText(mGetHistoryResult.fuel_consumption);
    }

    @Override
    public void showSearchError() {
        Toast.makeText(getContext(), getContext().getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
        // Closing the activity ends the screen after an error, so the user never sees an empty
        // graph.
        getActivity().finish();
    }

    private void updateChart(LineChart chart, HistorySensor selectedSensor) {
        // Linear scan over the stored series with no break, so if two entries share a sensor_id,
        // the last one wins; entries with a null sensor_id are skipped.
        PrecalculatedGraphData precalculatedGraphData = null;
        if (precalculatedGraphDatas != null) {
            for (PrecalculatedGraphData p : precalculatedGraphDatas) {
                if (p.sensor_id != null && p.sensor_id.equals(selectedSensor.id)) {
                    precalculatedGraphData = p;
                }
            }
        }

        // no graph data for this sensor
        if (precalculatedGraphData == null) {
            return;
        }

        // Clearing first removes the previously selected sensor's data before the new set is
        // attached.
        chart.clear();
        chart.setHighlightPerTapEnabled(false);

        chart.getLegend().setEnabled(false);


        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(0xFFF5F5F5);

        // Y axis left
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        // Labels are rounded to whole numbers and get the sensor's sufix appended, e.g. 12.6 with
        // a sufix of " V" becomes "13 V".
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return String.valueOf(Math.round(value)) + selectedSensor.sufix;
            }
        });

        // Y axis right
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setTextColor(0xFFB2B2B2);
        chart.getXAxis().setTextColor(0xFFB2B2B2);
        chart.getXAxis().setGridColor(0xFFEAEAEA);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().setGridColor(0xFFEAEAEA);
        // Forces exactly four evenly spaced labels on the left axis, and the next line fixes the
        // axis bottom at 0.
        chart.getAxisLeft().setLabelCount(4, true);
        chart.getAxisLeft().setAxisMinValue(0);

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(precalculatedGraphData.yVals, selectedSensor.name);
        set1.setColor(0xFF9E9E9E);
        set1.setDrawCircles(false);
        set1.setLineWidth(1f);
        set1.setDrawValues(false);
        set1.setFillAlpha(100);
        set1.setFillColor(0xFFDDDDDD);
        set1.setDrawFilled(true);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(precalculatedGraphData.xVals, dataSets);

        // set data
        chart.setData(data);
    }


}
