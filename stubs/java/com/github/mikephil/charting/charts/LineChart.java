// Stand-in for MPAndroidChart 2.1.6's LineChart (MPAndroidChart is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * A line chart view: draws the grid background, the left axis labels and grid lines, the x labels,
 * each data set as a line (filled, with circles and values if the set says so), the legend and the
 * description. zoomIn/zoomOut change how many x values fit in the width (starting at the first).
 * Touch gestures are only remembered as switches.
 */
public class LineChart extends View {

    private static final float ZOOM_STEP = 1.4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private LineData mData;
    private String mDescription = "Description";
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDrawGridBackground = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mHighlightPerTapEnabled = true;
    private float mZoom = 1;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /**
     * Each call multiplies the x scale by 1.4, and the visible range stays anchored at the first x
     * value with no y zoom; the library's zoomIn scales both axes by 1.4 around the chart's
     * centre.
     */
    public void zoomIn() {
        mZoom *= ZOOM_STEP;
        invalidate();
    }

    /**
     * Divides by 1.4 but never goes below 1, so the full set of x values is the furthest out it
     * can go; the library zooms out by a factor of 0.7 around the centre.
     */
    public void zoomOut() {
        mZoom = Math.max(1, mZoom / ZOOM_STEP);
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * The right axis only holds its settings and onDraw never draws it, while the library's line
     * chart draws the right axis too unless it is disabled.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * dp);
        boolean xOnTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = mAxisLeft.isEnabled() ? 40 * dp : 8 * dp;
        float right = getWidth() - 8 * dp;
        float top = xOnTop ? 20 * dp : 8 * dp;
        float bottom = getHeight() - (xOnTop ? 8 : 20) * dp - (mLegend.isEnabled() ? 16 * dp : 0);
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        if (mData == null || mData.getXVals().isEmpty()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry entry : set.getYVals()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        if (!Float.isNaN(mAxisLeft.getAxisMinValue())) {
            min = mAxisLeft.getAxisMinValue();
        } else if (mAxisLeft.isStartAtZeroEnabled()) {
            min = Math.min(0, min);
        }
        if (max <= min) {
            max = min + 1;
        }
        float step = (right - left) / Math.max(1, mData.getXVals().size() / mZoom - 1);

        if (mAxisLeft.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            int count = mAxisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = min + i * (max - min) / (count - 1);
                float y = yOf(value, min, max, top, bottom);
                mPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(left, y, right, y, mPaint);
                mPaint.setColor(mAxisLeft.getTextColor());
                String label = mAxisLeft.getValueFormatter() != null
                        ? mAxisLeft.getValueFormatter().getFormattedValue(value, mAxisLeft) : String.valueOf(value);
                canvas.drawText(label, left - 4 * dp, y + 4 * dp, mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            int every = Math.max(1, (int) (mData.getXVals().size() / mZoom / 4));
            for (int i = 0; i < mData.getXVals().size() && left + i * step <= right; i += every) {
                float x = left + i * step;
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, top, x, bottom, mPaint);
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(mData.getXVals().get(i), x, xOnTop ? top - 6 * dp : bottom + 14 * dp, mPaint);
            }
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet set : mData.getDataSets()) {
            Path line = new Path();
            for (Entry entry : set.getYVals()) {
                float x = left + entry.getXIndex() * step;
                float y = yOf(entry.getVal(), min, max, top, bottom);
                if (entry == set.getYVals().get(0)) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled() && !set.getYVals().isEmpty()) {
                Path fill = new Path(line);
                fill.lineTo(left + set.getYVals().get(set.getYVals().size() - 1).getXIndex() * step, bottom);
                fill.lineTo(left + set.getYVals().get(0).getXIndex() * step, bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry entry : set.getYVals()) {
                float x = left + entry.getXIndex() * step;
                float y = yOf(entry.getVal(), min, max, top, bottom);
                // Circles have a fixed 3 dp radius, and both circles and value labels use the
                // set's line colour still on the paint; values go through String.valueOf. The
                // library's data set has its own circle colours, value text colour and value
                // formatter.
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, 3 * dp, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(String.valueOf(entry.getVal()), x, y - 5 * dp, mPaint);
                }
            }
        }
        canvas.restore();

        if (mLegend.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            for (LineDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, getHeight() - 12 * dp, x + 8 * dp, getHeight() - 4 * dp, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), x + 12 * dp, getHeight() - 4 * dp, mPaint);
                x += 20 * dp + mPaint.measureText(set.getLabel());
            }
        }
        if (!TextUtils.isEmpty(mDescription)) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, right, bottom - 4 * dp, mPaint);
        }
    }

    private static float yOf(float value, float min, float max, float top, float bottom) {
        return bottom - (value - min) / (max - min) * (bottom - top);
    }
}
