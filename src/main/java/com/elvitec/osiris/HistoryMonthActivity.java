/*
 * Runs the month view of the history screens: the activity supplies month-specific date arithmetic
 * and hands charting, navigation and data preparation to a shared HistoryUtils instance. The graph
 * range is snapped to whole months around the first and last days with data held by the App
 * singleton, with one point per day of the month. onCreate binds views and arranges them by
 * orientation. onResume re-attaches the helper and redraws through setDataAndDoCharts. onStop
 * detaches it again. The HistoryUtils.ParentActivity methods here either compute month dates or
 * forward straight back into historyUtils.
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

public class HistoryMonthActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack,
        HistoryUtils.ParentActivity {
    /**
     * Label handed to HistoryUtils together with the MONTH mode.
     */
    final static String TAG = "[History Month]";

    /**
     * Prints the short month name, a comma and the year; passed to HistoryUtils as its display
     * date format.
     */
    final DateTimeFormatter displayDateFormat = DateTimeFormat.forPattern("MMM, YYYY");

    /**
     * Filled in by ButterKnife.bind in onCreate through HistoryMonthActivity_ViewBinding, so it is
     * null until then.
     */
    @BindView(R.id.title_txt)
    TextView mTitle;
    @BindView(R.id.current_progress_btn)
    ToggleButton mCurrentProgressBtn;
    @BindView(R.id.flow_graph)
    View mFlowGraph;
    @BindView(R.id.flow_bottom_margin_vert)
    View mFlowBottomMarginVert;
    @BindView(R.id.flow_bottom_margin_horiz)
    View mFlowBottomMarginHoriz;
    @BindView(R.id.temperature_humidity_btn)
    ToggleButton mTemperatureHumidBtn;
    @BindView(R.id.climate_graph)
    View mClimateGraph;
    @BindView(R.id.menu)
    View mMenu;

    /**
     * Built during instance construction, before onCreate has inflated any layout, so it receives
     * view ids rather than views, with this activity given both as the first and second arguments.
     * The two 1000 values and the false flag are passed through unexplained here.
     */
    HistoryUtils historyUtils = new HistoryUtils(this, this,
            TAG, HistoryUtils.Activity.MONTH, displayDateFormat,
            R.id.title_txt, R.id.day_btn, R.id.week_btn, R.id.month_btn, R.id.year_btn,
            R.id.left_day_arrow, R.id.right_day_arrow, R.id.date,
            R.id.current_progress_btn, R.id.temperature_humidity_btn,
            R.id.flow_graph, R.id.climate_graph,
            1000, 1000,
            false, HistoryDayActivity.class);

    @Override
    public HashMap<String, JSONObject> getSensorData() {
        return App.getInstance().getSensorDays();
    }

    @Override
    public DateTime getGraphStartTime(){
        // first date with sensor data
        DateTime startSensorTime = App.getInstance().getStartDay();
        // month logic: set start date on first of month
        startSensorTime = startSensorTime.withDayOfMonth(1);
        return startSensorTime;
    }

    @Override
    public DateTime getLastSensorTime(){
        return App.getInstance().getEndDay();
    }

    @Override
    public DateTime getGraphEndTime(){
        // get last day with sensor data
        DateTime graphEndDate = App.getInstance().getEndDay();
        // month logic: set last date to last day of month
        int maxDay = graphEndDate.dayOfMonth().getMaximumValue();
        graphEndDate = graphEndDate.withDayOfMonth(maxDay);
        return graphEndDate;
    }

    @Override
    public DateTime addDateIntervals(DateTime date, int n){
        return date.plusMonths(n);
    }

    @Override
    public int nPointsOnGraph(DateTime date){
        return date.dayOfMonth().getMaximumValue();
    }

    @Override
    public DateTime point2Date(DateTime startDate, int xI) {
        try {
            return startDate.withDayOfMonth(xI);
        } catch (Exception ie) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_month);
        ButterKnife.bind(this);
        CommonUI.disableDownloads = true;
        historyUtils.setCommonUI();
        mTitle.setText(getString(R.string.history_title_month));
        CommonUI.setupMainMenu(this,
                this,
                R.id.menu,
                R.id.alarm_btn,
                R.id.status_btn,
                R.id.history_btn,
                R.id.mute_btn,
                R.id.goals_btn,
                R.id.settings_btn);
        // Portrait shows the climate graph, its toggle, the main menu and the vertical margin.
        // Landscape hides all of them and uses the horizontal margin, leaving only the flow graph
        // area.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            mFlowBottomMarginVert.setVisibility(View.VISIBLE);
            mFlowBottomMarginHoriz.setVisibility(View.GONE);
            mTemperatureHumidBtn.setVisibility(View.VISIBLE);
            mClimateGraph.setVisibility(View.VISIBLE);
            mMenu.setVisibility(View.VISIBLE);
        }else {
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
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        CommonUI.onResume(this, this, this);
        historyUtils.setParentActivity(this, this);
        historyUtils.firstRun = true;
        mCurrentProgressBtn.setText(getString(R.string.history_current_btn) + " " + historyUtils.flowUnits());
        mCurrentProgressBtn.setTextOn(getString(R.string.history_progress_btn) + " " + historyUtils.flowUnits());
        mCurrentProgressBtn.setTextOff(getString(R.string.history_current_btn) + " " + historyUtils.flowUnits());
        // For a Trident unit nothing is charted and the status button is not set up.
        if (App.getInstance().isCurrentUnitTrident()) return;
        setDataAndDoCharts();
        CommonUI.setupStatusBtn(this,
                this,
                R.id.alarm_btn,
                R.id.status_btn);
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
        historyUtils.clearParentActivity();
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        if (App.getInstance().isCurrentUnitTrident()) return;
        setDataAndDoCharts();
        CommonUI.setupStatusBtn(this,
                this,
                R.id.alarm_btn,
                R.id.status_btn);
    }

    // -------------------------------------------------------------------------------------------//
    //                                        History
    // -------------------------------------------------------------------------------------------//

    void setDataAndDoCharts(){
        // Init date
        historyUtils.initDate();
        setXYData();
        doChart1();
        historyUtils.setChart2BtnTxt();
        doChart2();
    }

    @Override
    public void onClickLeftDateArrow(){
        historyUtils.onClickLeftDateArrow();
    }

    @Override
    public void onClickRightDateArrow(){
        historyUtils.onClickRightDateArrow();
    }

    @Override
    public void setXYData() {
        historyUtils.setXYData();
    }


    @Override
    public ArrayList<String> getXAxis() {
        return historyUtils.getXAxis();
    }

    @Override
    public void setXAxis() {
        historyUtils.setXAxis();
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
     * CHART 1: Flow Rate
     */
    @Override
    public void doChart1(){
        historyUtils.doChart1();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h){
        historyUtils.defaultOnValueSelected(e, dataSetIndex, h);
    }

    @Override
    public void onNothingSelected(){
        historyUtils.defaultOnNothingSelected();
    }

    /**
     * CHART 2
     * 1. Temperature
     * 2. Relative Humidity
     */
    @Override
    public void doChart2(){
        historyUtils.doChart2();
    }

}
