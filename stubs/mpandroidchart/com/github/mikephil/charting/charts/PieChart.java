/* Stand-in for MPAndroidChart 2.0.x (no registry serves it): only the members this app calls; it keeps the data it is given, draws it plainly and reports taps. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Draws the first data set's positive values as slices clockwise from the top, then the hole and
 * the centre text.
 */
public class PieChart extends Chart<PieData> {
    private int mHoleColor = Color.WHITE;
    private int mCenterTextColor = Color.BLACK;
    private String mCenterText = "";

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setHoleColor(int color) { mHoleColor = color; }

    public void setCenterTextColor(int color) { mCenterTextColor = color; }

    public void setCenterTextSize(float size) { mPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity); }

    public void setCenterText(String text) {
        mCenterText = text;
        invalidate();
    }

    public String getCenterText() { return mCenterText; }

    @Override
    protected int slotAt(float x) { return -1; }

    @Override
    protected void drawData(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) - 8;
        RectF oval = new RectF(4, 4, 4 + size, 4 + size);
        PieDataSet set = mData.getDataSets().get(0);
        float total = 0;
        for (Entry e : set.getYVals()) total += Math.max(0, e.getVal());
        float start = -90;
        for (int i = 0; i < set.getYVals().size() && total > 0; i++) {
            float sweep = 360 * Math.max(0, set.getYVals().get(i).getVal()) / total;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, mPaint);
            start += sweep;
        }
        mPaint.setColor(mHoleColor);
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 4, mPaint);
        mPaint.setColor(mCenterTextColor);
        canvas.drawText(mCenterText, oval.centerX() - mPaint.measureText(mCenterText) / 2, oval.centerY(), mPaint);
    }
}
