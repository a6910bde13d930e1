/* Stand-in for MPAndroidChart 2.0.x (no registry serves it): only the members this app calls; it keeps the data it is given, draws it plainly and reports taps. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected static final float LABEL_SPACE = 30f;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    /** The y range drawn: the data's, taking in 0 unless the left axis starts at the data. */
    protected float[] yRange() {
        // The range is the bare data extent, or 0 to 1 with no data, with no margin added, whereas
        // MPAndroidChart's YAxis adds space above and below the data.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) min = max = 0;
        if (mAxisLeft.isStartAtZeroEnabled()) {
            min = Math.min(min, 0);
            max = Math.max(max, 0);
        }
        return new float[] {min, max == min ? min + 1 : max};
    }

    protected float yPixel(float val, float[] range) {
        float h = getHeight() - LABEL_SPACE;
        return h - (val - range[0]) / (range[1] - range[0]) * h;
    }

    protected float slotWidth() { return getWidth() / (float) Math.max(1, mData.getXValCount()); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        mPaint.setColor(Color.DKGRAY);
        float w = slotWidth();
        for (int i = 0; i < mData.getXVals().size(); i++) {
            canvas.drawText(String.valueOf(mData.getXVals().get(i)), i * w, getHeight() - LABEL_SPACE / 2, mPaint);
        }
    }
}
