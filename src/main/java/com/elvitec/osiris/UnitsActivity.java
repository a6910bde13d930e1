/*
 * Hosts the units settings screen, which loads one of two fragments into a shared container: the
 * unit-renaming view on first creation or when its button is pressed, and the preferred-unit view
 * from the other button. Each button press replaces the container's current fragment. Done returns
 * to settings, job completions from the server API go to the shared default handler, and a
 * downloaded job list makes the hosted units fragment reload its units.
 */
package com.elvitec.osiris;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class UnitsActivity extends AppCompatActivity
                           implements OsirisDreamFactoryAPI.JobDoneCallBack {

    static final String TAG = "[Units]";
    @BindView(R.id.title)           TextView mTitle;
    public TextView getTitleText()  {return mTitle;}

    @BindView(R.id.name_units)      Button mNameUnitsBtn;
    public Button getNameUnitsBtn() {return mNameUnitsBtn;}

    @BindView(R.id.preferred_unit)  Button mPrefUnitBtn;
    public Button getPrefUnitBtn()  {return mPrefUnitBtn;}

    @BindView(R.id.done_btn)        Button doneBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_units);
        ButterKnife.bind(this);

        CommonUI.disableDownloads = true;

        // Setup the font on the title bar
        CommonUI.setTextViewFontToPlay(this, R.id.title);

		// When state is restored, the fragment manager brings back whichever fragment was shown,
		// so the renaming view is not forced back in.
		if (savedInstanceState == null) {
            showFragment(UnitNamesFragment.newInstance());
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
    }

    @Override
    public void onBackPressed() {
        // Downloads are turned off again before leaving, matching what onCreate set.
        CommonUI.disableDownloads = true;  // No downloads
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Garbage collection
        App.getInstance().globalGarbageCollection();
    }

    @OnClick(R.id.name_units)
    void showRenameUnits() {
        showFragment(UnitNamesFragment.newInstance());
    }

    @OnClick(R.id.preferred_unit)
    void showPreferredUnit() {
        showFragment(UnitPreferredFragment.newInstance());
    }

    void showFragment(Fragment fragment) {
		// Replace drops the previous fragment, so only one units view is ever in the container,
		// found by this container id.
		getSupportFragmentManager().beginTransaction()
								   .replace(R.id.container, fragment, "fragment")
								   .commit();
	}

	@OnClick(R.id.done_btn)
	void done() {
        CommonUI.redirectToSettings(this, this);
	}


    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
	}

    // Refresh Screen On Joblist Download
	public void refreshScreenOnDreamDownload()  {
		((UnitsFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getUnits();
	}
}
