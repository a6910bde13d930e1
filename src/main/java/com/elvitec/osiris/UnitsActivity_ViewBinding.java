/*
 * Wires the units screen's title and three buttons into the activity's fields and attaches a click
 * listener to each button: the rename and preferred buttons call the matching fragment-switching
 * methods, and Done calls done. The one-argument constructor searches from the window's decor
 * view. Each clickable view is also held in its own field so unbind can detach its listener.
 * Unbind clears the target first, so calling it a second time throws rather than clearing the
 * views twice.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UnitsActivity_ViewBinding implements Unbinder {
  private UnitsActivity target;

  private View view2131231104;

  private View view2131231148;

  private View view2131230950;

  @UiThread
  public UnitsActivity_ViewBinding(UnitsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnitsActivity_ViewBinding(final UnitsActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // Each required lookup throws if the view id is missing from the layout, naming the field and
    // method in the message.
    view = Utils.findRequiredView(source, R.id.name_units, "field 'mNameUnitsBtn' and method 'showRenameUnits'");
    target.mNameUnitsBtn = Utils.castView(view, R.id.name_units, "field 'mNameUnitsBtn'", Button.class);
    view2131231104 = view;
    // Debouncing drops rapid repeat taps, so one burst of clicks switches fragments once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRenameUnits();
      }
    });
    view = Utils.findRequiredView(source, R.id.preferred_unit, "field 'mPrefUnitBtn' and method 'showPreferredUnit'");
    target.mPrefUnitBtn = Utils.castView(view, R.id.preferred_unit, "field 'mPrefUnitBtn'", Button.class);
    view2131231148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPreferredUnit();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_btn, "field 'doneBtn' and method 'done'");
    target.doneBtn = Utils.castView(view, R.id.done_btn, "field 'doneBtn'", Button.class);
    view2131230950 = view;
    // Done gets the same debouncing, so repeated taps redirect to settings only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UnitsActivity target = this.target;
    // Clearing the target before anything else makes this check reject every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mNameUnitsBtn = null;
    target.mPrefUnitBtn = null;
    target.doneBtn = null;

    // Listeners are removed from the saved views so they stop holding a reference to the activity.
    view2131231104.setOnClickListener(null);
    view2131231104 = null;
    view2131231148.setOnClickListener(null);
    view2131231148 = null;
    view2131230950.setOnClickListener(null);
    view2131230950 = null;
  }
}
