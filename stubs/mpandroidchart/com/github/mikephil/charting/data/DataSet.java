/* Stand-in for MPAndroidChart 2.0.x (no registry serves it): only the members this app calls; it keeps the data it is given, draws it plainly and reports taps. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
    }

    public List<T> getYVals() { return yVals; }

    public String getLabel() { return label; }

    public void setColor(int color) { colors = new int[] {color}; }

    public void setColors(int[] colors) { this.colors = colors; }

    /** The colour of entry i: colours repeat when there are fewer than entries. */
    public int getColor(int i) { return colors[i % colors.length]; }

    public void setDrawValues(boolean enabled) { }

    public void setValueTextSize(float size) { }

    public void setValueTextColor(int color) { }

    public T getEntryForXIndex(int xIndex) {
        for (T e : yVals) if (e.getXIndex() == xIndex) return e;
        return null;
    }
}
