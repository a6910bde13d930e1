/*
 * Wires HistoryDayActivity's view fields and its toggle click handler to the views under a root,
 * and undoes that on unbind. The constructor looks up each ID and throws if a view is missing or
 * of the wrong type, so the layout must contain every listed ID. unbind clears the fields and the
 * listener, and it can succeed only once.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

public class HistoryDayActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private HistoryDayActivity target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View lineBarBtnView;

  @UiThread
  public HistoryDayActivity_ViewBinding(HistoryDayActivity target) {
    // Uses the window's decor view as the root, so it works once setContentView has inflated the
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryDayActivity_ViewBinding(final HistoryDayActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitle'", TextView.class);
    // A single lookup serves both the field and the click handler, and the error text names both.
    view = Utils.findRequiredView(source, R.id.line_bar_btn, "field 'mLineBarBtn' and method 'toggleLineAndBarChart'");
    target.mLineBarBtn = Utils.castView(view, R.id.line_bar_btn, "field 'mLineBarBtn'", ToggleButton.class);
    lineBarBtnView = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself, so a fast
    // double tap flips the chart mode only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toggleLineAndBarChart();
      }
    });
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.graph1, "field 'lineChart'", LineChart.class);
    target.barChart = Utils.findRequiredViewAsType(source, R.id.bar_graph, "field 'barChart'", BarChart.class);
    target.mFlowBottomVertMargin = Utils.findRequiredView(source, R.id.flow_bottom_vert_margin, "field 'mFlowBottomVertMargin'");
    target.mFlowBottomHorizMargin = Utils.findRequiredView(source, R.id.flow_bottom_horiz_margin, "field 'mFlowBottomHorizMargin'");
    target.mClimateTable = Utils.findRequiredView(source, R.id.climate_table, "field 'mClimateTable'");
    target.mLoTempHeader = Utils.findRequiredViewAsType(source, R.id.lo_temp_header, "field 'mLoTempHeader'", TextView.class);
    target.mHiTempHeader = Utils.findRequiredViewAsType(source, R.id.hi_temp_header, "field 'mHiTempHeader'", TextView.class);
    target.mHumidHeader = Utils.findRequiredViewAsType(source, R.id.humid_header, "field 'mHumidHeader'", TextView.class);
    target.lowTemperatureC = Utils.findRequiredViewAsType(source, R.id.lo_temp_cell, "field 'lowTemperatureC'", TextView.class);
    target.highTemperatureC = Utils.findRequiredViewAsType(source, R.id.hi_temp_cell, "field 'highTemperatureC'", TextView.class);
    target.humidity = Utils.findRequiredViewAsType(source, R.id.humid_cell, "field 'humidity'", TextView.class);
    target.mMenu = Utils.findRequiredView(source, R.id.menu, "field 'mMenu'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryDayActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mLineBarBtn = null;
    target.lineChart = null;
    target.barChart = null;
    target.mFlowBottomVertMargin = null;
    target.mFlowBottomHorizMargin = null;
    target.mClimateTable = null;
    target.mLoTempHeader = null;
    target.mHiTempHeader = null;
    target.mHumidHeader = null;
    target.lowTemperatureC = null;
    target.highTemperatureC = null;
    target.humidity = null;
    target.mMenu = null;

    // Removes the listener so the button no longer holds a reference to the activity.
    lineBarBtnView.setOnClickListener(null);
    lineBarBtnView = null;
  }
}
