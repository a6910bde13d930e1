/*
 * Binds PlumbersActivity's title text and done button from the activity's layout and routes
 * done-button clicks to done(). unbind clears both fields and detaches the click listener. Setting
 * target to null marks the binding as cleared, so only one unbind can succeed.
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

public class PlumbersActivity_ViewBinding implements Unbinder {
  private PlumbersActivity target;

  private View doneButtonView;

  @UiThread
  public PlumbersActivity_ViewBinding(PlumbersActivity target) {
    // Using the decor view as the root means the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlumbersActivity_ViewBinding(final PlumbersActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // A missing done_btn id throws with this description, and the cast that follows also checks
    // that the view is a Button.
    view = Utils.findRequiredView(source, R.id.done_btn, "field 'backButton' and method 'done'");
    target.backButton = Utils.castView(view, R.id.done_btn, "field 'backButton'", Button.class);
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
    PlumbersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.backButton = null;

    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
