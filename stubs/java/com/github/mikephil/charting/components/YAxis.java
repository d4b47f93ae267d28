// Stand-in for MPAndroidChart 2.1.6's YAxis (MPAndroidChart is not served here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** A y axis: its value range (from zero, or from a set minimum) and evenly spaced labels. */
public class YAxis extends AxisBase {

    private boolean mStartAtZero = true;
    private float mAxisMinValue = Float.NaN;
    private int mLabelCount = 6;
    private YAxisValueFormatter mValueFormatter;

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    /** The set minimum, or NaN. */
    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** The labels are always spread evenly over the range here, forced or not. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
