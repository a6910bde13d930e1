/*
 * Registers a unit from a typed serial number and an eight-character PIN, then waits for the
 * shared OsirisDreamFactoryAPI to report back through dreamJobDoneCallback. save() checks both
 * prompts, starts the registration job and swaps the send/cancel buttons for a spinner. When
 * REGISTER_UNIT succeeds, the serial becomes the current unit and a users-and-units download
 * starts; mJobNum tracks that this second stage is running. A later download job that finishes
 * with sensor data done for that same unit sends the user to settings. Any failure brings the
 * buttons back.
 */
package com.elvitec.osiris;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class RegisterUnitActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack {
    static final String TAG = "[Register Unit]";
    /**
     * Serial from the last save(), kept so the callback can make it the current unit and later
     * check that the current unit is still this one; -1 when the text did not parse.
     */
    private int mUploadSN;
    /**
     * 0 while idle or waiting on registration, 1 once the users-and-units download has started;
     * download-job callbacks are acted on only at 1.
     */
    private int mJobNum = 0;

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.serial_num_prompt)
    EditText mSerialNumPrompt;

    @BindView(R.id.pin_prompt)
    EditText mPinPrompt;

    @BindView(R.id.save_btn)
    View mSendBtn;

    @BindView(R.id.cancel_btn)
    View mCancelBtn;

    @BindView(R.id.save_progress)
    ProgressBar progressBar;

    @BindView(R.id.save_cancel_btn)
    View mSendCancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_unit);
        ButterKnife.bind(this);
        // The shared CommonUI flag is set here and again in onBackPressed; nothing in this class
        // clears it.
        CommonUI.disableDownloads = true;
        mTitle.setText(getString(R.string.register_unit_title));
        CommonUI.setTextViewFontToPlay(this, R.id.title);
        // Each button is a compound view whose label is its alpha_btn_txt child, so the text and
        // colour go on that child rather than on the button view.
        TextView txtView = (TextView)mSendBtn.findViewById(R.id.alpha_btn_txt);
        txtView.setText(getString(R.string.action_send));
        txtView = (TextView)mCancelBtn.findViewById(R.id.alpha_btn_txt);
        txtView.setTextColor(ContextCompat.getColor(this, R.color.orange));
        txtView.setText(getString(R.string.action_cancel));

        // SRC_IN tints only the drawn pixels of the indeterminate spinner teal.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.teal), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        CommonUI.onResume(this, this, this);
        // Returning to the screen hides any spinner and drops job tracking, so download callbacks
        // are ignored until a new registration succeeds.
        showProgressSpinner(false);
        mJobNum = 0;
    }

    @Override
    public void onBackPressed() {
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    @OnClick(R.id.save_btn)
    void save() {
        int serialNum = -1;
        try {
            String serialNumStr = mSerialNumPrompt.getText().toString();
            // Parsing comes before the length check: "12" parses but fails the under-3 check,
            // while "abc" throws and lands in the catch; both mark the serial prompt.
            serialNum = Integer.parseInt(serialNumStr);
            if (MyStr.utf8Length(serialNumStr) < 3) {
                setPromptError(mSerialNumPrompt, R.string.error_invalid_field);
            } else {
                clrPromptError(mSerialNumPrompt);
            }
        } catch (Exception e) {
            setPromptError(mSerialNumPrompt, R.string.error_invalid_field);
        }
        String pinStr = mPinPrompt.getText().toString();
        // The PIN must have a UTF-8 length of exactly 8 and pass App.validAzHomeField; "1234567"
        // fails on length alone.
        if (MyStr.utf8Length(pinStr) != 8 || !App.validAzHomeField(pinStr)) {
            setPromptError(mPinPrompt, R.string.error_invalid_field);
        } else {
            clrPromptError(mPinPrompt);
        }

        // registerUnit is called only when both prompts passed their checks; the spinner appears
        // only when it returns true.
        if (mSerialNumPrompt.getError() != null || mPinPrompt.getError() != null) return;
        mUploadSN = serialNum;
        if (App.getInstance().osirisDreamAPI().registerUnit(serialNum, pinStr)) {
            showProgressSpinner(true);
        }
    }

    @OnClick(R.id.cancel_btn)
    @SuppressWarnings("unused")
    void cancel() {
        CommonUI.redirectToSettings(this, this);
    }

    /**
     * Visibility is set at once and again when the fade ends, so each view finishes in the right
     * state even after its alpha animation; show=true hides the buttons and fades the bar in to
     * alpha 1.
     */
    void showProgressSpinner(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mSendCancelBtn.setVisibility(show ? View.GONE : View.VISIBLE);
        mSendCancelBtn.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
           @Override
           public void onAnimationEnd(Animator animation) {
                    mSendCancelBtn.setVisibility(show ? View.GONE : View.VISIBLE);
                }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Focus moves to the marked prompt, so when both fail the PIN prompt, marked last, keeps
     * focus.
     */
    void setPromptError(EditText prompt, @StringRes int errorId) {
        prompt.setError(getString(errorId));
        prompt.requestFocus();
    }

    void clrPromptError(EditText prompt) {
        prompt.setError(null);
    }

    /*
     * OsirisDreamFactoryAPI.JobDoneCallBack interface
     */
    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Default job handling runs for every job before this screen's own logic.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
        if (job == OsirisDreamFactoryAPI.Job.REGISTER_UNIT) {
            if (App.getInstance().osirisDreamAPI().getJobSuccess(job)) {
                App.getInstance().setCurrentUnitId(mUploadSN);
                if (App.getInstance().osirisDreamAPI().getUsersAndUnits()) {
                    // Set only if the download actually started; otherwise later download
                    // callbacks stay ignored, so the buttons come back now.
                    mJobNum = 1;
                } else {
                    showProgressSpinner(false);
                }
            } else {
                setPromptError(mSerialNumPrompt, R.string.error_incorrect_field);
                setPromptError(mPinPrompt, R.string.error_incorrect_field);
                showProgressSpinner(false);
            }
        } else if (mJobNum == 1 && App.getInstance().osirisDreamAPI().isDownloadJob(job)) {
            // Redirects only if sensor data is done and the current unit still equals mUploadSN;
            // otherwise the buttons return and mJobNum goes back to 0.
            if (App.getInstance().osirisDreamAPI().getSensorDataDone() && mUploadSN == App.getInstance().getCurrentUnitId()) {
                CommonUI.redirectToSettings(this, this);
            } else {
                showProgressSpinner(false);
                mJobNum = 0;
            }
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {

    }
}
