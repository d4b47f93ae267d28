// Stand-in for MPAndroidChart 2.1.6's LineData (MPAndroidChart is not served here).
package com.github.mikephil.charting.data;

import java.util.List;

/** The x-value labels and the line data sets of a LineChart. */
public class LineData {

    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
