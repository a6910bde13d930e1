/*
 * Connects BleScannerActivity's bound fields and click handlers to the views of its layout. The
 * constructor finds each view by id, assigns the activity's fields, and attaches debouncing click
 * listeners that forward to the activity's handler methods. It keeps the four clickable views so
 * unbind can detach their listeners. unbind undoes all of this and may run only once.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BleScannerActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and that null is how a second unbind is detected.
   */
  private BleScannerActivity target;

  private View grantPermissionView;
  private View permissionSettingsView;
  private View enableLocationView;
  private View enableBluetoothView;

  @UiThread
  public BleScannerActivity_ViewBinding(BleScannerActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BleScannerActivity_ViewBinding(final BleScannerActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the layout; the quoted text names the
    // field in that error.
    target.scanningView = Utils.findRequiredView(source, R.id.state_scanning, "field 'scanningView'");
    target.emptyView = Utils.findRequiredView(source, R.id.no_devices, "field 'emptyView'");
    target.noLocationPermissionView = Utils.findRequiredView(source, R.id.no_location_permission, "field 'noLocationPermissionView'");
    View view;
    view = Utils.findRequiredView(source, R.id.action_grant_location_permission, "field 'grantPermissionButton' and method 'onGrantLocationPermissionClicked'");
    // castView checks the view is a Button, so a mismatched layout fails at bind time rather than
    // on first use.
    target.grantPermissionButton = Utils.castView(view, R.id.action_grant_location_permission, "field 'grantPermissionButton'", Button.class);
    grantPermissionView = view;
    // The debouncing listener ignores a click that arrives right after one it already handled, so
    // a double tap does not open two permission dialogs or settings screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGrantLocationPermissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_permission_settings, "field 'permissionSettingsButton' and method 'onPermissionSettingsClicked'");
    target.permissionSettingsButton = Utils.castView(view, R.id.action_permission_settings, "field 'permissionSettingsButton'", Button.class);
    permissionSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermissionSettingsClicked();
      }
    });
    target.noLocationView = Utils.findRequiredView(source, R.id.no_location, "field 'noLocationView'");
    target.noBluetoothView = Utils.findRequiredView(source, R.id.bluetooth_off, "field 'noBluetoothView'");
    // Views used only for clicks get no field on the activity, and only this binding keeps them.
    view = Utils.findRequiredView(source, R.id.action_enable_location, "method 'onEnableLocationClicked'");
    enableLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_enable_bluetooth, "method 'onEnableBluetoothClicked'");
    enableBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableBluetoothClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BleScannerActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanningView = null;
    target.emptyView = null;
    target.noLocationPermissionView = null;
    target.grantPermissionButton = null;
    target.permissionSettingsButton = null;
    target.noLocationView = null;
    target.noBluetoothView = null;

    // Detaching the listeners stops the views holding the anonymous listeners, which capture
    // target.
    grantPermissionView.setOnClickListener(null);
    grantPermissionView = null;
    permissionSettingsView.setOnClickListener(null);
    permissionSettingsView = null;
    enableLocationView.setOnClickListener(null);
    enableLocationView = null;
    enableBluetoothView.setOnClickListener(null);
    enableBluetoothView = null;
  }
}
