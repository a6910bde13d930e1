/*
 * Connects AlarmActivity's fields and click handlers to its layout. The constructor looks up each
 * view id under a root view and casts it into the matching field. For the six clickable views it
 * also attaches a DebouncingOnClickListener that calls the activity's handler. unbind reverses all
 * of this by nulling the fields and removing the listeners, and it can succeed only once per
 * instance. The list view is bound as a field only and gets no listener.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlarmActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null target means the bindings were already released.
   */
  private AlarmActivity target;

  /**
   * Each clickable view is held here as well as in the activity field, so unbind can still remove
   * its listener after that field is cleared.
   */
  private View callPlumberClickView;
  private View valveButtonClickView;
  private View cantGetItClickView;
  private View willGetItClickView;
  private View cancelAlertClickView;
  private View moreInfoClickView;

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole window
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmActivity_ViewBinding(final AlarmActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not found, and this string names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.phone_button, "field 'callPlumberButton' and method 'callPlumber'");
    target.callPlumberButton = Utils.castView(view, R.id.phone_button, "field 'callPlumberButton'", ImageView.class);
    callPlumberClickView = view;
    // DebouncingOnClickListener drops a click that follows too soon after one it already passed
    // on; this works on top of the activity's own clickGuard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callPlumber();
      }
    });
    view = Utils.findRequiredView(source, R.id.valve_button, "field 'valveButton' and method 'toggleValve'");
    target.valveButton = Utils.castView(view, R.id.valve_button, "field 'valveButton'", ImageView.class);
    valveButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleValve();
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call, for a view that gets no
    // click handler.
    target.mContactListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mContactListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.cantGetIt, "field 'cantGetItButton' and method 'cantGetIt'");
    target.cantGetItButton = Utils.castView(view, R.id.cantGetIt, "field 'cantGetItButton'", Button.class);
    cantGetItClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cantGetIt();
      }
    });
    view = Utils.findRequiredView(source, R.id.illGetIt, "field 'willGetItButton' and method 'willGetIt'");
    target.willGetItButton = Utils.castView(view, R.id.illGetIt, "field 'willGetItButton'", Button.class);
    willGetItClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.willGetIt();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelAlert, "field 'cancelButton' and method 'cancelAlarm'");
    target.cancelButton = Utils.castView(view, R.id.cancelAlert, "field 'cancelButton'", Button.class);
    cancelAlertClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelAlarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.moreInfo, "field 'moreInfoButton' and method 'moreInfo'");
    target.moreInfoButton = Utils.castView(view, R.id.moreInfo, "field 'moreInfoButton'", Button.class);
    moreInfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity target = this.target;
    // A second unbind stops here rather than calling setOnClickListener on view references that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callPlumberButton = null;
    target.valveButton = null;
    target.mContactListView = null;
    target.cantGetItButton = null;
    target.willGetItButton = null;
    target.cancelButton = null;
    target.moreInfoButton = null;

    // Removing the listeners drops the views' references to the activity held through the
    // anonymous listeners.
    callPlumberClickView.setOnClickListener(null);
    callPlumberClickView = null;
    valveButtonClickView.setOnClickListener(null);
    valveButtonClickView = null;
    cantGetItClickView.setOnClickListener(null);
    cantGetItClickView = null;
    willGetItClickView.setOnClickListener(null);
    willGetItClickView = null;
    cancelAlertClickView.setOnClickListener(null);
    cancelAlertClickView = null;
    moreInfoClickView.setOnClickListener(null);
    moreInfoClickView = null;
  }
}
