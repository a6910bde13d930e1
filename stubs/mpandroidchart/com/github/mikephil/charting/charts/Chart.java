/* Stand-in for MPAndroidChart 2.0.x (no registry serves it): only the members this app calls; it keeps the data it is given, draws it plainly and reports taps. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

/**
 * Keeps its data, legend flag and listener and draws them plainly; the description is stored but
 * never drawn, unlike MPAndroidChart, which draws it on the chart.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final Legend mLegend = new Legend();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "";
    private boolean mHighlightEnabled = true;
    private OnChartValueSelectedListener mListener;

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextSize(24f);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() { return mData; }

    public void setDescription(String description) { mDescription = description; }

    public String getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }

    /**
     * The duration is ignored and the chart just redraws, unlike MPAndroidChart, which animates
     * over it.
     */
    public void animateX(int durationMillis) { invalidate(); }

    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }

    /** The x slot under a horizontal position, or -1 outside the data. */
    protected int slotAt(float x) {
        int n = mData == null ? 0 : mData.getXValCount();
        if (n == 0 || getWidth() == 0) return -1;
        int slot = (int) (x * n / getWidth());
        return slot >= 0 && slot < n ? slot : -1;
    }

    /** The data set whose entry at the slot lies under x: bars are grouped side by side in a slot. */
    protected int dataSetAt(float x, int slot) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            if (mData.getDataSets().get(i).getEntryForXIndex(slot) != null) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP || !mHighlightEnabled || mListener == null) return false;
        int slot = slotAt(event.getX());
        // The first data set with an entry in the tapped slot is chosen and no highlight is drawn,
        // whereas MPAndroidChart draws one.
        int set = slot < 0 ? -1 : dataSetAt(event.getX(), slot);
        if (set < 0) {
            mListener.onNothingSelected();
        } else {
            Entry e = mData.getDataSets().get(set).getEntryForXIndex(slot);
            mListener.onValueSelected(e, set, new Highlight(slot, set));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        drawData(canvas);
        if (mLegend.isEnabled()) {
            float x = 4;
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                mPaint.setColor(set.getColor(0));
                canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), x, getHeight() - 4, mPaint);
                x += getWidth() / (float) Math.max(1, mData.getDataSetCount());
            }
        }
        mPaint.setColor(Color.BLACK);
    }

    protected abstract void drawData(Canvas canvas);
}
