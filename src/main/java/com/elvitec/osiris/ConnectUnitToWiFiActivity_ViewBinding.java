/*
 * Wires a ConnectUnitToWiFiActivity to its layout. The constructor looks up each required view by
 * id, stores it in the matching activity field, and attaches debounced click listeners that call
 * the activity's save and cancel. unbind reverses this by clearing the fields and detaching the
 * listeners, and it may run only once. The one-argument constructor searches the window's decor
 * view, so the content view must be set before binding.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConnectUnitToWiFiActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private ConnectUnitToWiFiActivity target;

  /**
   * Kept separately so unbind can still detach the listener after the activity's saveButton field
   * has been cleared.
   */
  private View saveButtonView;

  private View cancelButtonView;

  @UiThread
  public ConnectUnitToWiFiActivity_ViewBinding(ConnectUnitToWiFiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectUnitToWiFiActivity_ViewBinding(final ConnectUnitToWiFiActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // description names the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.wifiSsidPrompt = Utils.findRequiredViewAsType(source, R.id.wifi_ssid_prompt, "field 'wifiSsidPrompt'", TextView.class);
    target.wiFiPasswordPrompt = Utils.findRequiredViewAsType(source, R.id.wifi_password_prompt, "field 'wiFiPasswordPrompt'", EditText.class);
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", Spinner.class);
    target.zipPrompt = Utils.findRequiredViewAsType(source, R.id.zip_prompt, "field 'zipPrompt'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'save'");
    target.saveButton = view;
    saveButtonView = view;
    // DebouncingOnClickListener ignores repeat clicks until the main thread re-enables listeners,
    // so a quick double tap reaches save only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = view;
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.save_btn_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectUnitToWiFiActivity target = this.target;
    // A second unbind fails here instead of throwing a NullPointerException at the already-cleared
    // listener views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.wifiSsidPrompt = null;
    target.wiFiPasswordPrompt = null;
    target.countrySpinner = null;
    target.zipPrompt = null;
    target.message = null;
    target.saveButton = null;
    target.cancelButton = null;
    target.progressBar = null;

    // Removing the listeners drops the anonymous classes' references to target, so the views no
    // longer hold the activity.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
