// Stand-in for MPAndroidChart 2.1.6's XAxis (MPAndroidChart is not served here).
package com.github.mikephil.charting.components;

/** The x axis: the chart's x-value labels, above or below the chart. */
public class XAxis extends AxisBase {

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }
}
