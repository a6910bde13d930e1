/*
 * Lets the user pick a mute length in minutes, hours or days, and shows in a two-slice pie chart
 * how much of the unit's current mute has passed and how much is left. snapshotMute copies the
 * mute length and elapsed seconds from App into mMuteSec and mMuteSecAgo. drawMuteTimeLeftChart
 * and setMuteTimeTxt read those fields, so onResume and refreshScreenOnDreamDownload take the
 * snapshot first. While the activity is visible, a CountDownTimer repeats the snapshot and redraw
 * every six seconds. The mute button converts the entry to minutes and passes it to the API, and a
 * progress view stays up until the SET_MUTE job calls back.
 */
package com.elvitec.osiris;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This Activity allows the User to Mute this unit for a specific time.
 *
 * The Mute Time is Uploaded through the Dream API.
 */
public class MuteActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack  {
    static final String TAG = "[Mute]";

    /**
     * Both values are in seconds and change only in snapshotMute. The elapsed value can grow past
     * the total; drawMuteTimeLeftChart caps it.
     */
    int mMuteSecAgo;        // Seconds since Muted.
    int mMuteSec;           // Seconds to be Muted.

    // Periodic Pie Chart Updates
    static final int UPDATE_CHART_SEC = 604800;     // Chart Update Timer Duration (1 Week)
    /**
     * Non-null only between startChartTimer and the next stopChartTimer. onStop cancels it, so no
     * redraws run while the activity is hidden.
     */
    CountDownTimer mChartTimer;

    static final String[] timeUnits = {"Minutes", "Hours", "Days"};     // Supported Mute Time Units.
    /**
     * mLastMuteTimeUnit holds the unit the text field is currently written in, which
     * updateMuteTimeTxtOnNewUnit needs to know what to convert from. Both start as Minutes to
     * match the spinner's first entry.
     */
    String mMuteTimeUnit = timeUnits[0];        // Mute Time Unit Selected by User.
    String mLastMuteTimeUnit = timeUnits[0];    // Last Mute Time Unit Selected by User.
    static final int MAX_MUTE_MINUTES = 60 * 24 * 14;   // Max Mute time is Two Weeks
    static final int MAX_MUTE_HOURS = 24 * 14;          // Max Mute time is Two Weeks
    static final int MAX_MUTE_DAYS = 14;                // Max Mute time is Two Weeks

    @BindView(R.id.pie) PieChart chart;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.mute_time_txt) EditText muteTxt;

    /**
     * Labels follow entry order: index 0 is the elapsed slice and index 1 the remaining slice.
     */
    ArrayList<String> mXLabels;

    @BindView(R.id.mute_unit_spinner) Spinner unitSpin;

    @BindView(R.id.send_mute_btn) Button mMuteBtn;
    @BindView(R.id.upload_progress) View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mute);            // Layout Res
        // Binding has to happen before the setup calls below, because they use chart, unitSpin and
        // the text field.
        ButterKnife.bind(this);     // View Binding

        CommonUI.disableDownloads = true;

        CommonUI.setTextViewFontToPlay(this, R.id.title);        // Title Fonts
        mTitle.setText(getString(R.string.mute_title));

        // Only the appearance and listeners are set here; the chart data and field text are filled
        // in by onResume.
        setupMuteTimeLeftChart();
        setupMuteTimeUnitSpinner();
        setupMainMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        CommonUI.onResume(this, this, this); // Common On Resume UI

        App.getInstance().setGraphDate(null);

        // Update UI
        snapshotMute();            // Snapshot the Mute State

        // Stopping first leaves only one timer alive when onResume runs again, and drawing now
        // avoids waiting six seconds for the first tick.
        stopChartTimer();          // Stop Chart Update
        drawMuteTimeLeftChart();   // Draw Chart Now
        startChartTimer();         // Start Chart Updates;
        setMuteTimeTxt();          // Show Mute Time
        // Hides a progress view left over from an upload that had not called back before the
        // activity was paused.
        showProgressSpinner(false);

        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }

    /**
     * Exit the Activity by Back Button.
     */
    @Override
    public void onBackPressed() {
        // Stop Downloading Stats
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the six-second refresh while hidden; onResume starts it again.
        stopChartTimer();
        App.getInstance().globalGarbageCollection();
    }

    /**
     * Pie Chart UI Setup. Default Settings
     */
    void setupMuteTimeLeftChart() {
        // Pie Chart
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDescription("");
        chart.setHoleColor(AppColor.FADED_WATERY_BLUE);
        chart.setCenterTextColor(AppColor.BLACK);
        chart.setCenterTextSize(16.0f);

        // X Labels (Disable Legend)
        chart.getLegend().setEnabled(false);
        mXLabels = new ArrayList<>();
        mXLabels.add("Minutes Muted");
        mXLabels.add("Minutes Left");
    }

    /**
     * Update Pie Chart with Current Data
     */
    void drawMuteTimeLeftChart() {
        // Example: a 60-minute mute (mMuteSec 3600) set 900 s ago gives fill 900 and empty 2700,
        // so slices of 15 and 45 minutes and the text Muted. Once mMuteSecAgo passes 3600, fill is
        // capped at 3600 and empty is 0, so the text is Unmuted.
        int fillSec = (mMuteSecAgo < mMuteSec) ? mMuteSecAgo : mMuteSec;      // Time  +Muted
        int emptySec = mMuteSec - fillSec;        // Time +left to Mute

        // Pie-Chart Debug
        MyLog.d("[Draw Chart] " +
                "Mute Sec Ago = " + mMuteSecAgo + ", " +
                "Mute Sec = " + mMuteSec + ", " +
                "Fill = " + fillSec + ", " +
                "Empty = " + emptySec);

        // Seconds ==> Float Minutes
        float fillF = (fillSec == 0 && emptySec == 0) ? 0.001f : (float)fillSec / 60.0f ;
        float emptyF = (float)emptySec / 60.0f;

        // Float Minutes Debug
        MyLog.d("[Draw Chart] " +
                "FillF = " + fillF + ", " +
                "EmptyF = " + emptyF);

        // Chart Slices
        ArrayList<Entry> entries = new ArrayList<>();
        // X-indices 0 and 1 pair each value with mXLabels. When both parts are zero, fillF was set
        // to 0.001 so the chart still has a non-zero total.
        entries.add(new Entry(fillF, 0));
        entries.add(new Entry(emptyF , 1));

        // Chart Center Text
        chart.setCenterText((emptyF > 0.0f) ? "Muted" : "Unmuted");

        // Chart Slice Colors and Text Size
        PieDataSet dataset = new PieDataSet(entries, "");
        // Colours go in entry order: orange for elapsed, dark gray for remaining.
        dataset.setColors(new int[]{ AppColor.ORANGE, AppColor.DARK_GRAY });
        dataset.setValueTextSize(15);
        dataset.setValueTextColor(AppColor.WHITE);

        // Chart Data
        PieData dataSets = new PieData(mXLabels, dataset);

        // Set Chart Data and Update
        chart.setData(dataSets);
        chart.invalidate();
    }

    /**
     * Stop Pie Chart Update Timer
     */
    void stopChartTimer() {
        // Does nothing when no timer is running, so it can be called any number of times.
        if(mChartTimer != null) {
            mChartTimer.cancel();
        }
        mChartTimer = null;
    }

    /**
     * Start Pie Chart Update Timer
     */
    void startChartTimer() {
        stopChartTimer();

        // Counts down one week in 6000 ms steps, so onTick runs about every six seconds (about
        // 100800 ticks). onFinish only logs, so refreshing stops once the week runs out.
        mChartTimer = new CountDownTimer((long)UPDATE_CHART_SEC * 1000, 6000) {
            @Override
            public void onTick(long millisUntilFinished) {
                MyLog.d("[Timer] Seconds Left: " + millisUntilFinished / 1000);

                // Each tick reads the mute state again before drawing, so the elapsed slice grows
                // without a new download.
                snapshotMute();
                drawMuteTimeLeftChart();
                setupMainMenu();
            }

            @Override
            public void onFinish() {
                MyLog.d("[Timer] Wait Done");
            }
        }.start();
    }

    /**
     * Show Mute Time from Units Last Downloaded Mute State.
     */
    void setMuteTimeTxt() {
        // Converts the downloaded length to the chosen unit with rounding; for example, 5400 s in
        // Hours is 1.5, which rounds to 2. The input filter is reset to that unit's limit. Any
        // exception is logged and the field keeps its old text.
        try {
            int muteTxtInt;

            // Convert Seconds to Selected Time Unit.
            if(MyStr.cmp(mMuteTimeUnit, "Days")) {
                muteTxtInt = Math.round((float) mMuteSec / (24 * 60 * 60));
                muteTxt.setFilters(new InputFilter[]{new InputFilterMinMax(0, MAX_MUTE_DAYS)});

            } else if(MyStr.cmp(mMuteTimeUnit, "Hours")) {
                muteTxtInt = Math.round((float) mMuteSec / (60 * 60));
                muteTxt.setFilters(new InputFilter[]{new InputFilterMinMax(0, MAX_MUTE_HOURS)});

            } else {
                // Default to Minutes
                muteTxtInt = Math.round((float) mMuteSec / (60));
                muteTxt.setFilters(new InputFilter[]{new InputFilterMinMax(0, MAX_MUTE_MINUTES)});

            }

            // Set Recalculated Time.
            muteTxt.setText(String.valueOf(muteTxtInt));

        } catch (Exception e) {
            MyLog.d("[Set Mute Txt] Exception! " + e.toString());
        }
    }

    /**
     * This method is Triggered when the User selects another Mute Time Unit.
     *
     * The Mute Time is Converted to the Newly Selected Mute Time Unit.
     */
    void updateMuteTimeTxtOnNewUnit() {
        // Converts the number already typed, not the downloaded value, from mLastMuteTimeUnit to
        // mMuteTimeUnit. Going to a larger unit rounds: 90 minutes to Hours is 1.5, giving 2.
        // Going to a smaller unit multiplies: 14 days becomes 20160 minutes, exactly at the
        // Minutes limit. An empty or unparsable field counts as 0.
        try {
            int muteUnitInt = getMuteTimeTxt();
            int muteUnitRecalculated;

            // Convert Last Selected Time Unit to the Newly Selected Unit.
            if(MyStr.cmp(mMuteTimeUnit, "Days")) {
                // Days <- Hours
                if(MyStr.cmp(mLastMuteTimeUnit, "Hours")) {
                    muteUnitRecalculated = Math.round((float) muteUnitInt / 24.0f); // Round
                    // Days <- Minutes
                } else if(MyStr.cmp(mLastMuteTimeUnit, "Minutes")) {
                    muteUnitRecalculated = Math.round((float) muteUnitInt / 1440.0f);
                } else {
                    // Reached when the unit has not changed, such as a first spinner selection
                    // while both units are still Minutes.
                    muteUnitRecalculated = muteUnitInt; // No Change
                }

                // Filter Text Entry
                muteTxt.setFilters(new InputFilter[]{new InputFilterMinMax(0, MAX_MUTE_DAYS)});

            } else if(MyStr.cmp(mMuteTimeUnit, "Hours")) {
                // Hours <- Days
                if(MyStr.cmp(mLastMuteTimeUnit, "Days")) {
                    muteUnitRecalculated = muteUnitInt * 24;
                    // Hours <- Minutes
                } else if(MyStr.cmp(mLastMuteTimeUnit, "Minutes")) {
                    muteUnitRecalculated = Math.round((float) muteUnitInt / 60.0f);
                } else {
                    muteUnitRecalculated = muteUnitInt; // No Change
                }

                // Filter Text Entry
                muteTxt.setFilters(new InputFilter[]{new InputFilterMinMax(0, MAX_MUTE_HOURS)});

            } else {
                // Default to Minutes
                // Minutes <- Days
                if(MyStr.cmp(mLastMuteTimeUnit, "Days")) {
                    muteUnitRecalculated = muteUnitInt * 24 * 60;
                    // Minutes <- Hours
                } else if(MyStr.cmp(mLastMuteTimeUnit, "Hours")) {
                    muteUnitRecalculated = muteUnitInt * 60;
                } else {
                    muteUnitRecalculated  = muteUnitInt; // No Change
                }

                // Filter Text Entry
                muteTxt.setFilters(new InputFilter[]{new InputFilterMinMax(0, MAX_MUTE_MINUTES)});

            }

            // The second getMuteTimeTxt still returns the old number because setText runs after
            // this log.
            MyLog.d("[Update Mute Txt] " + mLastMuteTimeUnit + " -> " + mMuteTimeUnit + ", Min = " + getMuteTimeTxt() + " -> " + muteUnitRecalculated);

            // This must be updated on every change so the next conversion starts from the unit the
            // field now holds.
            mLastMuteTimeUnit = mMuteTimeUnit;
            muteTxt.setText(String.valueOf(muteUnitRecalculated));

        } catch (Exception e) {
            MyLog.d("[Update Mute Txt] Exception! " + e.toString());
        }
    }

    /**
     * Get Mute Time in Minutes
     * @return Mute Time in Minutes
     */
    int getMuteTimeTxtInMin() {
        // Example: 3 with Hours selected returns 180, and Minutes passes through unchanged. Any
        // exception returns 0, and that 0 is what uploadMute would send.
        try {
            int muteUnitInt = getMuteTimeTxt();

            // Convert Selected Time Unit to Minutes.
            if(MyStr.cmp(mMuteTimeUnit, "Days")) {
                // Minutes <- Days
                muteUnitInt = muteUnitInt * 24 * 60;   // Days => Minutes

            } else if(MyStr.cmp(mMuteTimeUnit, "Hours")) {
                // Minutes <- Hours
                muteUnitInt = muteUnitInt * 60;        // Hours => Minutes

            }

            return muteUnitInt;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Get Mute Time in Specified Mute Time Units.
     * @return Mute Time in Specified Mute Time Units.
     */
    int getMuteTimeTxt() {
        try {
            // An empty or non-numeric field throws NumberFormatException and yields 0.
            return Integer.parseInt(muteTxt.getText().toString());

        } catch (Exception e) {
            return 0;

        }
    }

    /**
     * Setup Time Unit Spinner To Update Mute Values.
     */
    void setupMuteTimeUnitSpinner() {
        // Adapter Setup
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, timeUnits);

        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        unitSpin.setAdapter(adapter);

        // If Spinner is Selected
        unitSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get Newly Selected Unit
                mMuteTimeUnit = parent.getItemAtPosition(position).toString();

                // The unit name comes from the spinner item text, so the timeUnits strings must
                // match the literals the conversion methods compare against.
                updateMuteTimeTxtOnNewUnit();   // Update Mute Time
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Setup Mute Button to Upload the Mute Time needed for this unit.
     *
     * Triggered when User presses Mute Button on UI.
     */
    @OnClick(R.id.send_mute_btn)
    void uploadMute() {
        // A Unit to Modify is Required
        if(!App.getInstance().downloadAndUnitToModify(this)) {
            // Nothing is sent when downloadAndUnitToModify returns false.
            return;
        }

        // Set Mute
        if(App.getInstance().osirisDreamAPI().setMute(getMuteTimeTxtInMin())) {
            // The progress view appears only when setMute returns true; dreamJobDoneCallback hides
            // it for the SET_MUTE job.
            showProgressSpinner(true);
        }
    }

    /**
     * show true hides the button and shows the progress view with a short fade. Visibility is set
     * at once and again in onAnimationEnd, so each view ends in the requested state after its
     * alpha animation.
     */
    void showProgressSpinner(boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mMuteBtn.setVisibility(show ? View.GONE : View.VISIBLE);
        mMuteBtn.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMuteBtn.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Also runs on every timer tick, so the menu is rebuilt about every six seconds.
     */
    void setupMainMenu() {
        CommonUI.setupMainMenu(this, this, R.id.menu, R.id.alarm_btn, R.id.status_btn, R.id.history_btn, R.id.mute_btn, R.id.goals_btn, R.id.settings_btn);
    }

    /**
     * Triggered when API Download/Upload Task Complete.
     */
    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Common Job Done Handling
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
        // Only the upload started by uploadMute ends the progress display; other jobs leave it as
        // it is.
        if(job == OsirisDreamFactoryAPI.Job.SET_MUTE) {
            showProgressSpinner(false);
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // Repeats the onResume update except for hiding the progress view, so a download that
        // finishes during an upload leaves the spinner showing.
        MyLog.d("Refresh Screen");

        // Update UI
        snapshotMute();            // Snapshot the Mute State

        stopChartTimer();          // Stop Chart Update
        drawMuteTimeLeftChart();   // Draw Chart Now
        startChartTimer();         // Start Chart Updates;
        setMuteTimeTxt();          // Show Mute Time
        
        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }

    /**
     * getMuteMinutes is multiplied by 60 so both fields are in seconds, as the chart and text code
     * expect.
     */
    void snapshotMute() {
        // Unit
        JSONObject unit = App.getInstance().getCurrentUnit();

        // Units Last Known Mute State
        mMuteSec = (App.getInstance().getMuteMinutes(unit) * 60);
        mMuteSecAgo = App.getInstance().unitMuteSecondsAgo(unit);
    }
}
