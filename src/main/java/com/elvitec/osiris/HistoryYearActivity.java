/*
 * Shows a yearly history screen with twelve monthly points per year. A HistoryUtils helper does
 * the date handling, navigation and chart drawing, and calls back into this activity through the
 * ParentActivity methods. The activity supplies the year-specific pieces: the monthly sensor map,
 * the graph's start and end bounds, one-year navigation steps, month-to-date mapping and
 * month-name x-axis labels. onResume and the download refresh both run setDataAndDoCharts unless
 * the current unit is a Trident. onStop detaches the helper from the activity and onResume
 * attaches it again.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class HistoryYearActivity extends Activity implements  OsirisDreamFactoryAPI.JobDoneCallBack, HistoryUtils.ParentActivity  {

    static final String TAG = "[History Year]";

    //binding of views using ButterKnife annotations
    @BindView(R.id.title_txt) TextView mTitle;
    @BindView(R.id.current_progress_btn) ToggleButton mCurrentProgressBtn;
    @BindView(R.id.flow_graph) View mFlowGraph;
    @BindView(R.id.flow_bottom_margin_vert) View mFlowBottomMarginVert;
    @BindView(R.id.flow_bottom_margin_horiz) View mFlowBottomMarginHoriz;
    @BindView(R.id.temperature_humidity_btn) ToggleButton mTemperatureHumidBtn;
    @BindView(R.id.climate_graph) View mClimateGraph;
    @BindView(R.id.menu) View mMenu;

    /**
     * Must be declared above historyUtils: field initializers run in order, so the helper below
     * would otherwise receive null.
     */
    final DateTimeFormatter displayDateFormat = DateTimeFormat.forPattern("YYYY");
    /**
     * Short month names in the default locale, used only to build the x-axis labels.
     */
    final DateTimeFormatter xAxisMonthFormat = DateTimeFormat.forPattern("MMM");
    /**
     * Stays null until setXAxis first runs, so getXAxis returns null before that.
     */
    ArrayList<String>  mXAxis;
    /**
     * Built during field initialization, before onCreate, with this activity as both context and
     * parent; it is handed every view ID it drives, plus the year display format.
     */
    HistoryUtils historyUtils = new HistoryUtils(this, this, TAG, HistoryUtils.Activity.YEAR,
            displayDateFormat, R.id.title_txt, R.id.day_btn, R.id.week_btn, R.id.month_btn, R.id.year_btn,
            R.id.left_day_arrow, R.id.right_day_arrow, R.id.date, R.id.current_progress_btn,
            R.id.temperature_humidity_btn,   R.id.flow_graph,  R.id.climate_graph, 1000, 1000,
            false, HistoryMonthActivity.class);


    // Overriding methods from HistoryUtils.ParentActivity

    @Override
    public HashMap<String, JSONObject> getSensorData() {
        // Year charts read the per-month sensor map, since each point is one month.
        return App.getInstance().getSensorMonths();
    }

    @Override
    public DateTime getGraphStartTime() {
        // Moves the start month back to January 1 of its year and keeps the time of day, so a
        // start in May becomes January 1 of that year.
        return App.getInstance().getStartMonth().withDayOfYear(1);
    }

    @Override
    public DateTime getLastSensorTime() {
        // Unlike getGraphEndTime, this is not stretched to the end of the year.
        return App.getInstance().getEndMonth();
    }

    @Override
    public DateTime getGraphEndTime() {
        DateTime endMonth = App.getInstance().getEndMonth();
        // The day-of-year maximum is 366 in a leap year and 365 otherwise, so the result is
        // December 31 of the end month's year.
        return endMonth.withDayOfYear(endMonth.dayOfYear().getMaximumValue());
    }

    /**
     * One navigation step is one whole year; a negative n moves back.
     */
    @Override
    public DateTime addDateIntervals(DateTime date, int n) { return date.plusYears(n); }

    /**
     * Maps chart point month (1 to 12) to the first day of that month in date's year; Joda throws
     * for a month outside 1 to 12.
     */
    @Override
    public DateTime point2Date(DateTime date, int month) {
        return date.withMonthOfYear(month).withDayOfMonth(1);
    }

    ///////////////////////////////////////////////////////
    ///  Common UI functionality handled outside this class
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_year);
        // Must follow setContentView, because the bound views only exist once the layout has been
        // inflated.
        ButterKnife.bind(this);
        CommonUI.disableDownloads = true; //deactivates dream downloads
        historyUtils.setCommonUI();
        mTitle.setText(getString((R.string.history_title_year)));
        CommonUI.setupMainMenu(this, this, R.id.menu, R.id.alarm_btn, R.id.status_btn,
            R.id.history_btn, R.id.mute_btn, R.id.goals_btn, R.id.settings_btn);

        //Adjust layouts by orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Portrait shows the vertical margin, the climate toggle and chart, and the menu.
            mFlowBottomMarginVert.setVisibility(View.VISIBLE);
            mFlowBottomMarginHoriz.setVisibility(View.GONE);
            mTemperatureHumidBtn.setVisibility(View.VISIBLE);
            mClimateGraph.setVisibility(View.VISIBLE);
            mMenu.setVisibility(View.VISIBLE);
        } else {
            // Landscape keeps only the flow chart, with the horizontal margin; the climate toggle,
            // climate chart and menu are hidden.
            mFlowBottomMarginVert.setVisibility(View.GONE);
            mFlowBottomMarginHoriz.setVisibility(View.VISIBLE);
            mTemperatureHumidBtn.setVisibility(View.GONE);
            mClimateGraph.setVisibility(View.GONE);
            mMenu.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared flags that mark other screens as active.
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        CommonUI.onResume(this, this, this);

        // Reattaches the helper, because onStop cleared it.
        historyUtils.setParentActivity(this, this);
        historyUtils.firstRun = true;
        // The labels are rebuilt on every resume, so they always use the current flow units.
        mCurrentProgressBtn.setText(getString(R.string.history_current_btn) + " " + historyUtils.flowUnits());
        mCurrentProgressBtn.setTextOn(getString(R.string.history_progress_btn) + " " + historyUtils.flowUnits());
        mCurrentProgressBtn.setTextOff(getString(R.string.history_current_btn) + " " + historyUtils.flowUnits());

        // For a Trident unit the labels are updated but no charts are drawn and the status button
        // is not set up.
        if (App.getInstance().isCurrentUnitTrident()) return;
        setDataAndDoCharts();
        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }

    @Override
    public void onBackPressed() {
        CommonUI.disableDownloads = true; //deactivates dream downloads
        super.onBackPressed();
    }
    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
        // Detaches the helper; onResume reattaches it before any chart is drawn.
        historyUtils.clearParentActivity();
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Job completion goes to the shared default handler, with this activity as both context
        // and activity.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // Uses the same Trident guard as onResume, so a download never draws charts for such a
        // unit.
        if (App.getInstance().isCurrentUnitTrident()) return;
        setDataAndDoCharts();
        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }


    ///////////////////////////////////////////////////////
    ///  OnCreate and event handling functionality inside class

    void setDataAndDoCharts(){
        // The date is set first and the axis labels and y data next, and only then are the charts
        // drawn; chart 2's button text is set before chart 2 is drawn.
        historyUtils.initDate();
        setXAxis();
        setYData();
        doChart1();
        historyUtils.setChart2BtnTxt();
        doChart2();
    }

    // Chart navigation button events
    @Override
    public void onClickLeftDateArrow() { historyUtils.onClickLeftDateArrow(); }
    @Override
    public void onClickRightDateArrow() { historyUtils.onClickRightDateArrow(); }


    ///////////////////////////////////////////////////////
    ///  Chart 1 functionality inside class

    @Override
    public void setXYData() {setYData(); }

    /**
     * Returns the list itself, not a copy; setXAxis replaces the reference rather than editing it.
     */
    @Override
    public ArrayList<String> getXAxis() {
        return mXAxis;
    }

    @Override
    public void setXAxis() {
        try {
            // Only the month changes in each label, so the year of the graph date has no effect on
            // the labels. Any exception is dropped; if getGraphDate throws, mXAxis keeps its
            // previous list.
            DateTime startTime = App.getInstance().getGraphDate();
            mXAxis = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                mXAxis.add(xAxisMonthFormat.print(startTime.withMonthOfYear(i)));
            }
            MyLog.d("[History Year][Set X Axis]" + mXAxis);
        } catch (Exception e){}
    }

    @Override
    public ArrayList<BarDataSet> getChart1YData() {
        return historyUtils.getChart1YData();
    }
    @Override
    public ArrayList<LineDataSet> getChart2YData() {
        return historyUtils.getChart2YData();
    }

    @Override
    public void setYData() {
        historyUtils.setYData();
    }

    /**
     * Always twelve, one point per month, matching the twelve labels from setXAxis.
     */
    @Override
    public int nPointsOnGraph(DateTime date) { return 12; }

    @Override
    public void doChart1() {
        historyUtils.doChart1();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Chart selection and deselection both use the helper's default handling.
        historyUtils.defaultOnValueSelected(e, dataSetIndex, h);
    }

    @Override
    public void onNothingSelected() {
        historyUtils.defaultOnNothingSelected();
    }

    //////////////////////////////////////////////////////
    /// Chart 2 functionality inside class
    @Override
    public void doChart2() {
        historyUtils.doChart2();
    }
}
