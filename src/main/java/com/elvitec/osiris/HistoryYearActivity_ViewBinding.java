/*
 * Fills the activity's view fields. The constructor looks up each bound ID in a root view, which
 * is the window's decor view by default, and stores the match on the activity. A missing view, or
 * one of the wrong type, makes the lookup fail. unbind nulls every field and works only once.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryYearActivity_ViewBinding implements Unbinder {

    private HistoryYearActivity target;

    @UiThread
    public HistoryYearActivity_ViewBinding(HistoryYearActivity target) {
        // The decor view is the window's root, so this must run after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HistoryYearActivity_ViewBinding(HistoryYearActivity target, View view) {
        this.target = target;
        // The typed lookups also cast to TextView or ToggleButton; the plain View fields only need
        // the ID to exist.
        target.mTitle = Utils.findRequiredViewAsType(view, R.id.title_txt, "field 'mTitle'", TextView.class);
        target.mCurrentProgressBtn = Utils.findRequiredViewAsType(view, R.id.current_progress_btn, "field 'mCurrentProgressBtn'", ToggleButton.class);
        target.mFlowGraph = Utils.findRequiredView(view, R.id.flow_graph, "field 'mFlowGraph'");
        target.mFlowBottomMarginVert = Utils.findRequiredView(view, R.id.flow_bottom_margin_vert, "field 'mFlowBottomMarginVert'");
        target.mFlowBottomMarginHoriz = Utils.findRequiredView(view, R.id.flow_bottom_margin_horiz, "field 'mFlowBottomMarginHoriz'");
        target.mTemperatureHumidBtn = Utils.findRequiredViewAsType(view, R.id.temperature_humidity_btn, "field 'mTemperatureHumidBtn'", ToggleButton.class);
        target.mClimateGraph = Utils.findRequiredView(view, R.id.climate_graph, "field 'mClimateGraph'");
        target.mMenu = Utils.findRequiredView(view, R.id.menu, "field 'mMenu'");
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryYearActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mCurrentProgressBtn = null;
        target.mFlowGraph = null;
        target.mFlowBottomMarginVert = null;
        target.mFlowBottomMarginHoriz = null;
        target.mTemperatureHumidBtn = null;
        target.mClimateGraph = null;
        target.mMenu = null;
    }
}
