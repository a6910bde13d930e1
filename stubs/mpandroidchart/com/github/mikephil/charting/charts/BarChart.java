/* Stand-in for MPAndroidChart 2.0.x (no registry serves it): only the members this app calls; it keeps the data it is given, draws it plainly and reports taps. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected int dataSetAt(float x, int slot) {
        int sets = mData.getDataSetCount();
        int set = (int) ((x - slot * slotWidth()) * sets / slotWidth());
        set = Math.max(0, Math.min(sets - 1, set));
        return mData.getDataSets().get(set).getEntryForXIndex(slot) != null ? set : super.dataSetAt(x, slot);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float[] range = yRange();
        // Bars are plain rectangles that split each slot evenly with a one-pixel gap, drawn
        // without the value labels that MPAndroidChart draws above bars by default.
        float w = slotWidth() / Math.max(1, mData.getDataSetCount());
        float zero = yPixel(Math.max(range[0], 0), range);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                float left = e.getXIndex() * slotWidth() + s * w;
                float top = yPixel(e.getVal(), range);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left + 1, Math.min(top, zero), left + w - 1, Math.max(top, zero), mPaint);
            }
        }
    }
}
