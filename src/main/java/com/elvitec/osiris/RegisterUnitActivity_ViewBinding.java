/*
 * Links RegisterUnitActivity's view fields to views found by id under a root view, and wires the
 * save and cancel views to the activity's save() and cancel() through debouncing click listeners.
 * unbind() reverses this exactly once: it clears the fields and removes both listeners, and it
 * throws on a second call.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterUnitActivity_ViewBinding implements Unbinder {
  private RegisterUnitActivity target;

  private View view7f0801e9;

  private View view7f0800a0;

  @UiThread
  public RegisterUnitActivity_ViewBinding(RegisterUnitActivity target) {
    // Uses the window decor view as root, so the activity's content view must already be set, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterUnitActivity_ViewBinding(final RegisterUnitActivity target, View source) {
    this.target = target;

    View view;
    // The description string is what the error names when a required view is missing or has the
    // wrong type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSerialNumPrompt = Utils.findRequiredViewAsType(source, R.id.serial_num_prompt, "field 'mSerialNumPrompt'", EditText.class);
    target.mPinPrompt = Utils.findRequiredViewAsType(source, R.id.pin_prompt, "field 'mPinPrompt'", EditText.class);
    target.mSendCancelBtn = Utils.findRequiredView(source, R.id.save_cancel_btn, "field 'mSendCancelBtn'");
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSendBtn' and method 'save'");
    target.mSendBtn = view;
    // The view is also kept in view7f0801e9 so unbind can still remove its listener after the
    // field is nulled.
    view7f0801e9 = view;
    // The debouncing listener drops repeat taps that arrive before the last click has been
    // handled, so save() is not started twice by one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'mCancelBtn' and method 'cancel'");
    target.mCancelBtn = view;
    view7f0800a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.save_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterUnitActivity target = this.target;
    // target is nulled on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSerialNumPrompt = null;
    target.mPinPrompt = null;
    target.mSendCancelBtn = null;
    target.mSendBtn = null;
    target.mCancelBtn = null;
    target.progressBar = null;

    // Removing the listeners stops the views from keeping a reference to the activity through the
    // click callbacks.
    view7f0801e9.setOnClickListener(null);
    view7f0801e9 = null;
    view7f0800a0.setOnClickListener(null);
    view7f0800a0 = null;
  }
}
