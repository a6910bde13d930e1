/*
 * Connects SetupUserServerActivity to its layout. It finds the title, the email and password
 * prompts, the save/cancel container, both buttons and the progress view, and stores them in the
 * activity's fields. The save and cancel buttons are wired to the activity's save and cancel
 * methods. unbind, allowed once, nulls those fields and removes both listeners.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetupUserServerActivity_ViewBinding implements Unbinder {
  private SetupUserServerActivity target;

  /**
   * These hold the two buttons that carry listeners, so unbind can still reach them after the
   * activity's fields are nulled.
   */
  private View view7f0801e9;

  private View view7f0800a0;

  @UiThread
  public SetupUserServerActivity_ViewBinding(SetupUserServerActivity target) {
    // The decor view is the search root, so the content view must be set first, as onCreate does
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupUserServerActivity_ViewBinding(final SetupUserServerActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.emailPrompt = Utils.findRequiredViewAsType(source, R.id.prompt_email, "field 'emailPrompt'", EditText.class);
    target.passwordPrompt = Utils.findRequiredViewAsType(source, R.id.prompt_password, "field 'passwordPrompt'", EditText.class);
    target.saveCancelButtons = Utils.findRequiredView(source, R.id.save_cancel_btn, "field 'saveCancelButtons'");
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.save_btn, "field 'saveButton'", Button.class);
    view7f0801e9 = view;
    // The debouncing listener drops a rapid second tap, so a double tap calls save once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = Utils.castView(view, R.id.cancel_btn, "field 'cancelButton'", Button.class);
    view7f0800a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.save_progress, "field 'progressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupUserServerActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.emailPrompt = null;
    target.passwordPrompt = null;
    target.saveCancelButtons = null;
    target.saveButton = null;
    target.cancelButton = null;
    target.progressView = null;

    view7f0801e9.setOnClickListener(null);
    view7f0801e9 = null;
    view7f0800a0.setOnClickListener(null);
    view7f0800a0 = null;
  }
}
