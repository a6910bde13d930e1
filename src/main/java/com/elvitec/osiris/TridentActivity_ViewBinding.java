/*
 * Connects TridentActivity's title, valve text and valve image fields to its layout, and routes
 * clicks on the valve image and the done button to toggleValveState and done. Both click listeners
 * are debounced, so a rapid second tap is ignored. The clicked views are kept in fields so unbind
 * can remove their listeners after nulling the activity's fields. A second unbind throws
 * IllegalStateException.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TridentActivity_ViewBinding implements Unbinder {
  private TridentActivity target;

  /**
   * Kept only so unbind can detach the click listener that the constructor attached.
   */
  private View valveImageClickView;

  private View doneButtonView;

  @UiThread
  public TridentActivity_ViewBinding(TridentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TridentActivity_ViewBinding(final TridentActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.valveText = Utils.findRequiredViewAsType(source, R.id.valve_text, "field 'valveText'", TextView.class);
    // The same lookup serves both the field and the click handler, which is why the error
    // description names both.
    view = Utils.findRequiredView(source, R.id.valve_image, "field 'valveImage' and method 'toggleValveState'");
    target.valveImage = Utils.castView(view, R.id.valve_image, "field 'valveImage'", ImageView.class);
    valveImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleValveState();
      }
    });
    // The done button has no field on the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.done_btn, "method 'done'");
    doneButtonView = view;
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
    TridentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.valveText = null;
    target.valveImage = null;

    // Removing the listeners stops a later tap from calling into an activity whose fields are
    // already null.
    valveImageClickView.setOnClickListener(null);
    valveImageClickView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
