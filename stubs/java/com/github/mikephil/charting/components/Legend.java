// Stand-in for MPAndroidChart 2.1.6's Legend (MPAndroidChart is not served here).
package com.github.mikephil.charting.components;

/** The chart's legend: a colour box and the label of each data set. */
public class Legend extends ComponentBase {
}
