/*
 * Connects the annotated view fields of HistoryMonthActivity to views found under a root view, and
 * clears them again on unbind.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryMonthActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; a null value marks the bindings as cleared.
   */
  private HistoryMonthActivity target;

  @UiThread
  public HistoryMonthActivity_ViewBinding(HistoryMonthActivity target) {
    // Uses the activity window's decor view as the root, so every id is searched in the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryMonthActivity_ViewBinding(HistoryMonthActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id makes Butter Knife throw, naming the field in the
    // message. The typed lookups also cast to TextView or ToggleButton.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitle'", TextView.class);
    target.mCurrentProgressBtn = Utils.findRequiredViewAsType(source, R.id.current_progress_btn, "field 'mCurrentProgressBtn'", ToggleButton.class);
    target.mFlowGraph = Utils.findRequiredView(source, R.id.flow_graph, "field 'mFlowGraph'");
    target.mFlowBottomMarginVert = Utils.findRequiredView(source, R.id.flow_bottom_margin_vert, "field 'mFlowBottomMarginVert'");
    target.mFlowBottomMarginHoriz = Utils.findRequiredView(source, R.id.flow_bottom_margin_horiz, "field 'mFlowBottomMarginHoriz'");
    target.mTemperatureHumidBtn = Utils.findRequiredViewAsType(source, R.id.temperature_humidity_btn, "field 'mTemperatureHumidBtn'", ToggleButton.class);
    target.mClimateGraph = Utils.findRequiredView(source, R.id.climate_graph, "field 'mClimateGraph'");
    target.mMenu = Utils.findRequiredView(source, R.id.menu, "field 'mMenu'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryMonthActivity target = this.target;
    // A second unbind fails fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared; any override must call this because
    // of @CallSuper.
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
