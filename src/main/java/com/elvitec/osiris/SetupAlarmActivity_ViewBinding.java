/*
 * Connects SetupAlarmActivity to its layout. The constructor finds each required view under a root
 * view and stores it in the activity's matching field. Five buttons also get a click listener that
 * calls an activity method: toggle auto-shutoff valve, temperature unit, flow unit, save or
 * cancel. unbind reverses every assignment and detaches those listeners, and it may run only once
 * after construction.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetupAlarmActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity whose fields are filled in. unbind sets it to null, which is how a second
   * unbind call is detected.
   */
  private SetupAlarmActivity target;

  /**
   * The five View fields keep the buttons that received listeners. unbind nulls the activity's
   * fields first, so these are the only remaining way to reach those buttons.
   */
  private View view7f080066;

  private View view7f080261;

  private View view7f080114;

  private View view7f0801e9;

  private View view7f0800a0;

  @UiThread
  public SetupAlarmActivity_ViewBinding(SetupAlarmActivity target) {
    // Uses the window's decor view as the search root, so each id is looked up across the whole
    // window. The content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupAlarmActivity_ViewBinding(final SetupAlarmActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name if the id is absent or the view has
    // the wrong type. A layout change therefore fails here rather than leaving a null field.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.flowTimeView = Utils.findRequiredView(source, R.id.relativeLayoutSetLeakTime, "field 'flowTimeView'");
    target.flowTimeInput = Utils.findRequiredViewAsType(source, R.id.PromptLeakTime, "field 'flowTimeInput'", EditText.class);
    target.temperatureTimeInput = Utils.findRequiredViewAsType(source, R.id.PromptTempTime, "field 'temperatureTimeInput'", EditText.class);
    target.highTemperatureInput = Utils.findRequiredViewAsType(source, R.id.PromptHiTemp, "field 'highTemperatureInput'", EditText.class);
    target.highTempUnit = Utils.findRequiredViewAsType(source, R.id.HiTempDegrees, "field 'highTempUnit'", TextView.class);
    target.lowTemperatureInput = Utils.findRequiredViewAsType(source, R.id.PromptLoTemp, "field 'lowTemperatureInput'", EditText.class);
    target.lowTempUnit = Utils.findRequiredViewAsType(source, R.id.LoTempDegrees, "field 'lowTempUnit'", TextView.class);
    // A button bound to a method is found once as a plain View and then cast for the field. The
    // same instance gets the listener, and the description string names both the field and the
    // method for error messages.
    view = Utils.findRequiredView(source, R.id.alarm_auto_shutoff_valve_btn, "field 'autoShutoffValveButton' and method 'toggleAutoShutoffValve'");
    target.autoShutoffValveButton = Utils.castView(view, R.id.alarm_auto_shutoff_valve_btn, "field 'autoShutoffValveButton'", TextView.class);
    view7f080066 = view;
    // The debouncing listener lets one click through and drops clicks arriving before it
    // re-enables. A quick double tap therefore toggles the valve setting only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleAutoShutoffValve();
      }
    });
    view = Utils.findRequiredView(source, R.id.temperature_unit_btn, "field 'temperatureUnitButton' and method 'toggleTemperatureUnit'");
    target.temperatureUnitButton = Utils.castView(view, R.id.temperature_unit_btn, "field 'temperatureUnitButton'", TextView.class);
    view7f080261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleTemperatureUnit();
      }
    });
    target.flowUnitView = Utils.findRequiredView(source, R.id.flow_unit_layout, "field 'flowUnitView'");
    view = Utils.findRequiredView(source, R.id.flow_unit_btn, "field 'flowUnitButton' and method 'toggleFlowUnit'");
    target.flowUnitButton = Utils.castView(view, R.id.flow_unit_btn, "field 'flowUnitButton'", TextView.class);
    view7f080114 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleFlowUnit();
      }
    });
    target.flowSensitivityBar = Utils.findRequiredViewAsType(source, R.id.sensitivityBar, "field 'flowSensitivityBar'", SeekBar.class);
    target.sensitivityView = Utils.findRequiredView(source, R.id.relativeLayoutSensorSensitivity, "field 'sensitivityView'");
    target.currentSensitivity = Utils.findRequiredViewAsType(source, R.id.current_sensitivity, "field 'currentSensitivity'", TextView.class);
    target.saveCancelButtons = Utils.findRequiredView(source, R.id.save_cancel_btn, "field 'saveCancelButtons'");
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.save_btn, "field 'saveButton'", Button.class);
    view7f0801e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = Utils.castView(view, R.id.cancel_btn, "field 'cancelButton'", Button.class);
    view7f0800a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.save_progress, "field 'progressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupAlarmActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, the binding holds no reference to the activity.
    this.target = null;

    target.title = null;
    target.flowTimeView = null;
    target.flowTimeInput = null;
    target.temperatureTimeInput = null;
    target.highTemperatureInput = null;
    target.highTempUnit = null;
    target.lowTemperatureInput = null;
    target.lowTempUnit = null;
    target.autoShutoffValveButton = null;
    target.temperatureUnitButton = null;
    target.flowUnitView = null;
    target.flowUnitButton = null;
    target.flowSensitivityBar = null;
    target.sensitivityView = null;
    target.currentSensitivity = null;
    target.saveCancelButtons = null;
    target.saveButton = null;
    target.cancelButton = null;
    target.progressView = null;

    // Each listener is removed before its reference is dropped, so the buttons no longer call into
    // the activity.
    view7f080066.setOnClickListener(null);
    view7f080066 = null;
    view7f080261.setOnClickListener(null);
    view7f080261 = null;
    view7f080114.setOnClickListener(null);
    view7f080114 = null;
    view7f0801e9.setOnClickListener(null);
    view7f0801e9 = null;
    view7f0800a0.setOnClickListener(null);
    view7f0800a0 = null;
  }
}
