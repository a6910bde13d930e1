/*
 * Runs the login screen, which switches one set of controls between four modes (login, register,
 * reset password by email, reset password with a code) and submits the current form to the app's
 * OsirisDreamFactoryAPI. The `action` field holds the mode: the menu and reset links change it,
 * `doAction` validates the matching form and starts a request, and `dreamJobDoneCallback` reads
 * `action` again to decide what each finished request means. Email and password are copied across
 * all three forms on every mode switch, so the user does not retype them. The `jobNum` counter
 * tracks how far a multi-step request chain has got; it is reset on each submit, on resume and on
 * failure. While a request is pending, `showProgress` swaps the action button for a spinner and
 * disables the menu.
 */
package com.elvitec.osiris;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity implements OsirisDreamFactoryAPI.JobDoneCallBack {

    static final String TAG = "Login";
    private static final String secretPassword = "YOUR_PASSWORD_SUFFIX";
    /**
     * Upper bound on the password as typed, checked in `isPasswordSizeValid`. The suffix is
     * appended after validation, so the value sent to the API is longer than this.
     */
    private static final int UI_APP_USER_PASSWORD_SIZE = 20;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.menu)
    TableRow menu;
    @BindView(R.id.login_menu_button)
    Button loginMenuButton;
    @BindView(R.id.register_menu_button)
    Button registerMenuButton;
    @BindView(R.id.login_form)
    View loginForm;
    @BindView(R.id.register_form)
    View registerForm;
    @BindView(R.id.password_form)
    View passwordForm;
    @BindView(R.id.login_email)
    TextInputEditText loginEmail;
    @BindView(R.id.login_password)
    TextInputEditText loginPassword;
    @BindView(R.id.register_first_name)
    TextInputEditText registerFirstName;
    @BindView(R.id.register_last_name)
    TextInputEditText registerLastName;
    @BindView(R.id.register_email)
    TextInputEditText registerEmail;
    @BindView(R.id.register_password)
    TextInputEditText registerPassword;
    @BindView(R.id.password_email)
    TextInputEditText passwordEmail;
    @BindView(R.id.password_password)
    TextInputEditText passwordPassword;
    @BindView(R.id.password_code)
    TextInputEditText passwordResetCode;
    @BindView(R.id.email_password)
    TextView emailPasswordReset;
    @BindView(R.id.reset_password)
    TextView resetPassword;
    @BindView(R.id.action_button)
    Button actionButton;
    @BindView(R.id.login_progress)
    View progressView;

    /**
     * Set only through `enableMenu(boolean)`. While false, both menu click handlers return at
     * once, so the mode cannot change during a pending request.
     */
    boolean isMenuEnabled = true;

    /**
     * The current mode. It picks the visible form, which fields are read and validated, and how
     * callbacks are interpreted.
     */
    enum Action {
        LOGIN,
        REGISTER,
        EMAIL_PASSWORD_RESET,
        RESET_PASSWORD,
    }

    Action action = Action.LOGIN;
    /**
     * Counts callbacks received during the register and reset-password chains. Each chain expects
     * exactly two callbacks, numbered 1 and 2.
     */
    int jobNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come after `setContentView`, because the `@BindView` fields are looked up
        // in the inflated layout.
        ButterKnife.bind(this);
        CommonUI.disableDownloads = true;
        setupUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the API's callback target each time it comes to the front, then
        // drops any queued results and clears the spinner and counter, so a result left over from
        // earlier is not handled as a new one.
        App.getInstance().osirisDreamAPI().setJobDoneCallback(this);
        App.getInstance().osirisDreamAPI().clearGotServerQueue();
        showProgress(false);
        jobNum = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    /**
     * Back is swallowed, so the user cannot leave this screen with the back button.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    void setupUi() {
        setupTitle();
        clearFormErrors();
    }

    void setupTitle() {
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Play-Regular.ttf");
        title.setTypeface(myFont);
    }

    void setLoginTitle() {
        title.setText(R.string.login_title_login);
    }

    void setRegisterTitle() {
        title.setText(R.string.login_title_register);
    }

    void setPasswordTitle() {
        title.setText(R.string.login_title_reset_password);
    }

    @OnClick(R.id.login_menu_button)
    void gotoLogin() {
        // Menu clicks are ignored while a request is in progress. See `showProgress`.
        if (!isMenuEnabled) {
            // ignore action
            return;
        }

        // Must run before `action` is reassigned, because `getCurrentFormEmail` and
        // `getCurrentFormPassword` read the form of the mode being left.
        copyCommonFieldsBetweenForms();
        action = Action.LOGIN;
        setLoginTitle();
        selectLoginMenuButton();
        showLoginForm();
        setLoginActionButton();
        // The two password-reset links are shown only in login mode.
        setPasswordResetButtonsVisibility(View.VISIBLE);
    }

    @OnClick(R.id.register_menu_button)
    void gotoRegister() {
        if (!isMenuEnabled) {
            // ignore action
            return;
        }

        // Same ordering as in `gotoLogin`: the fields are copied out of the old form first, then
        // the mode changes.
        copyCommonFieldsBetweenForms();
        action = Action.REGISTER;
        setRegisterTitle();
        selectRegisterMenuButton();
        showRegisterForm();
        setRegisterActionButton();
        setPasswordResetButtonsVisibility(View.GONE);
    }

    void selectLoginMenuButton() {
        selectMenuButton(loginMenuButton);
        deselectMenuButton(registerMenuButton);
    }

    void selectRegisterMenuButton() {
        deselectMenuButton(loginMenuButton);
        selectMenuButton(registerMenuButton);
    }

    private void selectMenuButton(Button button) {
        button.setBackgroundColor(AppColor.WHITE);
        button.setTextColor(AppColor.LIGHT_BLUE);
    }

    private void deselectMenuButton(Button button) {
        button.setBackgroundColor(AppColor.LIGHT_BLUE);
        button.setTextColor(AppColor.WHITE);
    }

    /**
     * Stores the flag that the click handlers check, then recolours the menu to show whether it is
     * enabled.
     */
    private void enableMenu(boolean isEnabled) {
        isMenuEnabled = isEnabled;
        if (isEnabled) {
            enableMenu();
        } else {
            disableMenu();
        }
    }

    private void enableMenu() {
        setMenuBackgroundColor(AppColor.LIGHT_BLUE);
    }

    private void disableMenu() {
        setMenuBackgroundColor(AppColor.ALPHA_LIGHT_BLUE);
    }

    private void setMenuBackgroundColor(int color) {
        // Index 0 is login and index 1 is register. `idx ^ 1` picks the other button, for example
        // idx 1 (register) gives 0 (login).
        Button[] b = new Button[]{loginMenuButton, registerMenuButton};

        int idx = 0;
        // Only REGISTER counts as register here. The two reset modes leave idx at 0, so the login
        // button is treated as the selected one.
        if (action == Action.REGISTER) {
            idx = 1;
        }

        // The selected button keeps its white background and takes the colour as text. The
        // unselected button and the menu row take it as background, matching `selectMenuButton`
        // and `deselectMenuButton`.
        b[idx].setTextColor(color);
        b[idx ^ 1].setBackgroundColor(color);
        menu.setBackgroundColor(color);
    }

    /**
     * Exactly one of the three forms is visible at a time. Each show method hides the other two.
     */
    void showLoginForm() {
        registerForm.setVisibility(View.GONE);
        passwordForm.setVisibility(View.GONE);
        loginForm.setVisibility(View.VISIBLE);
    }

    void showRegisterForm() {
        loginForm.setVisibility(View.GONE);
        passwordForm.setVisibility(View.GONE);
        registerForm.setVisibility(View.VISIBLE);
    }

    void showPasswordForm() {
        loginForm.setVisibility(View.GONE);
        registerForm.setVisibility(View.GONE);
        passwordForm.setVisibility(View.VISIBLE);
    }

    void clearFormErrors() {
        clearLoginFormErrors();
        clearRegisterFormErrors();
        clearPasswordFormErrors();
    }

    void clearLoginFormErrors() {
        loginEmail.setError(null);
        loginPassword.setError(null);
    }

    void clearRegisterFormErrors() {
        registerEmail.setError(null);
        registerPassword.setError(null);
        registerFirstName.setError(null);
        registerLastName.setError(null);
    }

    void clearPasswordFormErrors() {
        passwordEmail.setError(null);
        passwordPassword.setError(null);
        passwordResetCode.setError(null);
    }

    void displayLoginFormErrors() {
        loginEmail.setError(getString(R.string.error_incorrect_email));
        loginPassword.setError(getString(R.string.error_incorrect_password));
    }

    /**
     * Carries email and password over from the current form to all three forms, so a mode switch
     * keeps what the user typed.
     */
    void copyCommonFieldsBetweenForms() {
        copyEmailToAllForms();
        copyPasswordToAllForms();
    }

    void copyEmailToAllForms() {
        String email = getCurrentFormEmail();
        loginEmail.setText(email);
        registerEmail.setText(email);
        passwordEmail.setText(email);
    }

    void copyPasswordToAllForms() {
        String password = getCurrentFormPassword();
        loginPassword.setText(password);
        registerPassword.setText(password);
        passwordPassword.setText(password);
    }

    String getCurrentFormEmail() {
        // Reset by email has no form of its own. It reads the login form's email, so it shares the
        // login branch here and in `getCurrentFormPassword`.
        if (action == Action.LOGIN || action == Action.EMAIL_PASSWORD_RESET) {
            return MyStr.removeSpaces(loginEmail.getText().toString());
        } else if (action == Action.REGISTER) {
            return MyStr.removeSpaces(registerEmail.getText().toString());
        } else {
            return MyStr.removeSpaces(passwordEmail.getText().toString());
        }
    }

    String getCurrentFormPassword() {
        if (action == Action.LOGIN || action == Action.EMAIL_PASSWORD_RESET) {
            return loginPassword.getText().toString();
        } else if (action == Action.REGISTER) {
            return registerPassword.getText().toString();
        } else {
            return passwordPassword.getText().toString();
        }
    }

    @OnClick(R.id.action_button)
    void handleAction() {
        // The email-reset link leaves `action` at EMAIL_PASSWORD_RESET while the login form stays
        // visible. Pressing the action button afterwards is therefore treated as a login.
        if (action == Action.EMAIL_PASSWORD_RESET) {
            action = Action.LOGIN;
        }

        doAction();
    }

    void setLoginActionButton() {
        actionButton.setText(R.string.action_login);
    }

    void setRegisterActionButton() {
        actionButton.setText(R.string.action_register);
    }

    void setPasswordActionButton() {
        actionButton.setText(R.string.action_send);
    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Every control that could start another request or change mode is turned off while a
        // request is in progress, and turned back on when `show` is false.
        enableMenu(!show);
        animateActionButtonVisibilityTransition(!show);
        animateProgressSpinnerVisibilityTransition(show);
        setPasswordResetButtonsVisibilityAfterProgress(show);
    }

    /**
     * This method causes the action button to appear or to disappear
     * depending on whether the dream factory queries have stopped or started
     * <p>
     * Called by showProgress
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    void animateActionButtonVisibilityTransition(boolean visible) {
        animateVisibilityTransition(actionButton, visible);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    void animateProgressSpinnerVisibilityTransition(boolean visible) {
        animateVisibilityTransition(progressView, visible);
    }

    /**
     * This method causes 'view' to appear or to disappear transitionally
     * depending on whether 'visible' is true or false
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    void animateVisibilityTransition(final View view, boolean visible) {
        // The view gets its final visibility at once. The listener applies it again when the alpha
        // animation ends, so it holds even if the view was changed during the animation.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        view.setVisibility(visibility);
        view.animate().setDuration(shortAnimTime).alpha(
                visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }
        });
    }

    @OnClick(R.id.email_password)
    void doEmailPasswordReset() {
        // Sends the reset email right away from the login form, without switching forms.
        action = Action.EMAIL_PASSWORD_RESET;
        doAction();
    }

    @OnClick(R.id.reset_password)
    void doResetPassword() {
        // Fields are copied before the mode changes to RESET_PASSWORD, so the password form
        // receives the values from the form being left.
        copyCommonFieldsBetweenForms();
        action = Action.RESET_PASSWORD;
        setPasswordTitle();
        showPasswordForm();
        setPasswordActionButton();
        setPasswordResetButtonsVisibility(View.GONE);
    }

    /**
     * The reset links are hidden while a request runs and shown again when it finishes.
     * `showProgress(false)` therefore shows them even in register or reset mode.
     */
    void setPasswordResetButtonsVisibilityAfterProgress(boolean isProgressStarting) {
        int visibilityValue;
        if (isProgressStarting) {
            visibilityValue = View.GONE;
        } else {
            visibilityValue = View.VISIBLE;
        }
        setPasswordResetButtonsVisibility(visibilityValue);
    }

    void setPasswordResetButtonsVisibility(int visibilityValue) {
        emailPasswordReset.setVisibility(visibilityValue);
        resetPassword.setVisibility(visibilityValue);
    }

    /**
     * Validates the form for the current mode and starts the matching API request. Results arrive
     * later through `dreamJobDoneCallback`. The spinner appears only when the API call returns
     * true. If validation fails, the field errors are shown and no request is made.
     */
    private void doAction() {
        // Each submit starts a new callback chain, counted from zero.
        jobNum = 0;
        if (action == Action.LOGIN) {
            // The success flag is cleared before the request, so the callback cannot read the
            // result of an earlier attempt.
            App.getInstance().osirisDreamAPI().clearJobSuccess(OsirisDreamFactoryAPI.Job.LOGIN);
            if (validateLoginFormInputs()) {
                JSONObject me = loginFormToMe();
                if (App.getInstance().osirisDreamAPI().login(me)) {
                    showProgress(true);
                }
                // the activity will be notified when the query is done by callback
            }
        } else if (action == Action.REGISTER) {
            // Registration is a two-step chain: create the user, then the contact info. Both flags
            // are cleared up front.
            App.getInstance().osirisDreamAPI().clearJobSuccess(OsirisDreamFactoryAPI.Job.CREATE_APP_USER);
            App.getInstance().osirisDreamAPI().clearJobSuccess(OsirisDreamFactoryAPI.Job.CREATE_MY_CONTACT_INFO);
            if (validateRegisterFormInputs()) {
                JSONObject me = registerFormToMe();
                if (App.getInstance().osirisDreamAPI().createAppUser(me)) {
                    showProgress(true);
                }
                // the activity will be notified when the query is done by callback
            }
        } else if (action == Action.EMAIL_PASSWORD_RESET) {
            // Only the email is validated here. The password field is not checked.
            if (validateLoginFormEmail()) {
                String email = loginEmailToEmail();
                if (App.getInstance().osirisDreamAPI().emailPasswordReset(email)) {
                    showProgress(true);
                }
                // email the user
                // the activity will be notified when the query is done by callback
            }
        } else {
            // The reset chain runs resetPassword and then getUsersAndUnits, so both success flags
            // are cleared.
            App.getInstance().osirisDreamAPI().clearJobSuccess(OsirisDreamFactoryAPI.Job.RESET_PASSWORD);
            App.getInstance().osirisDreamAPI().clearJobSuccess(OsirisDreamFactoryAPI.Job.GET_USERS_AND_UNITS);
            if (validatePasswordFormInputs()) {
                JSONObject me = passwordFormToMe();
                String resetCode = passwordResetCode.getText().toString();
                // As in the other branches, the spinner shows only when the request is accepted.
                if (App.getInstance().osirisDreamAPI().resetPassword(me, resetCode)) {
                    // the activity will be notified when the query is done by callback
                    showProgress(true);
                }
            }
        }
    }

    JSONObject loginFormToMe() {
        return copyInputsToMe(loginEmail, loginPassword);
    }

    JSONObject registerFormToMe() {
        return copyInputsToMe(registerEmail, registerPassword);
    }

    String loginEmailToEmail() {
        return MyStr.removeSpaces(loginEmail.getText().toString());
    }

    JSONObject passwordFormToMe() {
        return copyInputsToMe(passwordEmail, passwordPassword);
    }

    /**
     * Builds the request body from one form's email and password. The first and last name are
     * always taken from the register form, whichever form is passed. Spaces are stripped from the
     * email, and the password is sent with `secretPassword` appended.
     */
    JSONObject copyInputsToMe(TextInputEditText email, TextInputEditText password) {
        JSONObject me = new JSONObject();
        String newEmail = MyStr.removeSpaces(email.getText().toString());
        String newPassword = password.getText().toString();
        String newFirstName = registerFirstName.getText().toString();
        String newLastName = registerLastName.getText().toString();
        try {
            me.put("email", newEmail).put("password", newPassword + secretPassword).put("first_name", newFirstName).put("last_name", newLastName);
        } catch (Exception ex) {
        }
        return me;
    }

    boolean validateLoginFormInputs() {
        // Uses `&`, not `&&`, so both validators always run and every invalid field shows its
        // error at the same time.
        return validateEmailInput(loginEmail) & validatePasswordInput(loginPassword);
    }

    // this is called from the forgot password field so no need to evaluate the password
    boolean validateLoginFormEmail() {
        return validateEmailInput(loginEmail);
    }

    /**
     * Non-short-circuit `&` again: all four fields are checked and marked in one pass.
     */
    boolean validateRegisterFormInputs() {
        return validateEmailInput(registerEmail)
                & validateNewPasswordInput(registerPassword)
                & validateFirstNameInput()
                & validateLastNameInput();
    }

    boolean validatePasswordFormInputs() {
        return validateEmailInput(passwordEmail)
                & validateNewPasswordInput(passwordPassword)
                & validatePasswordResetCodeInput();
    }

    /**
     * The old error is cleared first, so a field that now passes shows no stale message. The
     * length check runs before the format check, so only the first failing rule is reported.
     */
    boolean validateEmailInput(TextInputEditText input) {
        input.setError(null);

        String email = input.getText().toString();

        if (!isEmailSizeValid(email)) {
            input.setError(getString(R.string.error_short_email));
            return false;
        }

        if (!isEmailValid(email)) {
            input.setError(getString(R.string.error_invalid_email));
            return false;
        }

        return true;
    }

    private boolean isEmailSizeValid(String email) {
        // Inclusive bounds. An email of exactly `App.EMAIL_MINIMUM_SIZE` or `App.EMAIL_ADR_SIZE`
        // characters passes.
        return email.length() >= App.EMAIL_MINIMUM_SIZE && email.length() <= App.EMAIL_ADR_SIZE;
    }

    private boolean isEmailValid(String email) {
        boolean result = false;
        try {
            // Requires an '@' and acceptance by `App.validDreamfactoryField`. If that check
            // throws, the email is treated as invalid.
            result = email.contains("@") && App.validDreamfactoryField(email);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Used for logging in with an existing password, which only has to pass
     * `App.validDreamfactoryField`. `validatePasswordLength` clears the old error before anything
     * else runs.
     */
    boolean validatePasswordInput(TextInputEditText input) {
        String password = input.getText().toString();

        if (!validatePasswordLength(input)) {
            return false;
        }

        if (!isPasswordValid(password)) {
            input.setError(getString(R.string.error_invalid_password));
            return false;
        }

        return true;
    }

    /**
     * Used for new passwords (register and reset), which must be alphanumeric. This is stricter
     * than the rule for login passwords.
     */
    boolean validateNewPasswordInput(TextInputEditText input) {
        String password = input.getText().toString();

        if (!validatePasswordLength(input)) {
            return false;
        }

        if (!isNewPasswordValid(password)) {
            input.setError(getString(R.string.error_non_alphanumeric_password));
            return false;
        }

        return true;
    }

    boolean validatePasswordLength(TextInputEditText input) {
        input.setError(null);

        String password = input.getText().toString();

        if (!isPasswordSizeValid(password)) {
            input.setError(getString(R.string.error_short_password));
            return false;
        }

        return true;
    }

    private boolean isPasswordSizeValid(String password) {
        // Inclusive range from `App.PASSWORD_MINIMUM_SIZE` to 20. For example, a 21-character
        // password is rejected with `error_short_password`.
        return password.length() >= App.PASSWORD_MINIMUM_SIZE && password.length() <= UI_APP_USER_PASSWORD_SIZE;
    }

    private boolean isPasswordValid(String password) {
        return App.validDreamfactoryField(password);
    }

    private boolean isNewPasswordValid(String password) {
        try {
            // If the alphanumeric check throws, the password is rejected rather than the exception
            // escaping.
            return MyStr.isAlphanumeric(password);
        } catch (Exception ex) {
            return false;
        }
    }

    boolean validateFirstNameInput() {
        return validateNameInput(registerFirstName);
    }

    boolean validateLastNameInput() {
        return validateNameInput(registerLastName);
    }

    /**
     * Same pattern as the email check: clear the error, check the length range, then check the
     * content with `App.validDreamfactoryField`.
     */
    boolean validateNameInput(TextInputEditText input) {
        input.setError(null);

        String name = input.getText().toString();

        if (!isNameSizeValid(name)) {
            input.setError(getString(R.string.error_length_name));
            return false;
        }

        if (!isNameValid(name)) {
            input.setError(getString(R.string.error_invalid_name));
            return false;
        }

        return true;
    }

    private boolean isNameSizeValid(String name) {
        return name.length() >= App.NAME_MINIMUM_SIZE && name.length() <= App.NAME_SIZE;
    }

    private boolean isNameValid(String name) {
        return App.validDreamfactoryField(name);
    }

    boolean validatePasswordResetCodeInput() {
        passwordResetCode.setError(null);

        String code = passwordResetCode.getText().toString();

        if (!isResetCodeSizeValid(code)) {
            passwordResetCode.setError(getString(R.string.error_length_reset_code));
            return false;
        }

        if (!isResetCodeValid(code)) {
            passwordResetCode.setError(getString(R.string.error_invalid_reset_code));
            return false;
        }

        return true;
    }

    private boolean isResetCodeSizeValid(String code) {
        // Inclusive bounds from `App.PASSWORD_RESET_CODE_MINIMUM_SIZE` to
        // `App.PASSWORD_RESET_CODE_MAXIMUM_SIZE`. The code is read without removing spaces.
        return code.length() >= App.PASSWORD_RESET_CODE_MINIMUM_SIZE && code.length() <= App.PASSWORD_RESET_CODE_MAXIMUM_SIZE;
    }

    private boolean isResetCodeValid(String code) {
        return App.validDreamfactoryField(code);
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        if (action == Action.LOGIN) {
            if (App.getInstance().osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.LOGIN)) {
                // Login finishes in one step. On success, getUsersAndUnits is started and the
                // redirect happens without waiting for that second job.
                App.getInstance().osirisDreamAPI().getUsersAndUnits();
                CommonUI.redirectToStatus(this, this);
            } else {
                displayLoginFormErrors();
                showProgress(false);
            }
        } else if (action == Action.REGISTER) {
            // Register chain. Callback 1 follows createAppUser and, if it succeeded, starts
            // createMyContactInfo. Callback 2 follows that job and, on success, redirects. Any
            // other combination, such as a failed first step, ends the chain.
            jobNum++;
            if (jobNum == 1 && App.getInstance().osirisDreamAPI().isCreateUserSuccessful()) {
                App.getInstance().osirisDreamAPI().createMyContactInfo();
            } else if (jobNum == 2 && App.getInstance().osirisDreamAPI().isCreateMyContactInfoSuccessful()) {
                App.getInstance().osirisDreamAPI().getUsersAndUnits();
                CommonUI.redirectToStatus(this, this);
            } else {
                // Failure hides the spinner and resets the counter, so the next submit starts
                // again at step 1.
                showProgress(false);
                jobNum = 0;
            }
        } else if (action == Action.EMAIL_PASSWORD_RESET) {
            // No result flag is checked for the reset email. The spinner is simply cleared when
            // the job ends.
            showProgress(false);
        } else {
            // Reset chain. Callback 1 follows resetPassword and starts getUsersAndUnits. Callback
            // 2 redirects only if that load succeeded. Otherwise the spinner is cleared and the
            // counter reset.
            jobNum++;
            if (jobNum == 1 && App.getInstance().osirisDreamAPI().isResetPasswordSuccessful()) {
                // now get the my user record
                App.getInstance().osirisDreamAPI().getUsersAndUnits();
            } else if (jobNum == 2 && App.getInstance().osirisDreamAPI().isGetUsersAndUnitsSuccessful()) {
                CommonUI.redirectToStatus(this, this);
            } else {
                showProgress(false);
                jobNum = 0;
            }
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // do nothing
    }
}
