/*
 * Shared menu, date paging and chart building for the day, week, month and year history screens;
 * the screen implements ParentActivity and supplies the period-specific date arithmetic and sensor
 * data. Button and chart callbacks go to the parent interface, which can either handle them itself
 * or delegate back to the default methods here (setXAxis, setYData, doChart1,
 * defaultOnValueSelected and others). The current graph date is kept in the App singleton, so
 * every screen reads and moves the same date. A typical pass is setCommonUI, then initDate, then
 * setXYData (x labels before y data), then doChart1 and doChart2 in that order, because doChart2
 * clears the first-run animation flag.
 */
package com.elvitec.osiris;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/*
 * Utility class for graphing bar and line charts and arrows
 * for history activities.
 */
public class HistoryUtils implements OnChartValueSelectedListener {

    /**
     * Callback target for every period-specific step; the constructor and setParentActivity also
     * cast it to an Android activity, so an implementer that is not one fails with
     * ClassCastException.
     */
    ParentActivity mActivityInterface;
    /**
     * Which history screen owns this helper; it decides which menu button is highlighted and which
     * one ignores taps.
     */
    Activity mActivityEnum;
    /**
     * This default is replaced by the constructor argument; it is the screen started when a bar in
     * chart 1 is tapped.
     */
    Class mChart1OnValueSelectedActivity = HistoryDayActivity.class;
    /**
     * Fully qualified because the nested enum Activity shadows the simple name inside this class.
     */
    android.app.Activity mActivity;
    Context mContext;
    String mActivityStr = null;

    /**
     * Formats the graph date for the date text view, both in initDate and in changeDate.
     */
    DateTimeFormatter mDisplayDateFormat;
    /**
     * View ids looked up in mActivity; a lookup that finds nothing is skipped where the code
     * checks for null and caught where it does not.
     */
    int mTitleId,
        mDayId,
        mWeekId,
        mMonthId,
        mYearId,
        mLeftArrowId,
        mRightArrowId,
        mDisplayDateId,
        mFlowGraphBtnId,
        mClimateGraphBtnId;
    /**
     * Display modes set by the two toggle buttons and read by setYData when it picks which
     * datasets to publish.
     */
    FlowGraphType mFlowGraphType;
    ClimateGraphType mClimateGraphType;
    Chart mChart1,
          mChart2;

    // Graph-related
    int mChart1Id,
        mChart2Id,
        mAnimateMillisX,
        mAnimateMillisY;
    /**
     * Built by setXAxis and setYData and handed to the charts through the parent's getters; they
     * stay null until the first successful build.
     */
    ArrayList<String> mXAxis;
    ArrayList<BarDataSet> mFlowYAxis;
    ArrayList<LineDataSet> mClimateYAxis;
    /**
     * True until chart 2 has been drawn once, so only the first drawing animates with the
     * configured durations.
     */
    boolean firstRun,
            mShowLegend;

    // Encapsulates menu functions shared by day/week/month/year histories
    // Calling activity should set its own paging arrows and graph data source

    HistoryUtils(ParentActivity activityInterface,
                 Context context,
                 String activityStr,
                 Activity activity,
                 DateTimeFormatter displayDateFormat,
                 int titleId,
                 int dayId,
                 int weekId,
                 int monthId,
                 int yearId,
                 int leftArrowId,
                 int rightArrowId,
                 int displayDateId,
                 int flowGraphBtnId,
                 int climateGraphBtnId,
                 int chart1Id,
                 int chart2Id,
                 int animateMillisX,
                 int animateMillisY,
                 boolean showLegend,
                 Class chart1OnValueSelectedActivity) {

        mActivityInterface = activityInterface;
        // Same reference as the interface, kept as an activity for view lookups, asset access and
        // starting activities.
        mActivity = (android.app.Activity) mActivityInterface;
        mContext = context;
        mActivityStr = activityStr;
        mActivityEnum = activity;
        mDisplayDateFormat = displayDateFormat;
        mTitleId = titleId;
        mDayId = dayId;
        mWeekId = weekId;
        mMonthId = monthId;
        mYearId = yearId;
        mLeftArrowId = leftArrowId;
        mRightArrowId = rightArrowId;
        mDisplayDateId = displayDateId;
        mFlowGraphBtnId = flowGraphBtnId;
        mClimateGraphBtnId = climateGraphBtnId;
        // Initial modes match unchecked toggles: unchecked flow means CURRENT and unchecked
        // climate means TEMPERATURE.
        mFlowGraphType = FlowGraphType.CURRENT;
        mClimateGraphType = ClimateGraphType.TEMPERATURE;
        mChart1Id = chart1Id;
        mChart2Id = chart2Id;
        // Cleared only in doChart2, so chart 1 still animates on the first pass provided it is
        // drawn before chart 2.
        firstRun = true;
        mAnimateMillisX = animateMillisX;
        mAnimateMillisY = animateMillisY;
        mShowLegend = showLegend;
        mChart1OnValueSelectedActivity = chart1OnValueSelectedActivity;
    }

    /**
     * Chart 1 mode: CURRENT shows only this period's bars, and PROGRESS adds the previous period's
     * bars beside them.
     */
    public enum FlowGraphType {
        CURRENT(0),
        PROGRESS(1);

        private final int val;
        FlowGraphType(int val) {
            this.val = val;
        }
        int val() {
            return val;
        }
    }

    /**
     * Chart 2 mode: TEMPERATURE plots the low and high lines, and HUMIDITY plots the single
     * humidity line.
     */
    public enum ClimateGraphType {
        TEMPERATURE(0),
        HUMIDITY(1);

        private final int val;
        ClimateGraphType(int val) {
            this.val = val;
        }
        int val() {
            return val;
        }
    }

    /**
     * Identifies the history screen; each constant carries a fixed int from 0 for DAY to 3 for
     * YEAR.
     */
    enum Activity {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3);

        private final int val;
        Activity(int val) {
            this.val = val;
        }
        int val() {
            return val;
        }
    }

    /**
     * Contract for a history screen; the methods that share names with this class's methods are
     * the points where a screen may forward to the defaults here.
     */
    public interface ParentActivity {
        void setXAxis();
        void setYData();
        void setXYData();
        void doChart1();
        void doChart2();
        ArrayList<String> getXAxis();
        ArrayList<BarDataSet> getChart1YData();
        ArrayList<LineDataSet> getChart2YData();
        void onValueSelected(Entry entry, int highlightIndex, Highlight h);
        void onNothingSelected();
        void onClickLeftDateArrow();
        void onClickRightDateArrow();
        /**
         * Moves a date by whole periods of the screen (negative moves back); used for paging, for
         * the previous period in setYData and for arrow tests.
         */
        DateTime addDateIntervals(DateTime date, int intervals);
        DateTime getLastSensorTime();
        DateTime getGraphStartTime();
        DateTime getGraphEndTime();
        HashMap<String, JSONObject> getSensorData();
        /**
         * Number of aggregate points in the period containing the date, which is also the number
         * of x-axis labels and bars.
         */
        int nPointsOnGraph(DateTime date);
        /**
         * Maps a 1-based point within the period to its date, which is then formatted as a sensor
         * data key; may return null, and that point is then graphed as zeros.
         */
        DateTime point2Date(DateTime date, int point);
    }

    /**
     * Drops every reference to the parent and detaches this helper from both charts, so chart
     * selections stop reaching the old activity; setParentActivity reverses it.
     */
    public void clearParentActivity() {
        mActivityInterface = null;
        mActivity = null;
        mContext = null;

        // Clear listeners
        try {
            // The charts are null until doChart1 or doChart2 has run, hence the checks.
            if (mChart1 != null)
                mChart1.setOnChartValueSelectedListener(null);
            if (mChart2 != null)
                mChart2.setOnChartValueSelectedListener(null);
        } catch (Exception e) {

        }

    }

    /**
     * Reattaches a parent and re-registers this helper as the chart selection listener on any
     * chart already drawn.
     */
    public void setParentActivity(ParentActivity activityInterface, Context context) {
        mActivityInterface = activityInterface;
        mActivity = (android.app.Activity) mActivityInterface;
        mContext = context;

        // Set listeners
        try {
            if (mChart1 != null)
                mChart1.setOnChartValueSelectedListener(this);
            if (mChart2 != null)
                mChart2.setOnChartValueSelectedListener(this);
        } catch (Exception e) {

        }

    }

    /**
     * One-time wiring of the shared header: title font, period menu, date arrows and mode toggles;
     * each piece skips views the layout lacks.
     */
    void setCommonUI() {
        try {
            // Title
            TextView title = (TextView) mActivity.findViewById(mTitleId);
            if (title != null)
                title.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Play-Regular.ttf"));

            // A failure in an earlier call skips the later ones, because all three share one
            // catch.
            setHistoryMenu();               // Day, week, month, year menu
            setDateWithArrowOnClickListeners();
            setChartBtnListeners();         // Flow and climate graph btns
        } catch (Exception e) {

        }

    }

    /**
     * Each of the four buttons gets the same treatment: a label, a highlight when it is the
     * current screen, and a click that opens that screen's activity.
     */
    void setHistoryMenu() {
        try {
            // Day button - highlight if current
            Button day = (Button) mActivity.findViewById(mDayId);
            if (day != null) {
                day.setText(mContext.getString(R.string.history_menu_day));
                // The current screen's button is inverted to white with light blue text; the other
                // buttons keep their layout colours.
                if (mActivityEnum == Activity.DAY) {
                    day.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    day.setTextColor(ContextCompat.getColor(mContext, R.color.light_blue));
                }
                day.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Redirect only if not already on this activity
                        if (mActivityEnum == Activity.DAY)
                            return;

                        // Uses the application context and this activity; the early return above
                        // means tapping the current screen does nothing.
                        CommonUI.redirect(mContext.getApplicationContext(), mActivity, HistoryDayActivity.class);
                    }
                });
            }

            // Week button - highlight if current
            Button week = (Button) mActivity.findViewById(mWeekId);
            if (week != null) {
                week.setText(mContext.getString(R.string.history_menu_week));
                if (mActivityEnum == Activity.WEEK) {
                    week.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    week.setTextColor(ContextCompat.getColor(mContext, R.color.light_blue));
                }
                week.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Redirect only if not already on this activity
                        if (mActivityEnum == Activity.WEEK)
                            return;

                        CommonUI.redirect(mContext.getApplicationContext(), mActivity, HistoryWeekActivity.class);
                    }
                });
            }

            // Month button - highlight if current
            Button month = (Button) mActivity.findViewById(mMonthId);
            if (month != null) {
                month.setText(mContext.getString(R.string.history_menu_month));
                if (mActivityEnum == Activity.MONTH) {
                    month.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    month.setTextColor(ContextCompat.getColor(mContext, R.color.light_blue));
                }
                month.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Redirect only if not already on this activity
                        if (mActivityEnum == Activity.MONTH)
                            return;

                        CommonUI.redirect(mContext.getApplicationContext(), mActivity, HistoryMonthActivity.class);
                    }
                });
            }

            // Year button - highlight if current
            Button year = (Button) mActivity.findViewById(mYearId);
            if (year != null) {
                year.setText(mContext.getString(R.string.history_menu_year));
                if (mActivityEnum == Activity.YEAR) {
                    year.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    year.setTextColor(ContextCompat.getColor(mContext, R.color.light_blue));
                }
                year.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Redirect only if not already on this activity
                        if (mActivityEnum == Activity.YEAR)
                            return;

                        CommonUI.redirect(mContext.getApplicationContext(), mActivity, HistoryYearActivity.class);
                    }
                });
            }

        } catch (Exception e) {

        }

    }

    // TEXT clickable arrows indicating left and right page flip for day, week, year

    void setDateWithArrowOnClickListeners() {
        try {
            // Date text
            TextView date = (TextView) mActivity.findViewById(mDisplayDateId);
            if (date != null)
                date.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Play-Regular.ttf"));

            // Left arrow
            TextView leftArrow = (TextView) mActivity.findViewById(mLeftArrowId);
            // Arrow taps go to the parent interface rather than to this class's
            // onClickLeftDateArrow, so the screen chooses whether to forward to the default below.
            if (leftArrow != null) {
                leftArrow.setClickable(true);
                leftArrow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mActivityInterface.onClickLeftDateArrow();
                    }
                });
            }

            // Right arrow
            TextView rightArrow = (TextView) mActivity.findViewById(mRightArrowId);
            if (rightArrow != null) {
                rightArrow.setClickable(true);
                rightArrow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mActivityInterface.onClickRightDateArrow();
                    }
                });
            }
        } catch (Exception e) {

        }

    }

    /**
     * Default paging: the date must move first, because setXYData reads the stored graph date, and
     * both charts are then redrawn from the rebuilt data.
     */
    void onClickLeftDateArrow() {
        decrementDate();
        mActivityInterface.setXYData();
        mActivityInterface.doChart1();
        mActivityInterface.doChart2();
    }
    /**
     * Mirror of the left arrow, moving forward one period.
     */
    void onClickRightDateArrow() {
        incrementDate();
        mActivityInterface.setXYData();
        mActivityInterface.doChart1();
        mActivityInterface.doChart2();
    }

    // Display mode (current/progress for flow, temp/humid for climate)

    void setChartBtnListeners() {
        try {
            // Flow graph button, text off = Current, On = Progress so far
            ToggleButton flowGraphBtn = (ToggleButton) mActivity.findViewById(mFlowGraphBtnId);
            // Toggling rebuilds all data but redraws only the chart the toggle controls; checked
            // means PROGRESS.
            if (flowGraphBtn != null)
                flowGraphBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // If on, set flow graph type to "PROGRESS"
                        mFlowGraphType = (!isChecked ? FlowGraphType.CURRENT : FlowGraphType.PROGRESS);
                        // setYData publishes datasets according to mFlowGraphType, so the mode is
                        // assigned before the rebuild.
                        mActivityInterface.setXYData();
                        mActivityInterface.doChart1();
                    }
                });

            // Climate graph button, text off = Temp, On = Humid
            ToggleButton climGraphBtn = (ToggleButton) mActivity.findViewById(mClimateGraphBtnId);
            // Checked means HUMIDITY; only chart 2 is redrawn.
            if (climGraphBtn != null)
                climGraphBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // If on, set climate graph type to "HUMIDITY"
                        mClimateGraphType = (!isChecked ? ClimateGraphType.TEMPERATURE : ClimateGraphType.HUMIDITY);
                        mActivityInterface.setXYData();
                        mActivityInterface.doChart2();
                    }
                });
        } catch (Exception e) {

        }

    }

    /**
     * Labels the climate toggle's unchecked state with the configured unit, for example a config
     * value of "F" gives "Local Temperature (°F)" and any other value gives °C.
     */
    void setChart2BtnTxt() {
        try {
            // Show the configured temp unit (C or F) on the climate button
            ToggleButton climateBtn = (ToggleButton) mActivity.findViewById(mClimateGraphBtnId);
            if (climateBtn != null) {
                String txt = "Local Temperature (\u00b0" + (!MyStr.cmp(App.getInstance().getCfgVal("appDisplayTempUnit"), "F") ? "C" : "F") + ")";
                climateBtn.setText(txt);
                climateBtn.setTextOff(txt);
            }
        } catch (Exception e) {

        }

    }

    // Date manipulation

    void initDate() {
        // If no graph date is set yet, use last sensor time available (or now)
        try {
            // Reuses a graph date already stored in App, so moving between period screens keeps
            // the same date.
            MyLog.d("[Init Date] get date = " + App.getInstance().getGraphDate());
            DateTime d = App.getInstance().getGraphDate();
            if (d == null) {
                MyLog.d("[Init Date] null date");
                d = mActivityInterface.getLastSensorTime();
                // Falls back to the current time when the parent reports no last sensor time.
                if (d == null)                                                                      // Should never ever have null sensor time
                    d = new DateTime();
                App.getInstance().setGraphDate(d);
            }

            // A missing date view makes setText throw; the exception is logged and the arrow state
            // is then not updated.
            String day = mDisplayDateFormat.print(d);
            TextView date = (TextView) mActivity.findViewById(mDisplayDateId);
            date.setText(day);
            setArrowsByDate(d);

        } catch (Exception e) {
            MyLog.d("[Init Date] " + e.toString());
        }

        MyLog.d("INIT GRAPH DATE = " + App.getInstance().getGraphDate());
    }

    /**
     * One period back; the length of a period is decided by the parent's addDateIntervals.
     */
    void decrementDate() {
        changeDate("[Decrement Interval]", -1);
    }

    void incrementDate() {
        changeDate("[Increment Interval]", 1);
    }

    /*
     * Move the graph date by the given number of intervals
     *   (day, week, month, year) and display the new date.
     */
    void changeDate(String fnName, int intervals) {
        // Computes the target date from the stored graph date, then delegates storing and display
        // to the DateTime overload.
        try {
            // intervals counts whole intervals of this screen's period, with -1 meaning back one
            // and 1 meaning forward one; the implementer decides how long an interval is.
            DateTime graphDate = App.getInstance().getGraphDate();

            // Determine new date
            DateTime newDate;
            MyLog.d("GRAPH DATE = " + graphDate);
            // With the DAY screen and intervals of -1, the expected result is the previous day,
            // though the exact step belongs to the implementer.
            newDate = mActivityInterface.addDateIntervals(graphDate, intervals);

            changeDate(fnName, newDate);

        } catch (Exception e) {

        }

   }

    // Set the app graph date settings and change the date text to display it properly

    void changeDate(String fnName, DateTime newDate) {
        // Stores the date, shows it in the screen's format and refreshes the arrows; callers then
        // rebuild the chart data themselves.
        try {
            DateTime graphDate = App.getInstance().getGraphDate();

            // The previous date is read only for logging.
            MyLog.d(", Now = " + graphDate + "format = " + mDisplayDateFormat + ", New = " + newDate);

            // Store the new graph date
            App.getInstance().setGraphDate(newDate);

            // Display the new time value on the appropriate interval text
            String newDateStr = mDisplayDateFormat.print(newDate);
            // If the old stored date is null, print may throw here after the new date has already
            // been saved, skipping the text and arrow update.
            MyLog.d(fnName + ", Now = " + mDisplayDateFormat.print(graphDate) + " -> New Day = " + newDateStr);
            // The date is stored before the view update, so a missing view still leaves the new
            // date in App.
            TextView tv = (TextView) mActivity.findViewById(mDisplayDateId);
            tv.setText(newDateStr);
            // Arrows are re-evaluated for the new date so that paging past the data range is
            // blocked.
            setArrowsByDate(newDate);

        } catch (Exception e) {
            MyLog.d(fnName + " Catch " + e.toString());
        }

    }

    // Set the arrow highlights based on whether there is a graph point
    // one more unit before or after viewed sensor history/aggregate points

    void setArrowsByDate(DateTime d) {
        // Both arrows start enabled; any exception during the checks disables both.
        boolean rightArrow = true;
        boolean leftArrow = true;

        try {
            DateTime testDate;
            DateTime sensorStart;
            DateTime sensorEnd;

            // Tests the neighbouring period and compares at whole-day precision; if stepping back
            // from d lands on a day before the graph start day, there is no data to page to.
            testDate = mActivityInterface.addDateIntervals(d, -1);
            testDate = testDate.withTimeAtStartOfDay();
            sensorStart = mActivityInterface.getGraphStartTime();
            // A null start time means no data, so the left arrow is disabled.
            if (sensorStart == null || testDate.isBefore(sensorStart.withTimeAtStartOfDay()))
                leftArrow = false;            // No arrow

            // Same test forward: the next period's day must not be after the graph end day.
            testDate = mActivityInterface.addDateIntervals(d, 1);
            testDate = testDate.withTimeAtStartOfDay();
            sensorEnd = mActivityInterface.getGraphEndTime();
            if (sensorEnd == null || testDate.isAfter(sensorEnd.withTimeAtStartOfDay()))
                rightArrow = false;               // No arrow
        } catch (Exception e) {
            MyLog.d("Exception = " + e.toString());
            leftArrow = false;
            rightArrow = false;
        }

        setArrows(leftArrow, rightArrow);
    }

    /**
     * Blue means enabled and clickable, gray means disabled; each arrow is handled independently.
     */
    void setArrows(boolean leftArrow, boolean rightArrow) {

        if (leftArrow)
            blueInArrow(mLeftArrowId);
        else
            grayOutArrow(mLeftArrowId);

        if (rightArrow)
            blueInArrow(mRightArrowId);
        else
            grayOutArrow(mRightArrowId);
    }

    /**
     * Disabling clickability blocks the click listener set in setDateWithArrowOnClickListeners
     * until blueInArrow re-enables it.
     */
    void grayOutArrow(int arrowId) {
        try {
            MyLog.d("[Gray Arrow]" + (arrowId == mRightArrowId ? " Right" : " Left"));
            TextView arrow = (TextView) mActivity.findViewById(arrowId);
            arrow.setClickable(false);
            arrow.setTextColor(AppColor.GRAY);
        } catch (Exception e) {
            MyLog.d("[Gray Arrow] Exception = " + e.toString());
        }

    }
    void blueInArrow(int arrowId) {
        try {
            MyLog.d("[Blue Arrow]" + (arrowId == mRightArrowId ? " Right" : " Left"));
            TextView arrow = (TextView) mActivity.findViewById(arrowId);
            arrow.setClickable(true);
            arrow.setTextColor(AppColor.LIGHT_BLUE);
        } catch (Exception e) {
            MyLog.d("[Blue Arrow] Exception = " + e.toString());
        }

    }

    // Return flow units label

    String flowUnits() {
        // Three-way label: minutes when isCurrentUnitPoseidon is false, otherwise gallons when the
        // flow unit config is "Gallons" and liters for any other value; returns null on any
        // exception.
        try {
            MyLog.d("Is Poseidon = " + App.getInstance().isCurrentUnitPoseidon());
            MyLog.d("Flow Unit = " + App.getInstance().getCfgVal("appDisplayFlowUnit"));
            return (App.getContext().
                    getString(!App.getInstance().isCurrentUnitPoseidon() ? R.string.history_graph_minutes :
                            MyStr.cmp(App.getInstance().getCfgVal("appDisplayFlowUnit"), "Gallons") ? R.string.history_graph_gallons : R.string.history_graph_liters));
        } catch (Exception e) {
            return null;
        }

    }

    //Set graph x axis and y bar charts

    void setXYData() {
        // X labels are built before y data; both go through the parent so a screen can replace
        // either step.
        try {
            mActivityInterface.setXAxis();
            mActivityInterface.setYData();

        } catch (Exception e) {

        }

    }

    // Accessors

    ArrayList<String> getXAxis() {
        return mXAxis;
    }
    /**
     * Produces labels "1" through n, one per aggregate point of the period containing the graph
     * date.
     */
    void setXAxis() {
        try {
            DateTime graphDate = App.getInstance().getGraphDate();
            int nPoints = mActivityInterface.nPointsOnGraph(graphDate);

            // Add 1, .. nAggregates for x-axis labels
            mXAxis = new ArrayList<>();
            // With seven points this yields "1".."7"; zero points leave an empty list, which
            // doChart1 and doChart2 treat as nothing to draw.
            for (int i = 1; i <= nPoints; ++i)
                mXAxis.add(Integer.toString(i));
            MyLog.d("[Set X Axis]" + mXAxis);

        } catch (Exception e) {

        }

    }

    ArrayList<BarDataSet> getChart1YData() {
        return mFlowYAxis;
    }

    ArrayList<LineDataSet> getChart2YData() {
        return mClimateYAxis;
    }

    /**
     * Builds the chart 1 bar datasets and chart 2 line datasets for the stored graph date from the
     * parent's sensor data keyed by formatted point dates.
     */
    void setYData() {
        try {
            // Set bar chart mFlowYAxis as bar heights (depending on flow and progress displays) and climate chart lines as low, high temp heights
            DateTime currentGraphDate = App.getInstance().getGraphDate();
            // The previous period is graphed only as the second bar set in PROGRESS mode; it uses
            // the current period's point count.
            DateTime previousGraphDate = mActivityInterface.addDateIntervals(App.getInstance().getGraphDate(), -1);
            int nPoints = mActivityInterface.nPointsOnGraph(currentGraphDate);
            HashMap<String, JSONObject> sensorData = mActivityInterface.getSensorData();
            boolean fahrenheit = MyStr.cmp(App.getInstance().getCfgVal("appDisplayTempUnit"), "F");

            // Bar chart values
            ArrayList<BarEntry> flowThis = new ArrayList<>(),                       // used if current
                                flowLast = new ArrayList<>();                       // used if progress
            // Line chart values for temps and humidity
            ArrayList<Entry> tHighThis = new ArrayList<>(),
                             tLowThis = new ArrayList<>(),
                             hThis = new ArrayList<>();

            // Pass 0 fills this period's flow and all climate lists; pass 1 fills only the
            // previous period's flow list.
            for (int i = 0; i < 2; ++i) {                                               // Previous period in progress = 1

                float fHeight,
                      tLowHeight,
                      tHighHeight,
                      hHeight;

                MyLog.d("[Set Y Data]" + (i == 0 ? " This Time" : " Last Time"));
                DateTime d = (i == 0 ? currentGraphDate : previousGraphDate);
                ArrayList<BarEntry> flows = (i == 0 ? flowThis : flowLast);

                // Points are 1-based for point2Date but stored at x-index j-1, so point 1 becomes
                // the first bar.
                for (int j = 1; j <= nPoints; ++j) {

                    DateTime aggregateDate = mActivityInterface.point2Date(d, j);
                    String sensorHashStr = null;

                    // Indexes from 0 to n-1 correspond with 1 to n
                    if (aggregateDate != null)
                        sensorHashStr = App.sensorDateFormat.print(aggregateDate);

                    // Reset for every point, so a point with no data record is graphed as zero on
                    // all series.
                    fHeight = 0;
                    tLowHeight = 0;
                    tHighHeight = 0;
                    hHeight = 0;

                    // Any of these four fields missing makes getInt throw; the catch at the end
                    // then skips the rest, leaving the previous datasets published.
                    if (sensorData.get(sensorHashStr) != null) {
                        fHeight = sensorData.get(sensorHashStr).getInt("fm");
                        tLowHeight = sensorData.get(sensorHashStr).getInt("tl"); // Sensor temp is always in C
                        tHighHeight = sensorData.get(sensorHashStr).getInt("th"); // Sensor temp is always in C
                        hHeight = sensorData.get(sensorHashStr).getInt("hu");

                        // Clamp values to sane ranges
                        if (tLowHeight < -90)
                            tLowHeight = -90;
                        else if (tLowHeight > 60)
                            tLowHeight = 60;

                        // Clamping low first keeps high within low..60, for example low -120 and
                        // high -100 become -90 and -90, and low 20 with high 75 gives 20 and 60.
                        if (tHighHeight < tLowHeight)
                            tHighHeight = tLowHeight;
                        else if (tHighHeight > 60)
                            tHighHeight = 60;

                        // Humidity is clamped to 0..100, so 130 becomes 100.
                        if (hHeight < 0)
                            hHeight = 0;
                        else if (hHeight > 100)
                            hHeight = 100;

                        // Clamping happens in Celsius before conversion, so the bounds above are
                        // Celsius values.
                        if (fahrenheit) {
                            MyLog.d("[Set Y Data] Low = " + tLowHeight + "C, High = " + tHighHeight + "C");
                            tLowHeight = UnitUtils.celsiusToFahrenheit(tLowHeight);
                            tHighHeight = UnitUtils.celsiusToFahrenheit(tHighHeight);
                        }
                    }

                    MyLog.d("[Set Y Data] Date = " + aggregateDate + ", Flow = " + fHeight + ", Low Temp = " + tLowHeight + ", High Temp = " + tHighHeight + ", Humid = " + hHeight);
                    // The x-index matches the label position, so index 0 corresponds to label "1".
                    flows.add(new BarEntry(fHeight, j - 1));
                    // Only do others for current graph date
                    if (i == 0) {
                        // Climate series are only collected for the current period;
                        // previous-period climate values are discarded.
                        tLowThis.add(new Entry(tLowHeight, j - 1));
                        tHighThis.add(new Entry(tHighHeight, j - 1));
                        hThis.add(new Entry(hHeight, j - 1));
                    }
                }                                                                                   // each aggregateDate or aggregate hour

            }                                                                                       // i, flow + climate charts


            // Bar chart holds all the bar chart mFlowYAxis
            BarDataSet flows = new BarDataSet(flowThis, "B1");
            // This period's bars use the highlight colour shown when a bar is tapped.
            flows.setDrawValues(false);
            flows.setColor(AppColor.AQUA);
            flows.setHighLightColor(AppColor.DEEP_PURPLE);

            // Previous-period bars are built in every case but published only in PROGRESS mode.
            BarDataSet flowsProg = new BarDataSet(flowLast, "B2");
            flowsProg.setDrawValues(false);
            flowsProg.setColor(AppColor.PURPLE);
            mFlowYAxis = new ArrayList<>();

            // In PROGRESS mode the previous period comes first and the current period second;
            // otherwise only the current bars are published.
            if (mFlowGraphType == FlowGraphType.PROGRESS)
                mFlowYAxis.add(flowsProg);
            mFlowYAxis.add(flows);

            // Line chart holds all the line chart mClimateYAxis (2 for temp or 1 for humidity)
            LineDataSet tLow = new LineDataSet(tLowThis, "L1");
            tLow.setLineWidth(2);
            tLow.setDrawValues(false);
            tLow.setColor(AppColor.AQUA);
            tLow.setDrawCircles(false);
            tLow.setDrawCubic(true);

            LineDataSet tHigh = new LineDataSet(tHighThis, "L2");
            tHigh.setLineWidth(2);
            tHigh.setDrawValues(false);
            tHigh.setColor(AppColor.ORANGE);
            tHigh.setDrawCircles(false);
            tHigh.setDrawCubic(true);

            LineDataSet h = new LineDataSet(hThis, "L3");
            h.setLineWidth(2);
            h.setDrawValues(false);
            h.setColor(AppColor.BRIGHT_GREEN);
            h.setDrawCircles(false);
            h.setDrawCubic(true);

            mClimateYAxis = new ArrayList<>();
            // Temperature mode publishes two lines, low then high; humidity mode publishes one.
            if (mClimateGraphType == ClimateGraphType.TEMPERATURE) {
                mClimateYAxis.add(tLow);
                mClimateYAxis.add(tHigh);
            } else
                mClimateYAxis.add(h);

        } catch (Exception e) {
            MyLog.d("[Set Y Data] Exception! " + e.toString());
        }

    }

    /**
     * Draws the bar chart from the parent's x labels and chart 1 data; nothing is drawn while
     * either is null or empty.
     */
    public void doChart1() {
        try {
            MyLog.d("Do1");

            // The parent's getters are used, so a screen that keeps its own data can feed the
            // chart.
            if (mActivityInterface.getXAxis() == null ||
                    mActivityInterface.getChart1YData() == null ||
                    mActivityInterface.getXAxis().size() < 1 ||
                    mActivityInterface.getChart1YData().size() < 1) {
                return;
            }

            MyLog.d("GotXY");

            // ***** GRAPH 1 *****

            BarChart chart1 = (BarChart) mActivity.findViewById(mChart1Id);
            // Kept so clearParentActivity and setParentActivity can detach and reattach the
            // selection listener.
            mChart1 = chart1;
            chart1.setDescription("");
            chart1.getLegend().setEnabled(mShowLegend);

            // x-axis
            XAxis xAxis = chart1.getXAxis();
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);

            // y-axis: hide right axis labels
            YAxis yAxisRight = chart1.getAxisRight();
            yAxisRight.setDrawLabels(false);

            // Chart 1 data
            BarData barData = new BarData(mActivityInterface.getXAxis(), mActivityInterface.getChart1YData());
            // Bar taps come back to this helper and are forwarded to the parent.
            chart1.setOnChartValueSelectedListener(this);
            // Setting data to animate chart1
            chart1.setData(barData);
            // The first draw animates with the configured durations; later redraws use zero
            // durations, which draws at once.
            if (firstRun)
                chart1.animateXY(mAnimateMillisX, mAnimateMillisY);
            else
                chart1.animateXY(0, 0);

            // refresh
            MyLog.d("INVALIDATE");
            chart1.invalidate();

        } catch (Exception e) {

        }

    }


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Forwards to the parent, which may call defaultOnValueSelected.
        mActivityInterface.onValueSelected(e, dataSetIndex, h);
    }
    /**
     * Opens the configured screen for the tapped bar: x-index 3 maps to point 4 of the current
     * period, and that point's date becomes the new graph date.
     */
    void defaultOnValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (e == null) {
            return;
        }

        DateTime graphDate = App.getInstance().getGraphDate();
        DateTime selectedDate = mActivityInterface.point2Date(graphDate, e.getXIndex() + 1);

        MyLog.d("[Bar Selected] Idx = " + e.getXIndex() + ", Date = " + graphDate + ", Selected Date = " + selectedDate);

        // Start the configured activity for the selected date
        App.getInstance().setGraphDate(selectedDate);
        // Starts from the application context and clears the task and activities above the target.
        Intent i = new Intent(mContext.getApplicationContext(), mChart1OnValueSelectedActivity);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(i);
    }

    @Override
    public void onNothingSelected() {
        // Forwards to the parent, which may call defaultOnNothingSelected.
        mActivityInterface.onNothingSelected();
    }
    void defaultOnNothingSelected() {
        MyLog.d("[Bar Selected] Idx = None");
    }

    /**
     * Draws the climate line chart, with the same empty-data guard as doChart1.
     */
    public void doChart2() {
        try {
            if (mActivityInterface.getXAxis() == null ||
                    mActivityInterface.getChart2YData() == null ||
                    mActivityInterface.getXAxis().size() < 1 ||
                    mActivityInterface.getChart2YData().size() < 1) {
                return;
            }

            // ***** GRAPH 2 *****
            LineChart chart2 = (LineChart) mActivity.findViewById(mChart2Id);
            mChart2 = chart2;
            chart2.setDescription("");
            // Lines cannot be selected, so only chart 1 reports taps.
            chart2.setHighlightEnabled(false);      // Disable highlight crosshair
            chart2.getLegend().setEnabled(mShowLegend);

            // x-axis
            XAxis xAxis = chart2.getXAxis();
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);

            // y-axis: don't force start at 0
            YAxis yAxisLeft = chart2.getAxisLeft();
            // Temperatures can be negative and humidity need not start at zero, so the axis fits
            // the data range.
            yAxisLeft.setStartAtZero(false);                        // Needs to be false for graphable range

            YAxis yAxisRight = chart2.getAxisRight();
            yAxisRight.setDrawLabels(false);

            // Chart 2 data
            LineData lineData = new LineData(mActivityInterface.getXAxis(), mActivityInterface.getChart2YData());

            // Setting data to animate chart
            chart2.setData(lineData);
            // Chart 2 is drawn after chart 1 in every shown call sequence, so clearing the flag
            // here ends the first-run animation for both.
            if (firstRun) {
                chart2.animateXY(mAnimateMillisX, mAnimateMillisY);
                firstRun = false;
            } else
                chart2.animateXY(0, 0);

             // refresh
            chart2.invalidate();

        } catch (Exception e) {

        }

    }

}
