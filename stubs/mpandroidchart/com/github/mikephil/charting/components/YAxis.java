/* Stand-in for MPAndroidChart 2.0.x (no registry serves it): only the members this app calls; it keeps the data it is given, draws it plainly and reports taps. */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean startAtZero = true;

    public void setDrawLabels(boolean enabled) { }

    public void setStartAtZero(boolean startAtZero) { this.startAtZero = startAtZero; }

    public boolean isStartAtZeroEnabled() { return startAtZero; }
}
