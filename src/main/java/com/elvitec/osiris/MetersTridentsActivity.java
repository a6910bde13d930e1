/*
 * Screen that hosts TridentsFragment and saves its meter-trident links. The activity owns the
 * Save/Back buttons and a progress spinner that replaces them while an upload is pending. save
 * first checks that all downloads are done, then asks the fragment to upload. dreamJobDoneCallback
 * handles the SET_METER_TRIDENT_LINKS result: success returns to settings and failure restores the
 * buttons. The fragment is looked up by the container id each time, so it must be the one placed
 * by showFragment.
 */
package com.elvitec.osiris;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class MetersTridentsActivity extends AppCompatActivity implements OsirisDreamFactoryAPI.JobDoneCallBack {

    final static String TAG = "[Unit Tridents]";

    @BindView(R.id.titleCont) TextView title;
    public TextView getTitleText() { return title; }

    // Save/Back buttons
    @BindView(R.id.buttons) LinearLayout saveBackButtons;
    @BindView(R.id.save_btn) Button saveButton;
    @BindView(R.id.back_btn) Button backButton;
    @BindView(R.id.save_progress) ProgressBar saveProgress;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meters_tridents);

        ButterKnife.bind(this);

        CommonUI.onCreate();

        setupTitle();

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            showFragment(TridentsFragment.newInstance()); // show the tridents fragment
        }

        setupSaveProgressSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
        // Resuming always hides the spinner, so the buttons are usable again after returning to
        // this screen.
        showProgressSpinner(false);
    }

    @Override
    public void onBackPressed() {
        CommonUI.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    void setupTitle() {
        CommonUI.setTextViewFontToPlay(this, R.id.titleCont);
    }

    @Override
    public void refreshScreenOnDreamDownload() {

        final TridentsFragment f = (TridentsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Refreshing hands the reload to the fragment. The cast assumes the container holds a
        // TridentsFragment.
        f.getMetersAndTridents();
    }

    @OnClick(R.id.save_btn)
    void save() {
        // Saving is refused while downloads are incomplete, because there is nothing yet to
        // modify.
        if (noDownloadToModify()) {
            Toast.makeText(MetersTridentsActivity.this, getString(R.string.dream_job_failed),
                    Toast.LENGTH_SHORT).show();
        } else {
            uploadUnitTridentAssignments();
        }
    }

    @OnClick(R.id.back_btn)
    void cancel() {
        CommonUI.redirectToSettings(this, this);
    }

    void setupSaveProgressSpinner() {
        saveProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
    }


    boolean noDownloadToModify() {
        return !App.getInstance().osirisDreamAPI().getAllDownloadsDone();
    }

    void uploadUnitTridentAssignments() {
        try {
            final TridentsFragment f = (TridentsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            // The spinner appears only when the fragment reports that an upload was started. An
            // exception here leaves the screen as it was.
            if (f.uploadTridents()) {
                showProgressSpinner(true);
            }
        } catch (Exception e) { }
    }

    void showProgressSpinner(boolean show) {
        CommonUI.showProgressSpinner(this, saveBackButtons, saveProgress, show);
    }

    void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "fragment")
                .commit();
    }

    @Override
    public void dreamJobDoneCallback(final OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this,this, job);
        // Other jobs get only the default handling above.
        if (job == OsirisDreamFactoryAPI.Job.SET_METER_TRIDENT_LINKS) {
            if (App.getInstance().osirisDreamAPI().getJobSuccess(job)) {
                CommonUI.redirectToSettings(this, this);
            } else {
                showProgressSpinner(false);
            }
        }
    }

}
