/*
 * Hosts a screen that swaps a suggested-contacts or actual-contacts fragment into R.id.container
 * and saves the shown fragment's contacts. save asks the current ContactsFragment to upload, then
 * replaces the save/back buttons with a progress spinner. When the dream API reports a finished
 * job, dreamJobDoneCallback hides the spinner if that job is one of the fragment's upload jobs.
 * refreshScreenOnDreamDownload has the fragment reload after a download, and every path that reads
 * the container assumes it holds a ContactsFragment.
 */
package com.elvitec.osiris;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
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

import java.util.Arrays;

public class ContactsActivity  extends AppCompatActivity implements OsirisDreamFactoryAPI.JobDoneCallBack {

    static final String TAG = "[Contacts]";

    @BindView(R.id.titleCont)
    TextView mTitle;
    @BindView(R.id.suggested_contacts)
    Button mSuggestedContactsBtn;
    @BindView(R.id.actual_contacts)
    Button mActualContactsBtn;
    @BindView(R.id.buttons)
    LinearLayout mSaveBackBtn;
    @BindView(R.id.save_btn)
    Button mSaveBtn;
    @BindView(R.id.back_btn)
    Button mBackBtn;
    @BindView(R.id.save_progress)
    ProgressBar mSaveProgress;

    public TextView getTitleText() {
        return mTitle;
    }

    public Button getSuggestedContactsBtn() {
        return mSuggestedContactsBtn;
    }

    public Button getActualContactsBtn() {
        return mActualContactsBtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ButterKnife.bind(this);

        CommonUI.disableDownloads = true;
        CommonUI.setTextViewFontToPlay(this, R.id.titleCont);

        //show suggested contacts first
        if (savedInstanceState == null) {
            showFragment(ContactsSuggestedFragment.newInstance());
        }

        setupSaveCancelButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
        // Reset on every resume so that returning to the screen never leaves a spinner from an
        // earlier save on display.
        showProgressSpinner(false);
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

    @OnClick(R.id.suggested_contacts)
    void showSuggestedContacts() {
        showFragment(ContactsSuggestedFragment.newInstance());
    }

    @OnClick(R.id.actual_contacts)
    void showActualContacts() {
        showFragment(ContactsActualFragment.newInstance());
    }

    // Upload contacts to server and then download from server i.e. dream job is started.
    @OnClick(R.id.save_btn)
    void save() {

        try {
            // Refuses to start an upload while earlier downloads are still outstanding, and shows
            // the dream_job_failed toast instead.
            if (App.getInstance().osirisDreamAPI().getAllDownloadsDone() == false) {
                Toast.makeText(this, getString(R.string.dream_job_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            // The cast assumes the container holds a ContactsFragment; a ClassCastException or a
            // null fragment is caught below, so the click then does nothing.
            ContactsFragment fragment = (ContactsFragment)getSupportFragmentManager().findFragmentById(R.id.container);
            // The spinner appears only when the fragment reports that an upload started; a false
            // return leaves the buttons in place.
            if (fragment.uploadContacts()) {
                showProgressSpinner(true);
            }
        } catch (Exception e) {
            ;
        }
    }

    @OnClick(R.id.back_btn)
    void back() {
        CommonUI.redirectToSettings(this, this);
    }

    void setupSaveCancelButtons() {
        // SRC_IN keeps the indeterminate drawable's shape and paints it in the green colour
        // resource.
        mSaveProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
    }

    void showProgressSpinner(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // show=true hides the button row and reveals the progress bar, and show=false does the
        // reverse; visibility is set at once and set again when each fade ends, which also fires
        // on cancellation.
        mSaveBackBtn.setVisibility(show ? View.GONE : View.VISIBLE);
        mSaveBackBtn.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSaveBackBtn.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mSaveProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mSaveProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSaveProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    void showFragment(Fragment fragment){
        // replace removes whatever fragment is in the container, so only one list is shown at a
        // time; later lookups go by container id, not by the "fragment" tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment , "fragment").commit();
    }

    // Called when a dream job is done.
    // If the job is one of the fragment's upload jobs, hide the spinner.
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // The shared default handling runs first, for every finished job.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);

        ContactsFragment fragment = (ContactsFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        // uploadJob yields an array, and asList lets contains match the finished job against any
        // of its entries.
        if (Arrays.asList(fragment.uploadJob()).contains(job)) {
            //upload/download job done, remove spinner
            showProgressSpinner(false);
            return;
        }
    }


    public void refreshScreenOnDreamDownload() {
        // Delegates to the current fragment so it reloads the contacts it displays.
        ContactsFragment fragment = (ContactsFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.getContacts();
    }
}
