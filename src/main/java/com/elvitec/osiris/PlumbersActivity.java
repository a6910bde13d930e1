/*
 * Hosts PlumbersFragment in its container, plus a done button that leaves for the alarm or
 * settings screen depending on CommonUI.fromAlarm. It sets the shared CommonUI.disableDownloads
 * flag on create and on back press. It also receives completion callbacks for
 * OsirisDreamFactoryAPI jobs, hands them to the default handler, and asks the fragment to reload
 * its list when a download arrives.
 */
package com.elvitec.osiris;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class PlumbersActivity extends AppCompatActivity
        implements OsirisDreamFactoryAPI.JobDoneCallBack {

    static final String TAG = "[Plumbers]";

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.done_btn)
    Button backButton;

    public TextView getTitleText() {
        return mTitle;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumbers);
        ButterKnife.bind(this);
        CommonUI.disableDownloads = true;
        CommonUI.setTextViewFontToPlay(this, R.id.title);
        // Only on a fresh start, so a fragment restored after recreation is kept rather than
        // replaced by a new one.
        if (savedInstanceState == null) {
            showFragment(PlumbersFragment.newInstance());
        }
        Toast.makeText(this, getString(R.string.plumbers_disclaimer),
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
    }

    @Override
    public void onBackPressed() {
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when moving to another screen, not only when the activity
        // finishes.
        App.getInstance().globalGarbageCollection();
    }

    void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "fragment")
                .commit();
    }

    @OnClick(R.id.done_btn)
    void done() {
        // The fromAlarm flag is shared state in CommonUI, so the destination depends on how this
        // screen was reached.
        if (CommonUI.fromAlarm) {
            CommonUI.redirectToAlarm(this, this);
        } else {
            CommonUI.redirectToSettings(this, this);
        }
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // Requires a PlumbersFragment in the container, which onCreate ensures on a fresh start
        // and the fragment manager restores after recreation.
        PlumbersFragment plumbersFrag =
                (PlumbersFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        plumbersFrag.getPlumbers();
    }
}
