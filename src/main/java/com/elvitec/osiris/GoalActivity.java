/*
 * Shows a twelve-month bar chart of usage against monthly goals. It also shows either a progress
 * bar with a goal seek bar for the current month, or a result panel once the viewed month has
 * ended. Readings and goals come from App's sensor-month and goal maps, keyed by
 * App.sensorDateFormat strings. getDownloadedFlowGoal loads the used and goal values for the end
 * month. setDataAndDoChart then resets the graph date, refreshes the panels and bars, rebuilds
 * axis and bar data, and has historyUtils draw chart 1. Releasing the seek bar rescales both bars
 * and schedules a delayed SET_GOAL job; when that job finishes the screen reloads.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class GoalActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack, HistoryUtils.ParentActivity {
    final static String TAG = "[Goal]";
    /**
     * Delay in milliseconds before the queued SET_GOAL job runs after the user releases the seek
     * bar.
     */
    final static int UPLOAD_AFTER_MS = 5000;

    /**
     * Shared scale of the used bar and the goal seek bar. updateProgressBar sets it to 1.5 times
     * the larger of used and goal, and setFlowGoalBarMax later grows or shrinks it.
     */
    int mProgressMax;
    /**
     * While true, the next seek-bar progress callback is swallowed and the flag cleared, so a
     * value set by code is not taken as a user goal.
     */
    boolean mFirstProgChanged;
    /**
     * Used amount for the end month, read from the "fm" field; a missing record leaves the
     * previous value.
     */
    int mCurFlow = 0;
    /**
     * Goal for the end month, read from the "minutes" field; zero is replaced by a per-unit
     * default in getDownloadedFlowGoal.
     */
    int mCurGoal = 0;

    @BindView(R.id.relativeLayoutGoalsGraph)
    RelativeLayout goalsGraphArea;

    @BindView(R.id.progressOrTrophyArea)
    RelativeLayout progressOrTrophyArea;

    @BindView(R.id.progressArea)
    RelativeLayout progressBarArea;
    @BindView(R.id.progressShowers)
    ProgressBar progressShowers;
    @BindView(R.id.progressNameSh)
    TextView progressNameSh;
    @BindView(R.id.seekShowers)
    SeekBar seekShowers;

    @BindView(R.id.trophyArea)
    ScrollView resultsArea;
    @BindView(R.id.trophy)
    TextView trophyPic;
    @BindView(R.id.congrats)
    TextView title;
    @BindView(R.id.results1)
    TextView body;

    @BindView(R.id.used1)
    TextView used1;
    @BindView(R.id.goalValueSh)
    TextView goalValueSh;
    @BindView(R.id.shMax)
    TextView shMax;
    @BindView(R.id.storeButton)
    Button storeButton;

    final DateTimeFormatter displayDateFormat = DateTimeFormat.forPattern("MMM, YYYY");
    final DateTimeFormatter xAxisMonthFormat = DateTimeFormat.forPattern("MMM");
    final DateTimeFormatter progBarMonthFormat = DateTimeFormat.forPattern("MMMM");

    int screenHeight, screenWidth;
    float density, dpHeight, dpWidth;
    int layoutHeight, layoutWidth;
    int params, textHeight;

    ArrayList<String> mXAxis; // Jan, ...

    /**
     * Built by setYData with the goal set first and the used set second.
     */
    ArrayList<BarDataSet> mDataYAxis;

    /**
     * Runs in YEAR mode with displayDateFormat for the date label, wired to this layout's title,
     * arrow, date and chart views.
     */
    HistoryUtils historyUtils = new HistoryUtils(this, this, TAG, HistoryUtils.Activity.YEAR, displayDateFormat,
            R.id.titleG, -1, -1, -1, -1, R.id.lessG, R.id.moreG, R.id.dateG, -1, -1,
            R.id.progressChart, -1, 2000, 2000, true, null);

    public HashMap<String, JSONObject> getSensorData() {
        return App.getInstance().getSensorMonths();
    }

    public DateTime getGraphStartTime() {
        DateTime s = App.getInstance().getStartMonth();
        return (s == null) ? null : s;
    }

    public DateTime getLastSensorTime() {
        return App.getInstance().getEndMonth();
    }

    public DateTime getGraphEndTime() {
        DateTime e = App.getInstance().getEndMonth();
        return (e == null) ? null : e;
    }

    public DateTime addDateIntervals(DateTime dt, int n) {
        return dt.plusMonths(n);
    }

    /**
     * Points are months 1 to 12. For example, point 3 with any date gives the first of March of
     * that date's year, keeping the time of day.
     */
    public DateTime point2Date(DateTime dt, int pt) {
        return dt.withMonthOfYear(pt).withDayOfMonth(1);
    }

    /**
     * Always twelve points, one per month, whatever date is passed.
     */
    public int nPointsOnGraph(DateTime dt) {
        return 12;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goal_activity);

        ButterKnife.bind(this);

        CommonUI.disableDownloads = true;

        // Raw pixel size of the whole screen, used only for the portrait heights.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Dividing pixels by density gives dp, so dpHeight is the window height in dp; only the
        // landscape branch uses it.
        density = outMetrics.density;
        dpHeight = outMetrics.heightPixels / density;
        historyUtils.setCommonUI();

        // *********************** Menu *********************************
        CommonUI.setupMainMenu(this, this, R.id.menu, R.id.alarm_btn, R.id.status_btn, R.id.history_btn, R.id.mute_btn,
                R.id.goals_btn, R.id.settings_btn);
        // ********************************************************
        // Portrait mode
        ViewGroup.LayoutParams params;
        // Portrait gives the graph 30% of the screen height, and the progress or trophy area
        // copies that height. A 2000-pixel screen gives 600 for both.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params = goalsGraphArea.getLayoutParams();
            params.height = (int) (0.3 * screenHeight);
            goalsGraphArea.setLayoutParams(params);

            params = progressOrTrophyArea.getLayoutParams();
            params.height = goalsGraphArea.getLayoutParams().height;
            progressOrTrophyArea.setLayoutParams(params);

            progressShowers.setAlpha(0.5f);
            seekShowers.setAlpha(0.5f);
            storeButton.setVisibility(View.GONE);

        } else {
            params = goalsGraphArea.getLayoutParams();
            // Landscape sizes the areas from the display height in dp.
            params.height = (int) (0.95 * dpHeight);
            goalsGraphArea.setLayoutParams(params);

            params = progressOrTrophyArea.getLayoutParams();
            // The dp-based numbers are applied directly as layout heights. A dpHeight of 400 gives
            // 380 for the graph, 180 for this area and 140 for the results area.
            params.height = (int) (0.45 * dpHeight);
            progressOrTrophyArea.setLayoutParams(params);

            params = resultsArea.getLayoutParams();
            params.height = (int) (0.35 * dpHeight);
            resultsArea.setLayoutParams(params);
        }

        // The listener is attached once here; values are loaded into the bars later, in onResume.
        setGoalBarChangeListener();
    }

    /**
     * Trident units get the common setup and historyUtils reattachment but return before any data
     * load, chart or status button.
     */
    protected void onResume() {
        super.onResume();
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;

        CommonUI.onResume(this, this, this);
        historyUtils.setParentActivity(this, this);
        historyUtils.firstRun = true;

        // Set before updateProgressBar calls setProgress on the seek bar, so that callback does
        // not overwrite mCurGoal.
        mFirstProgChanged = true;
        if (App.getInstance().isCurrentUnitTrident()) {
            return;
        }

        getDownloadedFlowGoal();
        setDataAndDoChart();
        // The stored goal is on the bar now, whether or not that fired a callback; the user's
        // next change counts.
        mFirstProgChanged = false;
        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }

    public void onBackPressed() {
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // historyUtils loses its parent here and gets it back in onResume.
        App.getInstance().globalGarbageCollection();
        historyUtils.clearParentActivity();
    }


    /**
     * Does nothing when downloadAndUnitToModify returns false. Otherwise it stores mCurGoal in App
     * as the end month's goal and queues SET_GOAL to run after UPLOAD_AFTER_MS.
     */
    void uploadDelayedGoal() {
        if (!App.getInstance().downloadAndUnitToModify(this)) {
            return;
        }

        // The key is the graph end month, not the month currently selected on the chart.
        String keyDate = App.sensorDateFormat.print(getGraphEndTime());
        App.getInstance().setGoalTarget(keyDate, 0, mCurGoal);
        App.getInstance().osirisDreamAPI().setDelayedJobTimer(OsirisDreamFactoryAPI.Job.SET_GOAL, UPLOAD_AFTER_MS);
    }

    /**
     * Every job gets the default handling; only SET_GOAL also reloads the goal values and redraws.
     */
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
        if (job == OsirisDreamFactoryAPI.Job.SET_GOAL) {
            refreshScreenOnDreamDownload();
        }
    }

    public void refreshScreenOnDreamDownload() {
        if (App.getInstance().isCurrentUnitTrident()) {
            return;
        }
        getDownloadedFlowGoal();
        setDataAndDoChart();
        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }

    /**
     * App's graph date is cleared before historyUtils.initDate, and every later step reads App's
     * graph date. doChart1 runs last, after mXAxis and mDataYAxis are rebuilt.
     */
    void setDataAndDoChart() {
        App.getInstance().setGraphDate(null);
        historyUtils.initDate();
        updateGoalResult();
        updateProgressBar();
        setXAxis();
        setYData();
        doChart1();
    }

    /**
     * Both branches of the unit-type check make the same reads. A missing record or field keeps
     * the earlier value. Any exception, such as a null end time, zeroes both values before the
     * default goal is applied.
     */
    void getDownloadedFlowGoal() {
        try {
            String dt = App.sensorDateFormat.print(getGraphEndTime());
            JSONObject flow = getSensorData().get(dt);
            if (!App.getInstance().isCurrentUnitPoseidon()) {
                if (flow != null && flow.has("fm")) {
                    mCurFlow = flow.getInt("fm");
                }
                flow = App.getInstance().getGoals().get(dt);
                if (flow != null && flow.has("minutes")) {
                    mCurGoal = flow.getInt("minutes");
                }
            } else {
                if (flow != null && flow.has("fm")) {
                    mCurFlow = flow.getInt("fm");
                }
                flow = App.getInstance().getGoals().get(dt);
                if (flow != null && flow.has("minutes")) {
                    mCurGoal = flow.getInt("minutes");
                }
            }
        } catch (Exception e) {
            mCurGoal = 0;
            mCurFlow = 0;
        }
        // No goal stored => fall back to a default per unit type
        if (mCurGoal == 0)
            if (App.getInstance().isCurrentUnitPoseidon()) {
                mCurGoal = 8000;
            } else {
                mCurGoal = 5000;
            }
        MyLog.d("[Goal] Flow = " + mCurFlow + ", Goal = " + mCurGoal);
    }

    /**
     * The arrows rebuild the bar data, chart and result panel only; the x axis and the progress
     * bars keep their end-month values.
     */
    public void onClickLeftDateArrow() {
        historyUtils.decrementDate();
        setYData();
        doChart1();
        updateGoalResult();
    }

    public void onClickRightDateArrow() {
        historyUtils.incrementDate();
        setYData();
        doChart1();
        updateGoalResult();
    }

    void setGoalBarMonthTxt() {
        String monthDate = progBarMonthFormat.print(App.getInstance().getGraphDate());
        // For example, "March Goal " followed by whatever historyUtils.flowUnits returns.
        progressNameSh.setText(monthDate + " Goal " + historyUtils.flowUnits());
    }

    public void setXYData() {
        setYData();
    }

    public ArrayList<String> getXAxis() {
        return mXAxis;
    }

    /**
     * Labels January to December of the graph date's year. A failure inside the loop leaves mXAxis
     * as the new, partly filled list.
     */
    public void setXAxis() {
        try {
            DateTime month = App.getInstance().getGraphDate();
            mXAxis = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                mXAxis.add(xAxisMonthFormat.print(month.withMonthOfYear(i)));
            }
            MyLog.d("[Goal][Set X Axis]" + mXAxis);
        } catch (Exception e) {
        }
    }

    public ArrayList<BarDataSet> getChart1YData() {
        return mDataYAxis;
    }

    public ArrayList<LineDataSet> getChart2YData() {
        return new ArrayList<LineDataSet>();
    }

    /**
     * For each month of the graph date's year, reads "fm" from sensor data and "minutes" from
     * goals under the same key; absent records count as 0. Bar index i is the zero-based month, so
     * 0 is January.
     */
    public void setYData() {
        float day_flow;
        float day_goal;
        ArrayList<BarEntry> dataFlow = new ArrayList<>();
        ArrayList<BarEntry> dataGoals = new ArrayList<>();
        String dateTxt;
        int[] barColor = new int[12];

        try {
            DateTime month = App.getInstance().getGraphDate();
            HashMap<String, JSONObject> data = getSensorData();
            HashMap<String, JSONObject> goals = App.getInstance().getGoals();
            for (int i = 0; i < nPointsOnGraph(month); i++) {
                DateTime dt = point2Date(month, i + 1);
                dateTxt = App.sensorDateFormat.print(dt);
                day_flow = 0;
                day_goal = 0;
                // Both branches read the same "fm" field.
                if (data != null && (data.get(dateTxt) != null)) {
                    if (App.getInstance().isCurrentUnitPoseidon())
                        day_flow = data.get(dateTxt).getInt("fm");
                    else
                        day_flow = data.get(dateTxt).getInt("fm");
                }
                if (goals != null && goals.get(dateTxt) != null) {
                    day_goal = goals.get(dateTxt).getInt("minutes");
                }
                // The used bar is red only when strictly above the goal: 120 against 100 is red,
                // 100 against 100 is aqua.
                barColor[i] = (day_flow > day_goal) ? AppColor.RED : AppColor.AQUA;
                MyLog.d("[Goal] Date = " + dt + ", Flow = " + day_flow + " Min, Goal = " + day_goal + " Min");
                dataFlow.add(new BarEntry(day_flow, i));
                dataGoals.add(new BarEntry(day_goal, i));
            }
            BarDataSet setGoals = new BarDataSet(dataGoals, "Goal");
            setGoals.setDrawValues(false);
            setGoals.setColor(AppColor.GREEN);

            BarDataSet setFlow;
            // The legend label of the used set is "Gallons" or "Liters" from the
            // appDisplayFlowUnit config for this unit type, and "Minutes On" otherwise.
            if (App.getInstance().isCurrentUnitPoseidon()) {
                if (MyStr.cmp(App.getInstance().getCfgVal("appDisplayFlowUnit"), "Gallons")) {
                    setFlow = new BarDataSet(dataFlow, "Gallons");
                } else {
                    setFlow = new BarDataSet(dataFlow, "Liters");
                }
            } else {
                setFlow = new BarDataSet(dataFlow, "Minutes On");
            }
            setFlow.setDrawValues(false);
            setFlow.setColors(barColor);

            mDataYAxis = new ArrayList<>();
            mDataYAxis.add(setGoals);
            mDataYAxis.add(setFlow);
        } catch (Exception e) {
            MyLog.d(" Exception! " + e.toString());
        }
    }

    public void doChart1() {
        historyUtils.doChart1();
        // firstRun stays true from onResume until the first drawing here.
        historyUtils.firstRun = false;
    }

    public void doChart2() {
    }

    /**
     * A tapped bar index maps to a month, with 0 being January. The graph date moves there only
     * when both a usage record and a goal record exist for it.
     */
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (e == null) {
            return;
        }
        try {
            MyLog.d("[Goal][Bar Selected] Idx = " + e.getXIndex());
            DateTime month = point2Date(App.getInstance().getGraphDate(), e.getXIndex() + 1);
            String monthDate = App.sensorDateFormat.print(month);
            // A month with no usage or no goal record is ignored and leaves the current selection
            // in place.
            if (App.getInstance().getSensorMonths().get(monthDate) == null ||
                    App.getInstance().getGoals().get(monthDate) == null) {
                return;
            }
            App.getInstance().setGraphDate(month);
            historyUtils.changeDate("[Change Month]", month);
            updateGoalResult();
        } catch (Exception ee) {
        }
    }

    public void onNothingSelected() {
        historyUtils.defaultOnNothingSelected();
    }


    /**
     * Takes the last millisecond of the graph month in the device timezone. With no sensor data
     * both panels are hidden. Viewing March when now is in April shows the stored goal analytic;
     * viewing the current month shows the progress bar. An exception leaves visibility as it was.
     */
    void updateGoalResult() {
        try {
            DateTime endOfMonth = JodaTimeUtils.midDayOfMonth(App.getInstance().getGraphDate())
                    .withZone(Config.getDevTimezone());
            endOfMonth = JodaTimeUtils.lastDayOfMonth(endOfMonth);
            endOfMonth = endOfMonth.millisOfDay().withMaximumValue();
            DateTime now = Config.getDevDateTime();

            setGoalBarMonthTxt();

            MyLog.d("now = " + now + ", endOfMonth = " + endOfMonth);
            if (getSensorData() == null || getSensorData().size() < 1) {
                MyLog.d("No data");
                progressBarArea.setVisibility(View.GONE);
                resultsArea.setVisibility(View.GONE);
            } else {
                // Only a month that has fully ended shows results; on its last day the progress
                // bar still shows.
                if (now.isAfter(endOfMonth)) {
                    MyLog.d("Now after EOM");
                    progressBarArea.setVisibility(View.GONE);
                    resultsArea.setVisibility(View.VISIBLE);
                    JSONObject results;
                    String keyDate = App.sensorDateFormat.print(App.getInstance().getGraphDate());
                    results = App.getInstance().getGoalAnalytic(keyDate);
                    showFeedback(results);
                } else {
                    MyLog.d("Now b4 EOM");
                    resultsArea.setVisibility(View.GONE);
                    progressBarArea.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An exception partway through leaves the sizes and whatever was set before it.
     */
    void showFeedback(JSONObject results) {
        try {
            title.setTextSize(18);
            body.setTextSize(15);

            // Only the exact value "P" shows the trophy; any other value shows the failure
            // picture.
            if (MyStr.cmp(results.getString("results"), "P")) {
                trophyPic.setBackgroundResource(R.drawable.trophy);
                title.setText("Congratulations");
            } else {
                trophyPic.setBackgroundResource(R.drawable.you_failed);
                title.setText("Keep Trying");
            }
            body.setText(results.getString("feedback"));
        } catch (Exception e) {
        }
    }

    void updateProgressBar() {
        // With used 4000 and goal 5000, max is 5000 and the scale is 7500; the bar shows 4000 and
        // the seek bar 5000.
        int max = (mCurGoal < mCurFlow) ? mCurFlow : mCurGoal;
        mProgressMax = (int) (1.5 * max);
        setAllBarText();

        progressShowers.setMax(mProgressMax);
        progressShowers.setProgress(mCurFlow);

        seekShowers.setMax(mProgressMax);
        seekShowers.setProgress(mCurGoal);
    }

    void setGoalBarChangeListener() {
        seekShowers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // fromUser is not checked, so after the first swallowed call every change, including
            // ones made by code, updates the goal text.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mFirstProgChanged) {
                    mFirstProgChanged = false;
                    return;
                }
                mCurGoal = progress;
                setGoalBarText();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The scale is adjusted before the upload, which sends whatever mCurGoal holds at
            // release.
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFlowGoalBarMax();
                uploadDelayedGoal();
            }
        });
    }

    /**
     * Grows the scale by 1.5 when the goal passes 80% of it: max 7500 with goal 6500 above 6000
     * gives 11250. It shrinks to 67% when the goal is under 20%, but only while the result stays
     * above 1.2 times the larger of used and goal.
     */
    void setFlowGoalBarMax() {
        MyLog.d("[Goal] Cur Flow = " + mCurFlow + ", Cur Goal = " + mCurGoal + ", Max = " + mProgressMax);
        int val = mProgressMax;
        if (mCurGoal > (int) (0.8 * val)) {
            mProgressMax = (int) (1.5 * val);
            progressShowers.setMax(mProgressMax);
            seekShowers.setMax(mProgressMax);
            setMaxBarText();
        } else if (mCurGoal < (int) (0.2 * val)) {
            val = (int) (0.67 * val);
            // With max 9000, used 3000 and goal 1000, val becomes 6030 and tmp 3600, so the max
            // drops to 6030; the larger of used and goal keeps both bars inside the scale.
            int tmp = (int) (1.2 * ((mCurFlow >= mCurGoal) ? mCurFlow : mCurGoal));
            if (val > tmp && val > 0) {
                mProgressMax = val;
                progressShowers.setMax(mProgressMax);
                seekShowers.setMax(mProgressMax);
                setMaxBarText();
            }
        }
    }

    void setAllBarText() {
        setUsedBarText();
        setGoalBarText();
        setMaxBarText();
    }

    void setUsedBarText() {
        used1.setText("Used: " + mCurFlow);
    }

    void setGoalBarText() {
        // Logs the full current call stack every time the goal text changes.
        MyLog.d((Log.getStackTraceString(new Exception())));
        MyLog.d("CURGOAL = " + mCurGoal);
        goalValueSh.setText("Goal: " + mCurGoal);
    }

    void setMaxBarText() {
        // The label shows the bare number, with no units.
        shMax.setText(Integer.toString(mProgressMax));
    }
}
