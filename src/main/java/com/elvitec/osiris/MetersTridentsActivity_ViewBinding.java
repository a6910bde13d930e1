/*
 * Connects MetersTridentsActivity's title, button row, save and back buttons and progress bar to
 * its layout, and sends the two button clicks to save and cancel. The constructor binds the views
 * and attaches debouncing listeners. unbind may run once; it nulls the activity's fields and
 * removes those listeners.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MetersTridentsActivity_ViewBinding implements Unbinder {
  private MetersTridentsActivity target;

  /**
   * Held apart from the activity's fields so that unbind can detach the listeners after those
   * fields are cleared.
   */
  private View boundSaveButtonView;

  private View boundBackButtonView;

  @UiThread
  public MetersTridentsActivity_ViewBinding(MetersTridentsActivity target) {
    // The decor view is the search root, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MetersTridentsActivity_ViewBinding(final MetersTridentsActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws an exception naming the quoted field.
    target.title = Utils.findRequiredViewAsType(source, R.id.titleCont, "field 'title'", TextView.class);
    target.saveBackButtons = Utils.findRequiredViewAsType(source, R.id.buttons, "field 'saveBackButtons'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.save_btn, "field 'saveButton'", Button.class);
    boundSaveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backButton' and method 'cancel'");
    target.backButton = Utils.castView(view, R.id.back_btn, "field 'backButton'", Button.class);
    boundBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.saveProgress = Utils.findRequiredViewAsType(source, R.id.save_progress, "field 'saveProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MetersTridentsActivity target = this.target;
    // target becomes null on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.saveBackButtons = null;
    target.saveButton = null;
    target.backButton = null;
    target.saveProgress = null;

    // The listeners capture the activity, so they are removed to stop the buttons from keeping it
    // reachable.
    boundSaveButtonView.setOnClickListener(null);
    boundSaveButtonView = null;
    boundBackButtonView.setOnClickListener(null);
    boundBackButtonView = null;
  }
}
