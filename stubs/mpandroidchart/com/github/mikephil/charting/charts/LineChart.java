/* Stand-in for MPAndroidChart 2.0.x (no registry serves it): only the members this app calls; it keeps the data it is given, draws it plainly and reports taps. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Joins each data set's points with straight segments and may fill under them; no circles are
 * drawn at the points, unlike MPAndroidChart, whose line data sets draw them by default.
 */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas canvas) {
        float[] range = yRange();
        float w = slotWidth();
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getYVals().isEmpty()) continue;
            Path path = new Path();
            for (Entry e : set.getYVals()) {
                float x = (e.getXIndex() + 0.5f) * w, y = yPixel(e.getVal(), range);
                if (path.isEmpty()) path.moveTo(x, y); else path.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                float bottom = yPixel(range[0], range);
                fill.lineTo((set.getYVals().get(set.getYVals().size() - 1).getXIndex() + 0.5f) * w, bottom);
                fill.lineTo((set.getYVals().get(0).getXIndex() + 0.5f) * w, bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth());
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
    }
}
