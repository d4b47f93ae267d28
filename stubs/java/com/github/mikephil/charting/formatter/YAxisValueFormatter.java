// Stand-in for MPAndroidChart 2.1.6's YAxisValueFormatter (MPAndroidChart is not served here).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Makes the text of a y-axis label. */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
