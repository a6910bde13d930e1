/*
 * Lets the user enter an email and password and submits them through the shared
 * OsirisDreamFactoryAPI as two chained jobs. save validates both fields, logs out, clears both job
 * success flags and queues account creation. The API reports each finished job to
 * dreamJobDoneCallback, which counts calls in jobNum: after the first it runs the link step, and
 * after the second it returns to settings. While jobs run, showProgressSpinner swaps the
 * save/cancel buttons for a progress view. jobNum is reset on resume, on save and on any failure.
 */
package com.elvitec.osiris;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.json.JSONObject;

public class SetupUserServerActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack {
    static final String ACTIVITY_STR = "[Setup User Server]";
    private static final int UI_PASSWORD_SIZE = 20;
    /**
     * Counts job callbacks since the last save: 1 means creation reported, 2 means linking
     * reported.
     */
    int jobNum = 0;
    @BindView(R.id.cancel_btn)  Button cancelButton;
    @BindView(R.id.prompt_email)  EditText emailPrompt;
    @BindView(R.id.prompt_password)  EditText passwordPrompt;
    @BindView(R.id.save_cancel_btn) View saveCancelButtons;
    @BindView(R.id.save_progress) View progressView;
    @BindView(R.id.save_btn)  Button saveButton;
    @BindView(R.id.title)  TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_user_server);
        ButterKnife.bind(this);
        CommonUI.disableDownloads = true;
        setupUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
        apiToUi();
        showProgressSpinner(false);
        // Any callback arriving after a resume starts counting from zero again.
        jobNum = 0;
    }

    @Override
    public void onBackPressed() {
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.d("On Stop");
        // Leaving the screen logs out of the API.
        App.getInstance().osirisDreamAPI().logout();
        App.getInstance().globalGarbageCollection();
    }

    void setupUi() {
        title.setText(getString(R.string.setup_server_title));
        CommonUI.setTextViewFontToPlay(this, R.id.title);
    }

    void apiToUi() {
        try {
            JSONObject info = App.getInstance().mMyContactInfo;
        } catch (Exception e) {
        }
    }

    boolean verifyUiFields() {
        boolean verified = true;
        // Uses &= rather than && so the password check still runs when the email check fails, and
        // both fields can show errors at once.
        verified &= verifyEmailField();
        verified &= verifyPasswordField();
        return verified;
    }

    boolean verifyEmailField() {
        try {
            String email = emailPrompt.getText().toString();
            // Length must lie in the inclusive range from App.API_EMAIL_MINIMUM_SIZE to
            // App.API_EMAIL_MAXIMUM_SIZE before the content check runs.
            if (email.length() >= App.API_EMAIL_MINIMUM_SIZE && email.length() <= App.API_EMAIL_MAXIMUM_SIZE) {
                return verifyUiField(emailPrompt);
            } else {
                emailPrompt.setError(getString(R.string.error_long_email));
            }
        } catch (Exception e) {}
        return false;
    }

    boolean verifyPasswordField() {
        try {
            String password = passwordPrompt.getText().toString();
            // Accepts password lengths from App.PASSWORD_MINIMUM_SIZE up to 20 inclusive. For
            // example, a 21-character password sets the error and returns false.
            if (password.length() >= App.PASSWORD_MINIMUM_SIZE && password.length() <= UI_PASSWORD_SIZE) {
                return verifyUiField(passwordPrompt);
            } else {
                passwordPrompt.setError(getString(R.string.error_short_password));
            }
        } catch (Exception e) {}
        return false;
    }

    boolean verifyUiField(TextView field) {
        try {
            final boolean validField = App.validDreamfactoryField(field.getText().toString());
            if (!validField) {
                field.setError(getString(R.string.error_invalid_dreamfactory_field));
                return false;
            }
        } catch (Exception e) {}
        return true;
    }

    JSONObject uiToApi() {
        try {
            // put returns the same JSONObject, so the chain yields one object holding both keys.
            // The method returns null only if building it throws.
            return new JSONObject()
                    .put("api_email", emailPrompt.getText().toString())
                    .put("api_password", passwordPrompt.getText().toString());
        } catch (Exception e) {}
        return null;
    }

    @OnClick(R.id.save_btn)
    void save() {
        // Refuses to save, with a toast, while the API reports that downloads are not all done.
        if (App.getInstance().osirisDreamAPI().getAllDownloadsDone() == false) {
            Toast.makeText(this, getString(R.string.dream_job_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!verifyUiFields()) {
            return;
        }
        // Clearing both success flags before queuing makes the checks in dreamJobDoneCallback
        // reflect this attempt, not an earlier one.
        App.getInstance().osirisDreamAPI().logout();
        //reset pipe line
        App.getInstance().osirisDreamAPI().clearJobSuccess(OsirisDreamFactoryAPI.Job.CREATE_API_USER);
        App.getInstance().osirisDreamAPI().clearJobSuccess(OsirisDreamFactoryAPI.Job.LINK_API_USER_TO_APP_USER);
        jobNum = 0;
        JSONObject apiInfo = uiToApi();
        boolean jobsQueued = App.getInstance().osirisDreamAPI().createApiUser(apiInfo);

        // The spinner appears only when createApiUser reports queued jobs; otherwise the buttons
        // stay visible.
        if (jobsQueued) showProgressSpinner(true);
    }

    @OnClick(R.id.cancel_btn)
    void cancel() {
        CommonUI.redirectToSettings(this, this);
    }

    /**
     * Shows the progress UI and hides the save/cancel buttons, or the reverse.
     */
    void showProgressSpinner(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set both now and when the fade ends, so the final state is GONE or VISIBLE
        // regardless of alpha.
        saveCancelButtons.setVisibility(show ? View.GONE : View.VISIBLE);
        saveCancelButtons.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                saveCancelButtons.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    void setPromptError(EditText prompt, @StringRes int id) {
        prompt.setError(getString(id));
        // Moves focus to the prompt so the user lands on the field that failed.
        prompt.requestFocus();
    }

    void clrPromptError(EditText prompt) {
        // Passing null removes the error mark from the prompt.
        prompt.setError(null);
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // The default handler runs for every job. The increment follows it, so the first callback
        // after save sees jobNum equal to 1.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
        jobNum++;
        // Example: creation succeeds, jobNum becomes 1 and linking is queued. Linking then
        // succeeds, jobNum becomes 2 and the screen returns to settings. A failure at either step,
        // or any further callback, hides the spinner and resets the count.
        if ((jobNum == 1) && App.getInstance().osirisDreamAPI().isCreateApiUserSuccessful()) {
            App.getInstance().osirisDreamAPI().linkApiUserToAppUser();
        } else if ((jobNum == 2) && App.getInstance().osirisDreamAPI().isLinkApiUserToAppUserSuccessful()) {
            CommonUI.redirectToSettings(this, this);
        } else {
            // We had an error of some kind, clear spinner
            showProgressSpinner(false);
            jobNum = 0;
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        apiToUi();
    }
}
