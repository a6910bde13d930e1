/*
 * Connects a CalibrateActivity to its layout through ButterKnife's Unbinder contract. The
 * constructor looks up each required view by id and stores it in the activity's fields. It also
 * wires the action and cancel buttons to doAction() and cancel() through debouncing click
 * listeners. unbind() reverses all of this once: it nulls the activity's fields and detaches both
 * listeners, using the two view fields that keep the buttons reachable for that step.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

public class CalibrateActivity_ViewBinding implements Unbinder {
  private CalibrateActivity target;

  /**
   * Holds the action button so unbind() can remove its click listener.
   */
  private View view7f08008a;

  /**
   * Holds the cancel button so unbind() can remove its click listener.
   */
  private View view7f0800a1;

  @UiThread
  public CalibrateActivity_ViewBinding(CalibrateActivity target) {
    // Binds against the window's decor view, so every id must already be inside the activity's
    // window; this only works once the content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalibrateActivity_ViewBinding(final CalibrateActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is absent or the view has another type; the
    // quoted text names the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.titleCal, "field 'title'", TextView.class);
    target.fftMagnitudeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayoutFFT, "field 'fftMagnitudeLayout'", RelativeLayout.class);
    target.fftMagnitudeChart = Utils.findRequiredViewAsType(source, R.id.lineChartFFT, "field 'fftMagnitudeChart'", LineChart.class);
    target.fftPhaseLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayoutFFT2, "field 'fftPhaseLayout'", RelativeLayout.class);
    target.fftPhaseChart = Utils.findRequiredViewAsType(source, R.id.lineChartFFT2, "field 'fftPhaseChart'", LineChart.class);
    target.checklistLayout = Utils.findRequiredViewAsType(source, R.id.RelativeLayoutList, "field 'checklistLayout'", RelativeLayout.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.calMessage, "field 'message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'actionButton' and method 'doAction'");
    target.actionButton = view;
    view7f08008a = view;
    // A DebouncingOnClickListener ignores clicks that follow too closely on one it has just
    // handled, so a quick double tap calls doAction() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doAction();
      }
    });
    target.actionButtonText = Utils.findRequiredViewAsType(source, R.id.button_text, "field 'actionButtonText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = view;
    view7f0800a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.cancelButtonText = Utils.findRequiredViewAsType(source, R.id.cancel_button_text, "field 'cancelButtonText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalibrateActivity target = this.target;
    // A second unbind() fails here instead of clearing twice; target is nulled first so this
    // binding keeps no reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.fftMagnitudeLayout = null;
    target.fftMagnitudeChart = null;
    target.fftPhaseLayout = null;
    target.fftPhaseChart = null;
    target.checklistLayout = null;
    target.message = null;
    target.actionButton = null;
    target.actionButtonText = null;
    target.cancelButton = null;
    target.cancelButtonText = null;

    // The anonymous listeners capture target, so they are detached before the view references are
    // dropped.
    view7f08008a.setOnClickListener(null);
    view7f08008a = null;
    view7f0800a1.setOnClickListener(null);
    view7f0800a1 = null;
  }
}
