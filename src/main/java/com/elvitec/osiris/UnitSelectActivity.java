/*
 * Hosts the screen for choosing a different current unit, loading the unit-selection board
 * fragment into the container and hiding the units menu row. The unit current at resume time is
 * remembered, and on Done its unit_id is compared with the app's current unit; when they differ,
 * cached sensor data and config are cleared and a unit status request is issued before returning
 * to settings. Job completions from the server API go to the shared default handler, and a
 * downloaded job list refreshes the hosted fragment's units.
 */
package com.elvitec.osiris;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.json.JSONObject;

public class UnitSelectActivity extends AppCompatActivity
                                implements OsirisDreamFactoryAPI.JobDoneCallBack {

    static final String                 TAG = "[Units]";

    @BindView(R.id.title)               TextView titleText;
                        public TextView getTitleText()  {return titleText;}
    @BindView(R.id.done_btn)            Button      doneButton;

    @BindView(R.id.units_menu)          TableRow    unitsMenu;

    JSONObject                          mOldUnitSelected;

    // XXX Do we need these ???
    int screenWidth, screenHeight;
    int textHeight;
    int layoutWidth, layoutHeight;
    int params;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units);
        ButterKnife.bind(this);

        CommonUI.disableDownloads = true;

        // Setup the font on the title bar
        CommonUI.setTextViewFontToPlay(this, R.id.title);

        unitsMenu.setVisibility(View.GONE);
        // A saved state means the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            showFragment(UnitSelectFragment.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
        // Snapshot taken on every resume, so Done compares against the unit current when the
        // screen became visible, not when it was created.
        mOldUnitSelected = App.getInstance().getCurrentUnit();
    }

    @Override
    public void onBackPressed() {
        CommonUI.disableDownloads = true;  // No downloads
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Garbage collection
        App.getInstance().globalGarbageCollection();
    }

    void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
								   .replace(R.id.container, fragment, "fragment")
								   .commit();
	}

    @OnClick(R.id.done_btn)
    void done() {
        try {
            // Any exception, such as no current unit or a missing unit_id, skips the reset
            // silently, but the redirect below still runs.
            if (mOldUnitSelected == null || mOldUnitSelected.getInt("unit_id") != App.getInstance().getCurrentUnit().getInt("unit_id")) {
                App.getInstance().clearSensorData();
                App.getInstance().clearConfig();
                App.getInstance().osirisDreamAPI().getUnitStatus();
            }
        } catch(Exception e) {}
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
