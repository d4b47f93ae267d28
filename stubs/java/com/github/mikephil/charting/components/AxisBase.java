// Stand-in for MPAndroidChart 2.1.6's AxisBase (MPAndroidChart is not served here).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** An axis: labels and grid lines. */
public abstract class AxisBase extends ComponentBase {

    private int mGridColor = Color.GRAY;

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }
}
