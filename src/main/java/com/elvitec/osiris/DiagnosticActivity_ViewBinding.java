/*
 * Connects DiagnosticActivity's annotated fields to views found under a source view, and wires the
 * back button's click to back(); unbind reverses both. The one-argument constructor searches the
 * activity's whole window, so setContentView must have run first. Every lookup is required, so a
 * layout missing any of these ids makes binding fail at once.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

public class DiagnosticActivity_ViewBinding implements Unbinder {
  private DiagnosticActivity target;

  /**
   * Kept only so that unbind can remove the click listener set below.
   */
  private View view2131230863;

  @UiThread
  public DiagnosticActivity_ViewBinding(DiagnosticActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiagnosticActivity_ViewBinding(final DiagnosticActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitle'", TextView.class);
    target.graph = Utils.findRequiredViewAsType(source, R.id.graph, "field 'graph'", LineChart.class);
    target.lastConnectTimeRow = Utils.findRequiredViewAsType(source, R.id.last_connect_time_row, "field 'lastConnectTimeRow'", LinearLayout.class);
    target.calibrationTimeRow = Utils.findRequiredViewAsType(source, R.id.calibration_time_row, "field 'calibrationTimeRow'", LinearLayout.class);
    target.calibrationOffLevelRow = Utils.findRequiredViewAsType(source, R.id.calibration_flow_off_level_row, "field 'calibrationOffLevelRow'", LinearLayout.class);
    target.calibrationOnThresholdRow = Utils.findRequiredViewAsType(source, R.id.calibration_flow_on_threshold_row, "field 'calibrationOnThresholdRow'", LinearLayout.class);
    target.calibrationPassRow = Utils.findRequiredViewAsType(source, R.id.calibration_pass_row, "field 'calibrationPassRow'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_layout, "field 'backButton' and method 'back'");
    target.backButton = view;
    view2131230863 = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiagnosticActivity target = this.target;
    // A second call to unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.graph = null;
    target.lastConnectTimeRow = null;
    target.calibrationTimeRow = null;
    target.calibrationOffLevelRow = null;
    target.calibrationOnThresholdRow = null;
    target.calibrationPassRow = null;
    target.backButton = null;

    // Removing the listener means the button no longer reaches the activity through the listener's
    // captured target.
    view2131230863.setOnClickListener(null);
    view2131230863 = null;
  }
}
