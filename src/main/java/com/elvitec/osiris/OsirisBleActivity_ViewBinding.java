/*
 * Wires OsirisBleActivity's views and clicks. The constructor finds the switch and the status text
 * in the given root view, stores them in the activity's fields, and attaches click listeners that
 * call takeAction and onTryAgainClicked. The views with listeners are kept so unbind can detach
 * them. unbind nulls target first, so a second unbind fails fast.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OsirisBleActivity_ViewBinding implements Unbinder {
  private OsirisBleActivity target;

  private View ledSwitchView;

  private View actionClearCacheView;

  @UiThread
  public OsirisBleActivity_ViewBinding(OsirisBleActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OsirisBleActivity_ViewBinding(final OsirisBleActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.led_switch, "field 'led' and method 'takeAction'");
    target.led = Utils.castView(view, R.id.led_switch, "field 'led'", Switch.class);
    ledSwitchView = view;
    // A debouncing listener, so a burst of quick taps does not run takeAction once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeAction();
      }
    });
    target.buttonState = Utils.findRequiredViewAsType(source, R.id.button_state, "field 'buttonState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_clear_cache, "method 'onTryAgainClicked'");
    actionClearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryAgainClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OsirisBleActivity target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.led = null;
    target.buttonState = null;

    ledSwitchView.setOnClickListener(null);
    ledSwitchView = null;
    actionClearCacheView.setOnClickListener(null);
    actionClearCacheView = null;
  }
}
