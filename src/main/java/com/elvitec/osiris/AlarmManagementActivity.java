/*
 * Shows the current unit's alarm details: a title, the unit name, a line chart of recent hourly
 * sensor readings, and advice text chosen by alarm type. On each resume and each data-download
 * callback, AlarmUtils first snapshots the current unit and its alarm type. updatePage then fills
 * the views. It builds the hour labels and the value and limit series into fields, and doChart
 * reads those fields afterwards. The alarm type decides how many hours are charted, which sensor
 * field is read, the line colour and the advice, while two buttons redirect to the responder page
 * or the status page.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.json.JSONObject;

public class AlarmManagementActivity extends Activity
        implements OsirisDreamFactoryAPI.JobDoneCallBack, AlarmUtils.ParentActivity {

    static final String TAG = "[Alarm Details]";
    /**
     * Built during field initialisation with this activity as both parent interface and context.
     * It holds the unit and alarm type that every chart and text method below reads, so
     * snapshotUnitAndAlarm must run before them.
     */
    AlarmUtils alarmUtils = new AlarmUtils(this, this, TAG, R.id.alarmType, R.id.unitName);
    @BindView(R.id.graph_unit) TextView graphUnit;
    @BindView(R.id.alarmGraph) LineChart lineChart;
    @BindView(R.id.advice) TextView advice;
    @BindView(R.id.responding) TextView whosRespondingButton;
    @BindView(R.id.returnMe) TextView returnToStatusPageButton;
    /**
     * Hour labels for the chart's x positions; null when the device time is more than 24 hours
     * away from the end hour.
     */
    ArrayList<String> mXAxis;
    /**
     * Value series plus an optional limit series; null after a failure in setYData, which makes
     * doChart skip drawing.
     */
    ArrayList<LineDataSet> mYAxis;
    /**
     * True until the first drawn chart after each resume, so only that draw is animated.
     */
    boolean firstRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_management);
        ButterKnife.bind(this);
        CommonUI.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);

        // Reset on every resume so returning to the screen replays the chart animation.
        this.firstRun = true;
        // The snapshot comes first because the title, graph label, point count and advice all
        // branch on the alarm type it sets.
        alarmUtils.snapshotUnitAndAlarm();
        alarmUtils.setCommonUI();
        updatePage();
    }

    void updatePage() {
        setTitle();
        setUnitName();
        setGraphUnit();
        setXYData(); // Must precede doChart(), order matters
        doChart();
        setAdvice();
    }

    @Override
    public void onBackPressed() {
        CommonUI.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    public void setTitle() {
        alarmUtils.setTitleDefault();
    }

    public void setUnitName() {
        alarmUtils.setUnitNameDefault();
    }

    void setGraphUnit() {
        // Flow alarms label the graph with the configured flow unit; every other type, including
        // an unset one, gets the temperature label.
        String graph_unit = alarmUtils.isFlowAlarm() ? flowGraphText() : temperatureGraphText();
        graphUnit.setText(graph_unit);
    }

    String temperatureGraphText() {
        String graph_unit = getString(R.string.alarm_temperature_graph);
        // The configured unit is appended after a degree sign in parentheses, so a unit of F gives
        // the temperature label followed by (°F).
        graph_unit += " (°" + App.getInstance().getConfigTemperatureUnit() + ")";
        return graph_unit;
    }

    String flowGraphText() {
        String graph_unit = getString(R.string.alarm_flow_graph);
        graph_unit += " (" + App.getInstance().getConfigFlowUnit() + ")";
        return graph_unit;
    }

    void setAdvice() {

        // FLOW, and a null type when no unit was snapshotted, both fall through to the leak
        // advice.
        AlarmUtils.AlarmType alarmType = alarmUtils.getAlarmType();

        if (alarmType == AlarmUtils.AlarmType.COLD) {
            advice.setText(
                    "Freezing water may cause the pipes to burst. What can I do?\n" +
                            "  1: Turn on the heat to warm your house.  OR\n" +
                            "  2: Drain the water out of the pipes:\n" +
                            "    A: Open circuit breaker to hot water heater.\n" +
                            "    B: Shut off the water main valve.\n" +
                            "    C: Turn on faucets.");
        } else if (alarmType == AlarmUtils.AlarmType.HOT) {
            advice.setText(
                    "Hot pipes may indicate a plumbing issue.\n" +
                            "  What can I do?\n" +
                            "    1: Check to see if there is anything abnormal happening near Osiris.\n" +
                            "    2: Check the temperature of the water coming out of your faucets. If very hot:\n" +
                            "      A: Check to see if your bathtub or laundry is running and the outlet is blocked.\n" +
                            "      B: Check the tempering valve on your hot water tank.\n" +
                            "      C: If the issue persists, consider calling a plumber.\n");
        } else {
            advice.setText(
                    "Leaking pipes can cause major damage to your home.\n" +
                            "  What can I do?\n" +
                            "    1: Shut off the water main valve to your house.\n" +
                            "    2: Open the circuit breaker to your hot water heater.\n" +
                            "    3: Locate the leak.\n" +
                            "    4: Turn on faucets to drain pipes.\n" +
                            "    5: Repair the leak.");
        }
    }

    @OnClick(R.id.responding)
    void whoIsResponding() {
        CommonUI.redirect(this, this, AlarmActivity.class);
    }

    @OnClick(R.id.returnMe)
    void returnToStatusPage() {
        CommonUI.redirectToStatus(this, this);
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Delegates to the shared handler, passing this activity as context and as the screen to
        // refresh.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // Re-snapshots so a unit or alarm type changed by the download is shown. After an earlier
        // drawn chart firstRun is already false, so this redraw is not animated.
        alarmUtils.snapshotUnitAndAlarm();
        updatePage();
    }

    public void setXYData() {
        setXAxis();
        setYData();
    }

    /**
     * Flow alarms chart the last 4 hours; every other type, including an unset one, charts the
     * last 12.
     */
    int nPointsOnGraph() {
        return (alarmUtils.getAlarmType() == AlarmUtils.AlarmType.FLOW) ? 4 : 12;
    }

    public ArrayList<String> getXAxis() {
        return mXAxis;
    }

    public void setXAxis() {
        try {
            mXAxis = new ArrayList<>();

            int nPointsOnGraph = nPointsOnGraph();

            DateTime devDateTime = Config.getDevDateTime();
            DateTime endHour = App.getInstance().getEndHour();
            // hoursBetween counts whole hours and may be negative, so the absolute value drops the
            // labels only when the two times are more than 24 full hours apart in either
            // direction.
            int lastHourDistance = Hours.hoursBetween(devDateTime, endHour).getHours();

            if (Math.abs(lastHourDistance) > 24) {
                mXAxis = null;
                return;
            }

            // The window ends at endHour inclusive: with 12 points and an end hour of 14:00 it
            // starts at 03:00, giving labels 3 AM through 2 PM.
            DateTime idx = endHour.minusHours(nPointsOnGraph - 1);
            for (int i = 0; i < nPointsOnGraph; i++) {
                int hourOfDay = idx.getHourOfDay();
                // Hour 0 becomes 12 AM, hour 12 becomes 12 PM and hour 13 becomes 1 PM.
                String graphXAxisValue = Integer.toString(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
                graphXAxisValue += (hourOfDay < 12) ? " AM" : " PM";
                mXAxis.add(graphXAxisValue);
                idx = idx.plusHours(1);
            }
            MyLog.d("[Init X Axis]" + mXAxis);
        } catch (Exception e) {
        }
    }

    ArrayList<LineDataSet> getYData() {
        return mYAxis;
    }

    void setYData() {
        try {
            int nPointsOnGraph = nPointsOnGraph();

            DateTime endHour = App.getInstance().getEndHour();
            // Uses the same window as setXAxis, so entry index i lines up with label i.
            DateTime idx = endHour.minusHours(nPointsOnGraph - 1);
            HashMap<String, JSONObject> sensorHours = App.getInstance().getSensorHours();
            ArrayList<Entry> valueEntries = new ArrayList<>();
            ArrayList<Entry> limitEntries = new ArrayList<>();

            double hour_temp;

            boolean isF = MyStr.cmp(App.getInstance().getCfgVal("appDisplayTempUnit"), "F");

            // The limit line is drawn only when its threshold key exists in the config; the float
            // values are read either way but are used only in that case.
            boolean isColdAlarm = (App.getInstance().getCfgField("devAlarmColdC") != null);
            boolean isHotAlarm = (App.getInstance().getCfgField("devAlarmHotC") != null);
            float coldC = App.getInstance().getCfgFloatVal("devAlarmColdC");
            float hotC = App.getInstance().getCfgFloatVal("devAlarmHotC");
            MyLog.d("[Set Y Data] Cold Limit = " + coldC + "C, Hot Limit = " + hotC + "C");

            // Thresholds are stored in Celsius and converted here so they share the display unit
            // with the readings.
            if (isF) {
                coldC = UnitUtils.celsiusToFahrenheit(coldC);
                hotC = UnitUtils.celsiusToFahrenheit(hotC);
                MyLog.d("[Set Y Data] Cold Limit = " + coldC + "F, Hot Limit = " + hotC + "F");
            }

            // Last raw temperature reading, before saturation
            double temp_tp = 0;

            for (int i = 0; i < nPointsOnGraph; i++) {
                String value = App.sensorDateHourFormat.print(idx);
                if (sensorHours.get(value) != null) {
                    if (alarmUtils.getAlarmType() != AlarmUtils.AlarmType.FLOW) {
                        // Read with getInt, so a fractional Celsius value in the data is truncated
                        // toward zero.
                        double tp = sensorHours.get(value).getInt("tp");
                        // A zero reading in the final hour is replaced by the previous reading
                        if ((i == (nPointsOnGraph - 1)) && ((tp < 0.1) && (tp > -0.1))) {
                            // If no earlier hour in the window had a reading, temp_tp is still 0,
                            // so the zero stays.
                            tp = temp_tp;
                        }
                        // The unclamped reading is remembered, so a replaced final hour gets the
                        // raw previous value.
                        temp_tp = tp;
                        // Clamped to -90..60 °C before conversion, so a 75 °C reading plots as 60
                        // °C, or 140 °F.
                        if (tp < -90) {
                            tp = -90;
                        } else if (tp > 60) {
                            tp = 60;
                        }
                        if (isF) {
                            MyLog.d("[Set Y Data] Temp = " + tp + "C");
                            hour_temp = UnitUtils.celsiusToFahrenheit((float) tp);
                        } else {
                            hour_temp = tp;
                        }
                    } else {
                        // Poseidon units keep fractional flow from fm; other units read it as an
                        // integer.
                        if(App.getInstance().isCurrentUnitPoseidon() == true){
                            hour_temp = sensorHours.get(value).getDouble("fm");
                        }else{
                            hour_temp = sensorHours.get(value).getInt("fm");
                        }

                        // Flow is clamped to 0..60, so a reading of 75 plots as 60.
                        if (hour_temp < 0) {
                            hour_temp = 0;
                        } else if (hour_temp > 60) {
                            hour_temp = 60;
                        }
                    }
                } else {
                    // An hour missing from sensorHours plots as 0, keeping one entry per label.
                    hour_temp = 0;
                }
                MyLog.d("[Set Y Data] Time = " + value + ", Value = " + hour_temp);
                valueEntries.add(new Entry((float) hour_temp, i));
                // The limit is a flat series at the threshold, with one entry per hour so it spans
                // the same x range as the data.
                if (alarmUtils.getAlarmType() == AlarmUtils.AlarmType.COLD && isColdAlarm) {
                    limitEntries.add(new Entry(coldC, i));
                } else if (alarmUtils.getAlarmType() == AlarmUtils.AlarmType.HOT && isHotAlarm) {
                    limitEntries.add(new Entry(hotC, i));
                }
                idx = idx.plusHours(1);
            }

            mYAxis = new ArrayList<>();
            final int lineColor = (alarmUtils.getAlarmType() == AlarmUtils.AlarmType.FLOW) ? AppColor.BRIGHT_RED :
                    (alarmUtils.getAlarmType() == AlarmUtils.AlarmType.COLD) ? AppColor.BLUE :
                            AppColor.ORANGE;
            mYAxis.add(buildLineDataSet(valueEntries, " Data", lineColor));
            // The limit series is added only when it has an entry for every hour. That happens
            // only for COLD or HOT alarms whose threshold key exists.
            if(alarmUtils.getAlarmType() != AlarmUtils.AlarmType.FLOW && limitEntries.size() == valueEntries.size()) {
                mYAxis.add(buildLineDataSet(limitEntries, " Limit", AppColor.BRIGHT_RED));
            }

        } catch (Exception e) {
            // Any failure, such as an hour lacking the tp or fm field, discards both series, so
            // doChart leaves the chart untouched.
            MyLog.d("[Set Y Data] Exception! " + e.toString());
            mYAxis = null;
        }
    }

    /**
     * Configures the series for drawing: smoothed line, no point circles, no value labels. It
     * returns null if any setter throws.
     */
    LineDataSet buildLineDataSet(ArrayList<Entry> entries, String label, int color) {
        LineDataSet lineDataSet;
        try {
            lineDataSet = new LineDataSet(entries, label);
            lineDataSet.setDrawValues(false);
            lineDataSet.setColor(color);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setFillColor(AppColor.AQUA);
            lineDataSet.setDrawCubic(true);
        } catch (Exception e) {
            lineDataSet = null;
        }
        return lineDataSet;
    }

    public void doChart() {
        try {
            // Returns before touching the chart when setYData failed or built nothing. In that
            // case firstRun also stays true, so the next successful draw is animated.
            if (getYData() == null || getYData().size() < 1) {
                return;
            }

            lineChart.setDescription("");
            lineChart.setHighlightEnabled(false);
            Legend l = lineChart.getLegend();
            l.setEnabled(false);

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);

            // The left axis is not forced to include zero, so the scale follows the data range,
            // including negative temperatures.
            lineChart.getAxisLeft().setStartAtZero(false);
            lineChart.getAxisRight().setDrawLabels(false);

            // LineData pairs each entry's x index with the label at that position in the x list,
            // which is why both are built from the same point count.
            LineData data = new LineData(getXAxis(), getYData());
            lineChart.setData(data);
            // Animates over 1000 ms in both directions on the first draw after a resume; later
            // refreshes apply at once.
            if (firstRun) {
                lineChart.animateXY(1000, 1000);
                firstRun = false;
            } else {
                lineChart.animateXY(0, 0);
            }
            // Forces a redraw with the new data.
            lineChart.invalidate();
        } catch (Exception e) {
        }
    }
}
