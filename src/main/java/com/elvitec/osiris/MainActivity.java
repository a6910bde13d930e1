/*
 * Entry screen that decides where the user goes at startup. When getNvmUserData returns true it
 * logs in; otherwise it sends the user to the login screen. Login results arrive through
 * dreamJobDoneCallback. On success it loads users and units and opens the status screen. On
 * failure it retries a limited number of times before falling back to login, and mLoginAttempts
 * holds that retry budget across callbacks.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

public class MainActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack {

    final static String TAG = "[Main]";

    /**
     * Zero means the retry budget hasn't been computed yet; it is set on the first failed login.
     */
    int mLoginAttempts = 0;

    boolean alarm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only run when this activity is the root of its task
        if (!isTaskRoot()) {
            finish();
            // Returning right after finish keeps the layout and login from being set up on an
            // activity that is closing.
            return;
        }
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        CommonUI.disableDownloads = true;
        CommonUI.setTextViewFontToPlay(this, R.id.title);
        CommonUI.setTextViewFontToPlay(this, R.id.subtitle);

        if (App.getInstance().getNvmUserData(this, this)) {
            App.getInstance().osirisDreamAPI().login(null);
        } else {
            CommonUI.redirectToLogin(this, this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
    }

    @Override
    public void onBackPressed() {
        // disable back button on this screen
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    public void dreamJobDoneCallback(final OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this,this, job);
        if (App.getInstance().osirisDreamAPI().loginDone()) {
            App.getInstance().osirisDreamAPI().getUsersAndUnits();
            CommonUI.redirectToStatus(this, this);
        } else {
            if (mLoginAttempts == 0) {
                int maxTries = App.getInstance().osirisDreamAPI().getMaxTries();
                int numServersInQueue = App.getInstance().osirisDreamAPI().numServersInQueue();
                // Example: maxTries 5 with 3 queued servers gives ceil(3*3/5) = ceil(1.8) = 2. The
                // decrement below then allows one retry, and the next failure redirects to login.
                mLoginAttempts = (int) Math.ceil((double) (maxTries - 2) * numServersInQueue / maxTries);
            }
            if (--mLoginAttempts > 0) {
                App.getInstance().osirisDreamAPI().login(null);
            } else {
                CommonUI.redirectToLogin(this,this);
            }
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {

    }
}
