// Stand-in for MPAndroidChart 2.1.6's Entry (MPAndroidChart is not served here).
package com.github.mikephil.charting.data;

/** One value of a data set, at an index of the chart's x values. */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
