/*
 * Hosts the board fragment that assigns contacts to units, under a strip holding Save and Back
 * buttons and a save spinner that takes the strip's place while an upload runs. onCreate binds the
 * views, hides the menu and adds the fragment, and the buttons and the API callback then drive it.
 * Save checks that all API downloads are done and asks the fragment to upload. When the API
 * reports the SET_UNIT_USER_LINKS job, success returns to settings and failure brings the buttons
 * back. A finished download makes the fragment rebuild its board.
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

public class ContactsUnitsActivity extends AppCompatActivity implements OsirisDreamFactoryAPI.JobDoneCallBack {
	
	static final String					TAG = "[Unit Contacts]";
	
	@BindView(R.id.titleCont)            TextView							mTitle;
	@BindView(R.id.contacts_menu)		 View								menu;
	@BindView(R.id.buttons)              LinearLayout						mSaveBackBtn;
	@BindView(R.id.save_btn)		     Button								mSaveBtn;
	@BindView(R.id.back_btn)		     Button								mBackBtn;
	@BindView(R.id.save_progress)        ProgressBar						mSaveProgress;
	
	public TextView getTitleText() { return mTitle; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		ButterKnife.bind(this);
		CommonUI.disableDownloads = true;
		
		// Set the title font.
		CommonUI.setTextViewFontToPlay(this, R.id.titleCont);
		
		menu.setVisibility(View.GONE);
		
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the existing one in R.id.container, and a replace here would throw away
		// its state.
		if (savedInstanceState == null) {
			showFragment(ContactsUnitsFragment.newInstance());
		}
		
		setupSaveCancelButtons();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUI.onResume(this, this, this);
		// Hides any spinner left from an earlier save, so the Save and Back buttons are visible
		// whenever the screen resumes.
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
	
	// *******************************************************************************************************************************
	// *************** Buttons
	

	// Upload of unit-links is done in fragment, since it knows which section is unit and which is contacts.
	@OnClick(R.id.save_btn)
	void save() {
		try {
			// Saving is refused until the API reports every download finished, so an upload is
			// never built from a partly loaded board.
			if(App.getInstance().osirisDreamAPI().getAllDownloadsDone() == false) {
				Toast.makeText(this, getString(R.string.dream_job_failed), Toast.LENGTH_SHORT).show();
				return;
			}
			// The container is assumed to hold a ContactsFragment, and uploadContacts returns true
			// only when a request was issued, so the spinner appears only then; any exception here
			// leaves the screen unchanged.
			if(((ContactsFragment)getSupportFragmentManager().findFragmentById(R.id.container)).uploadContacts()) {
				showProgressSpinner(true);
			}
		}
		catch (Exception e) {
		}
	}

	@OnClick(R.id.back_btn)
	void cancel() {
		// Back leaves for settings without uploading, so edits not yet saved are dropped.
		CommonUI.redirectToSettings(this, this);
	}

	void setupSaveCancelButtons() {
		mSaveProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green),
				PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Cross-fades the button strip and the spinner, for example show=true fades the strip to alpha
	 * 0 and the spinner to 1; visibility is set both before the animation and when it ends, so the
	 * final state holds even if another fade overlapped.
	 */
	void showProgressSpinner(final boolean show) {
		// Animate save progress spinner
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		mSaveBackBtn.setVisibility(show ? View.GONE : View.VISIBLE);
		mSaveBackBtn.animate().setDuration(shortAnimTime)
				.alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				mSaveBackBtn.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		mSaveProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		mSaveProgress.animate().setDuration(shortAnimTime)
				.alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				mSaveProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	// *******************************************************************************************************************************
	// ************* Fragment Activity Functions
	
	void showFragment(Fragment fragment) {
		// The commit is asynchronous, so findFragmentById(R.id.container) sees the new fragment
		// only after the transaction runs.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, fragment, "fragment")
				.commit();
	}
	
	// *******************************************************************************************************************************
	// ************* Dream Factory Functions
	
	// This is run after all the HTTP Requests were done.
	@Override
	public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
		// Default handling runs first for every job; only the unit-user-link upload adds behaviour
		// of its own below.
		App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
		if(job == OsirisDreamFactoryAPI.Job.SET_UNIT_USER_LINKS) {
			// If the upload succeeded, return to settings.
			if(App.getInstance().osirisDreamAPI().getJobSuccess(job)) {
				CommonUI.redirectToSettings(this, this);
			}
			else {
				// On failure the spinner is hidden so the user can press Save again.
				showProgressSpinner(false);
			}
		}
	}
	
	@Override
	public void refreshScreenOnDreamDownload() {
		((ContactsFragment)getSupportFragmentManager().findFragmentById(R.id.container)).getContacts();
	}
	
}
