/*
 * Shows one day of hourly flow readings as a 24-point bar or line chart, with that day's low and
 * high temperature and humidity in a table beside it. Each refresh runs initDate on the shared
 * HistoryUtils, then builds the hour labels, then the Y data set for the current chart mode, then
 * draws that mode's chart. The toggle button reruns the last three steps with the mode flipped.
 * Sensor readings and weather come from the App singleton, keyed by the graph date's sensor-format
 * string. HistoryUtils, built with this activity in both parent roles, handles date navigation and
 * the day, week, month and year buttons.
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
import butterknife.OnClick;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Implements JobDoneCallBack so finished downloads reach dreamJobDoneCallback, and
 * HistoryUtils.ParentActivity so the shared history helper can ask this screen for its dates,
 * point count and data.
 */
public class HistoryDayActivity extends Activity
        implements OsirisDreamFactoryAPI.JobDoneCallBack, HistoryUtils.ParentActivity {

    /**
     * Passed to HistoryUtils and prefixed to the X-axis log line.
     */
    static final String TAG  = "[History Day]";

    @BindView(R.id.title_txt) TextView mTitle;
    @BindView(R.id.line_bar_btn) ToggleButton mLineBarBtn;
    @BindView(R.id.graph1) LineChart lineChart;
    @BindView(R.id.bar_graph) BarChart barChart;

    @BindView(R.id.flow_bottom_vert_margin) View mFlowBottomVertMargin;
    @BindView(R.id.flow_bottom_horiz_margin) View mFlowBottomHorizMargin;
    @BindView(R.id.climate_table) View mClimateTable;

    @BindView(R.id.lo_temp_header) TextView mLoTempHeader;
    @BindView(R.id.hi_temp_header) TextView mHiTempHeader;
    @BindView(R.id.humid_header) TextView mHumidHeader;

    @BindView(R.id.lo_temp_cell) TextView lowTemperatureC;
    @BindView(R.id.hi_temp_cell) TextView highTemperatureC;
    @BindView(R.id.humid_cell) TextView humidity;

    @BindView(R.id.menu) View mMenu;

    /**
     * Hour labels from setXAxis, replaced whole on every rebuild; null until the first build,
     * which both chart methods check.
     */
    ArrayList<String> mXAxis;
    /**
     * Holds the single line data set from setYData; it is rebuilt only while the line mode is
     * active, so it can lag behind the bar set.
     */
    ArrayList<LineDataSet> mYAxis;
    /**
     * Holds the single bar data set from setYBarData; left as it was if a rebuild throws.
     */
    ArrayList<BarDataSet> mYBarsAxis;

    // Default = bar graph
    Boolean lineBarPressed = true;

    /**
     * Hourly readings keyed by sensor date plus "-" and a two-digit hour, the same keys
     * getFlowMinutes builds.
     */
    public HashMap<String, JSONObject> getSensorData() {
        return App.getInstance().getSensorHours();
    }

    public DateTime getGraphStartTime() {
        return App.getInstance().getStartHour();
    }

    /**
     * Returns the same end hour as getGraphEndTime.
     */
    public DateTime getLastSensorTime() {
        return App.getInstance().getEndHour();
    }

    public DateTime getGraphEndTime() {
        return App.getInstance().getEndHour();
    }

    /**
     * One interval is one day in this view, and a negative i steps back.
     */
    public DateTime addDateIntervals(DateTime t, int i) {
        return t.plusDays(i);
    }

    final DateTimeFormatter displayDateFormat = DateTimeFormat.forPattern("MMM dd, YYYY");

    /**
     * Created at field initialization, before onCreate, with the DAY mode, the display format and
     * the IDs of the title, period buttons, arrows and date view.
     */
    HistoryUtils historyUtils = new HistoryUtils(
            this, this,
            TAG, HistoryUtils.Activity.DAY, displayDateFormat,
            R.id.title_txt,
            R.id.day_btn, R.id.week_btn, R.id.month_btn, R.id.year_btn,
            R.id.left_day_arrow, R.id.right_day_arrow, R.id.date,
            -1, -1, -1, -1,
            1000, 1000,
            false, null);

    /**
     * Fixed at 24 for any date, matching the 24 labels in setXAxis and the 24 entries the flow
     * builders return.
     */
    public int nPointsOnGraph(DateTime date) {
        return 24;
    }

    /**
     * Points are 1-based: i=1 builds the key for hour "00" and i=24 the key for "23", in the same
     * date-hour shape as the sensor map. Any exception from formatting or parsing returns null.
     */
    public DateTime point2Date(DateTime date, int i) {
        try {
            String dateAndHour =  App.sensorDateFormat.print(date) + "-" + String.format(Locale.US, "%02d", i - 1);
            return App.sensorDateHourFormat.parseDateTime( dateAndHour );
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_day);

        // Binding must follow setContentView, because the views are looked up in the layout just
        // inflated.
        ButterKnife.bind(this);
        // Sets the shared CommonUI.disableDownloads flag, which onBackPressed sets as well.
        CommonUI.disableDownloads = true;

        historyUtils.setCommonUI();

        mTitle.setText( getString(R.string.history_title_day) );
        mHiTempHeader.setText( getString(R.string.history_day_hi_temp_header) );
        mLoTempHeader.setText( getString(R.string.history_day_lo_temp_header) );
        mHumidHeader.setText( getString(R.string.history_day_humid_header) );

        CommonUI.setupMainMenu(this, this,
                R.id.menu,
                R.id.alarm_btn, R.id.status_btn, R.id.history_btn, R.id.mute_btn, R.id.goals_btn, R.id.settings_btn);

        // Portrait shows the vertical bottom margin, the climate table and the menu. Any other
        // orientation shows the horizontal margin and hides the table and menu.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFlowBottomVertMargin.setVisibility(View.VISIBLE);
            mFlowBottomHorizMargin.setVisibility(View.GONE);
            mClimateTable.setVisibility(View.VISIBLE);
            mMenu.setVisibility(View.VISIBLE);
        }
        else {
            mFlowBottomVertMargin.setVisibility(View.GONE);
            mFlowBottomHorizMargin.setVisibility(View.VISIBLE);
            mClimateTable.setVisibility(View.GONE);
            mMenu.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d("ON RESUME");

        // The three CommonUI screen flags are reset to false before CommonUI.onResume is called.
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;

        CommonUI.onResume(this, this, this);

        // Re-attaches this activity, which onStop detached, and sets firstRun so the next line
        // chart animates once.
        historyUtils.setParentActivity(this, this);
        historyUtils.firstRun = true;

        MyLog.d("GET TEXT");
        // Both toggle states get the same text, so the button label does not change with the chart
        // mode.
        String txtOnOff = getString(R.string.history_current_btn) + " " + historyUtils.flowUnits();
        MyLog.d("flowUnits() = " + historyUtils.flowUnits());
        mLineBarBtn.setTextOn( txtOnOff );
        mLineBarBtn.setTextOff( txtOnOff );
        mLineBarBtn.setText( txtOnOff );

        MyLog.d("DO CHART");
        // No graph on trident
        if(App.getInstance().isCurrentUnitTrident())
            return;

        // Builds the chart only after the toggle text is set.
        setDataAndDoChart();

        CommonUI.setupStatusBtn(this, this,
                R.id.alarm_btn, R.id.status_btn);
        MyLog.d("ON RESUME DONE");
    }

    /**
     * Sets the downloads flag before the default back handling finishes the activity.
     */
    public void onBackPressed() {
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs the app-wide cleanup, then detaches from HistoryUtils; onResume re-attaches.
        App.getInstance().globalGarbageCollection();
        historyUtils.clearParentActivity();
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Delegates to the App's default handler, passing this activity in both roles.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // No graph on trident
        if(App.getInstance().isCurrentUnitTrident())
            return;

        setDataAndDoChart();

        CommonUI.setupStatusBtn(this, this,
                R.id.alarm_btn, R.id.status_btn);
    }

    /**
     * Labels and Y data must exist before doChart1 reads them, so the order of the calls matters.
     */
    void setDataAndDoChart() {
        MyLog.d("SET DATA ? CHART");
        historyUtils.initDate();
        setXAxis();
        setXYData();
        doChart1();
    }

    @Override public void onClickLeftDateArrow() {
        historyUtils.onClickLeftDateArrow();
    }
    @Override public void onClickRightDateArrow() {
        historyUtils.onClickRightDateArrow();
    }

    /**
     * Flips the mode and rebuilds only that mode's data set. initDate is not called, so the shown
     * day stays the same.
     */
    @OnClick(R.id.line_bar_btn) void toggleLineAndBarChart() {
        lineBarPressed = ! lineBarPressed;
        setXAxis();
        setXYData();
        doChart1();
    }

    /**
     * true, the default, builds bars; false builds the line.
     */
    public void setXYData() {
        if(lineBarPressed)
            setYBarData();
        else
            setYData();
    }

    public ArrayList<String> getXAxis() {
        return mXAxis;
    }

    public void setXAxis() {
        try {
            mXAxis = new ArrayList<String>();
            for (int i = 0; i < 24; i++) {
                // Maps hour index to a 12-hour label: i=0 gives "12AM", i=11 gives "11AM", i=12
                // gives "12PM", i=13 gives "1PM".
                String hr = Integer.toString(i % 12 == 0 ? 12 : i % 12) + (i < 12 ? "AM" : "PM");
                mXAxis.add(hr);
            }
            MyLog.d(TAG + "[Init X Axis]" + getXAxis());
        }
        catch(Exception ex) {
        }
    }

    public ArrayList<LineDataSet> getYData() {
        return mYAxis;
    }

    public ArrayList<BarDataSet> getYDataBars() {
        return mYBarsAxis;
    }

    public ArrayList<BarDataSet> getChart1YData() {
        return historyUtils.getChart1YData();
    }

    public ArrayList<LineDataSet> getChart2YData() {
        return historyUtils.getChart2YData();
    }

    public void setYBarData() {
        try {
            // The graph date is formatted into the sensor date string, which serves as both the
            // flow key prefix and the weather lookup key.
            DateTime date = App.getInstance().getGraphDate();
            String dateStr = App.sensorDateFormat.print(date);

            ArrayList<BarEntry> flowData = getFlowBarMinutes(dateStr);

            App.Weather today = App.getInstance().getDayWeather(dateStr);
            // The unit is "F" only when the config value appDisplayTempUnit matches "F"; any other
            // value gives "C".
            boolean isTempUnitF = MyStr.cmp(App.getInstance().getCfgVal("appDisplayTempUnit"), "F");
            String tempUnit = isTempUnitF ? "F" : "C";

            // Values are rounded with Math.round, so a low of 21.6 shows as "22 °C"; humidity is
            // shown with a percent sign.
            String lowTempDetail = Math.round(today.mLowTemp) + " \u00B0" + tempUnit;
            lowTemperatureC.setText( lowTempDetail );

            String highTempDetail = Math.round(today.mHighTemp) + " \u00B0" + tempUnit;
            highTemperatureC.setText(highTempDetail);

            String humidDetail = Math.round(today.mHumid) + " %";
            humidity.setText(humidDetail);

            // The table text is set before the data set is built, so an exception after that point
            // still leaves the new weather showing while mYBarsAxis keeps its old value.
            BarDataSet today_data_set = new BarDataSet(flowData, " Today");
            today_data_set.setDrawValues(false);
            today_data_set.setColor(AppColor.AQUA);
            today_data_set.setHighLightColor(AppColor.DEEP_PURPLE);

            mYBarsAxis = new ArrayList<BarDataSet>();
            mYBarsAxis.add(today_data_set);
        }
        catch (Exception e) {
        }
    }

    public void setYData(){
        try {

            DateTime date = App.getInstance().getGraphDate();
            String dateStr = App.sensorDateFormat.print(date);
            // Applies the same weather table update as setYBarData, then styles the set as a
            // smoothed, filled line without point circles.
            ArrayList<Entry> flowData = getFlowMinutes(dateStr);

            App.Weather today = App.getInstance().getDayWeather(dateStr);
            boolean isTempUnitF = MyStr.cmp(App.getInstance().getCfgVal("appDisplayTempUnit"), "F");
            String tempUnit = isTempUnitF ? "F" : "C";

            String lowTempDetail = Math.round(today.mLowTemp) + " \u00B0" + tempUnit;
            lowTemperatureC.setText( lowTempDetail );

            String highTempDetail = Math.round(today.mHighTemp) + " \u00B0" + tempUnit;
            highTemperatureC.setText(highTempDetail);

            String humidDetail = Math.round(today.mHumid) + " %";
            humidity.setText(humidDetail);

            LineDataSet today_data_set = new LineDataSet(flowData, " Today");
            today_data_set.setDrawValues(false);
            today_data_set.setColor(AppColor.AQUA);
            today_data_set.setDrawCircles(false);
            today_data_set.setLineWidth(2f);
            today_data_set.setDrawFilled(true);
            today_data_set.setFillColor(AppColor.AQUA);
            today_data_set.setDrawCubic(true);


            // Replaced only on success; any exception above is swallowed and the previous list
            // stays.
            mYAxis = new ArrayList<LineDataSet>();
            mYAxis.add(today_data_set);

        }
        catch (Exception e) {
        }
    }

    ArrayList<Entry> getFlowMinutes(String dateStr) {
        try {

            HashMap<String, JSONObject> sensorData = App.getInstance().getSensorHours();
            ArrayList<Entry> flowData = new ArrayList<Entry>();
            for(int i=0; i<24; i++) {
                String dateHr = dateStr + "-" + String.format(Locale.US, "%02d", i);
                // A missing hour counts as 0. Poseidon units read "fm" as a double and other units
                // as an int.
                float fm = sensorData.get(dateHr) == null ? 0 : App.getInstance().isCurrentUnitPoseidon() ?
                        (float)sensorData.get(dateHr).getDouble("fm") :
                        (float)sensorData.get(dateHr).getInt("fm");
                MyLog.d("i = " + i + ", date = " + dateHr + ", data = " + sensorData.get(dateHr) + " = " + fm);
                // The entry's x index is the hour, so index 13 lines up with the "1PM" label.
                flowData.add(new Entry(fm, i));
            }
            return flowData;
        }
        catch(Exception ex) {
            // Any exception, such as a record without "fm", discards all hours and returns an
            // empty list.
            MyLog.d( "[Get Flow Min] Exception = " + ex.toString() );
            // Shouldn't happen
            return new ArrayList<Entry>();
        }
    }

    /**
     * Uses the same hourly lookup as getFlowMinutes, but produces bar entries.
     */
    ArrayList<BarEntry> getFlowBarMinutes(String dateStr) {
        try {

            HashMap<String, JSONObject> sensorData = App.getInstance().getSensorHours();
            ArrayList<BarEntry> flowData = new ArrayList<BarEntry>();
            for(int i=0; i<24; i++) {
                String dateHr = dateStr + "-" + String.format(Locale.US, "%02d", i);
                // Missing hours count as 0; Poseidon units read "fm" as a double and others as an
                // int.
                float fm = sensorData.get(dateHr) == null ? 0 : App.getInstance().isCurrentUnitPoseidon() ?
                        (float)sensorData.get(dateHr).getDouble("fm") :
                        (float)sensorData.get(dateHr).getInt("fm");
                MyLog.d("i = " + i + ", date = " + dateHr + ", data = " + sensorData.get(dateHr) + " = " + fm);
                flowData.add(new BarEntry(fm, i));
            }
            return flowData;
        }
        catch(Exception ex) {
            // An exception for any hour returns an empty list for the whole day.
            MyLog.d( "[Get Flow Min] Exception = " + ex.toString() );
            // Shouldn't happen
            return new ArrayList<BarEntry>();
        }
    }

    public void doChart1() {
        // true draws bars, false draws the line.
        if(lineBarPressed) doBarChart1();
        else doLineChart1();
    }

    public void doLineChart1() {

        try {
            // The bar chart is hidden before any check, so only the line chart is visible even
            // when the method returns early.
            barChart.setVisibility(View.GONE);
            lineChart.setVisibility(View.VISIBLE);

            MyLog.d("getXAxis() = " + (getXAxis() == null ? "null" : "got"));
            MyLog.d("getYData() = " + (getYData() == null ? "null" : "got"));
            MyLog.d("getXAxis().size() = " + getXAxis().size());
            MyLog.d("getYData().size() = " + getYData().size());

            // Returns early, without drawing, if the labels or the data-set list are null or
            // empty.
            if (getXAxis() == null || getYData() == null ||
                    getXAxis().size() < 1 || getYData().size() < 1) {
                // At least one of the data arrays is null or empty, and graph will fail.
                return;
            }

            // The data pairs the 24 labels with the data set's entries by x index.
            LineData data = new LineData(getXAxis(), getYData());

            // Hides the right-axis labels, the description and the legend, and puts the X axis at
            // the bottom without grid lines.
            lineChart.getAxisRight().setDrawLabels(false);

            lineChart.setDescription("");
            lineChart.getLegend().setEnabled(false);

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            xAxis.setDrawGridLines(false);

            lineChart.setBackgroundColor(AppColor.WHITE);

            lineChart.setData(data);

            // Only the first draw after onResume animates, for 1000 ms on each axis; later draws
            // in the same visit appear at once.
            if (historyUtils.firstRun) {
                lineChart.animateXY(1000, 1000);
                historyUtils.firstRun = false;
            }
            else {
                lineChart.animateXY(0, 0);
            }

            lineChart.invalidate();
        }
        catch(Exception ex) {
            // Shouldn't happen
        }
    }

    public void doBarChart1() {

        try {

            // Hides the line chart first, so only the bar chart shows even if the method returns
            // early.
            lineChart.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);

            if (getXAxis() == null || getYDataBars() == null ||
                    getXAxis().size() < 1 || getYDataBars().size() < 1) {
                // At least one of the data arrays is null or empty, and graph will fail.
                return;
            }

            barChart.setDescription("");
            barChart.getLegend().setEnabled(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            xAxis.setDrawGridLines(false);

            barChart.getAxisRight().setDrawLabels(false);

            BarData data = new BarData(getXAxis(), getYDataBars());

            barChart.setData(data);

            // Bar redraws never animate, unlike the first line draw.
            barChart.animateXY(0, 0);

            barChart.invalidate();
        }
        catch(Exception ex) {
            // Shouldn't happen
        }
    }

    public void doChart2() {
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Chart selection events go to HistoryUtils' default handling.
        historyUtils.defaultOnValueSelected(e, dataSetIndex, h);
    }

    @Override
    public void onNothingSelected() {
        historyUtils.defaultOnNothingSelected();
    }
}
