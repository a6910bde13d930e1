/*
 * Wires LoginActivity's fields to the views in its layout and sends five clicks to its methods.
 * The constructor looks up each required view under a root view and stores it on the activity. For
 * clickable views it also attaches a debouncing listener that calls back into the activity. unbind
 * reverses this by nulling the activity's fields and detaching the listeners. Binding needs the
 * layout to be set already, and unbind may run only once.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets this to null, which is how a second
   * unbind is detected.
   */
  private LoginActivity target;

  /**
   * Clickable views are kept apart from the activity's fields so that unbind can still detach
   * their listeners after those fields are nulled.
   */
  private View boundLoginMenuButtonView;

  private View boundRegisterMenuButtonView;

  private View boundActionButtonView;

  private View boundEmailPasswordResetView;

  private View boundResetPasswordView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The window's decor view is the search root, so every id below must be present in the
    // activity's content. Call this only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws an exception naming the quoted field, so a
    // field is never left null by a failed lookup.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", TableRow.class);
    // Views with a click handler are found once, then cast, stored on the activity and remembered
    // for unbind. The description string names both the field and the method for error messages.
    view = Utils.findRequiredView(source, R.id.login_menu_button, "field 'loginMenuButton' and method 'gotoLogin'");
    target.loginMenuButton = Utils.castView(view, R.id.login_menu_button, "field 'loginMenuButton'", Button.class);
    boundLoginMenuButtonView = view;
    // The debouncing listener suppresses a repeat click that arrives before clicks are re-enabled
    // on the main thread, so rapid taps do not run gotoLogin back to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_menu_button, "field 'registerMenuButton' and method 'gotoRegister'");
    target.registerMenuButton = Utils.castView(view, R.id.register_menu_button, "field 'registerMenuButton'", Button.class);
    boundRegisterMenuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoRegister();
      }
    });
    // Form containers are bound as plain View with no cast, so any layout type works for them.
    target.loginForm = Utils.findRequiredView(source, R.id.login_form, "field 'loginForm'");
    target.loginEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'loginEmail'", TextInputEditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'loginPassword'", TextInputEditText.class);
    target.registerForm = Utils.findRequiredView(source, R.id.register_form, "field 'registerForm'");
    target.registerEmail = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'registerEmail'", TextInputEditText.class);
    target.registerPassword = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'registerPassword'", TextInputEditText.class);
    target.registerFirstName = Utils.findRequiredViewAsType(source, R.id.register_first_name, "field 'registerFirstName'", TextInputEditText.class);
    target.registerLastName = Utils.findRequiredViewAsType(source, R.id.register_last_name, "field 'registerLastName'", TextInputEditText.class);
    target.passwordForm = Utils.findRequiredView(source, R.id.password_form, "field 'passwordForm'");
    target.passwordEmail = Utils.findRequiredViewAsType(source, R.id.password_email, "field 'passwordEmail'", TextInputEditText.class);
    target.passwordPassword = Utils.findRequiredViewAsType(source, R.id.password_password, "field 'passwordPassword'", TextInputEditText.class);
    target.passwordResetCode = Utils.findRequiredViewAsType(source, R.id.password_code, "field 'passwordResetCode'", TextInputEditText.class);
    // One action button serves every form, and its click goes only to handleAction.
    view = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'handleAction'");
    target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", Button.class);
    boundActionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAction();
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.login_progress, "field 'progressView'");
    // Both password links are TextViews made clickable by their listener, not Buttons.
    view = Utils.findRequiredView(source, R.id.email_password, "field 'emailPasswordReset' and method 'doEmailPasswordReset'");
    target.emailPasswordReset = Utils.castView(view, R.id.email_password, "field 'emailPasswordReset'", TextView.class);
    boundEmailPasswordResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doEmailPasswordReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_password, "field 'resetPassword' and method 'doResetPassword'");
    target.resetPassword = Utils.castView(view, R.id.reset_password, "field 'resetPassword'", TextView.class);
    boundResetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doResetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes any second call reach this check and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to views that no longer belong to a live
    // screen.
    target.title = null;
    target.menu = null;
    target.loginMenuButton = null;
    target.registerMenuButton = null;
    target.loginForm = null;
    target.loginEmail = null;
    target.loginPassword = null;
    target.registerForm = null;
    target.registerEmail = null;
    target.registerPassword = null;
    target.registerFirstName = null;
    target.registerLastName = null;
    target.passwordForm = null;
    target.passwordEmail = null;
    target.passwordPassword = null;
    target.passwordResetCode = null;
    target.actionButton = null;
    target.progressView = null;
    target.emailPasswordReset = null;
    target.resetPassword = null;

    // Each anonymous listener captures the activity. A view that outlives this call would
    // otherwise keep the activity reachable, so the listeners are removed.
    boundLoginMenuButtonView.setOnClickListener(null);
    boundLoginMenuButtonView = null;
    boundRegisterMenuButtonView.setOnClickListener(null);
    boundRegisterMenuButtonView = null;
    boundActionButtonView.setOnClickListener(null);
    boundActionButtonView = null;
    boundEmailPasswordResetView.setOnClickListener(null);
    boundEmailPasswordResetView = null;
    boundResetPasswordView.setOnClickListener(null);
    boundResetPasswordView = null;
  }
}
