/*
 * Fills SettingsActivity's title and its calibrate, diagnostic and alarm-calendar row fields from
 * views found by id under a root view. No click listeners are wired here, because the activity
 * attaches them to the rows itself. unbind() clears the fields once and throws if called again.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // The window decor view is the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.calibrateRow = Utils.findRequiredView(source, R.id.calibrate_row, "field 'calibrateRow'");
    target.diagnosticRow = Utils.findRequiredView(source, R.id.diagnostic_row, "field 'diagnosticRow'");
    target.alarmCalendarRow = Utils.findRequiredView(source, R.id.alarm_calendar_row, "field 'alarmCalendarRow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // The first unbind nulls target, so a repeated call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.calibrateRow = null;
    target.diagnosticRow = null;
    target.alarmCalendarRow = null;
  }
}
