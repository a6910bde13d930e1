/*
 * Shows diagnostics for the current unit: a line graph of flow level per sensor minute, and a
 * table of last-connect and calibration values. onCreate binds the views and fills the fixed key
 * labels. onResume requests fresh diagnostics and at once redraws from whatever the app already
 * holds, and dreamJobDoneCallback redraws again when the GET_DIAGNOSTICS job reports back. Every
 * redraw goes through updatePage, which reads sensor minutes, the current unit and the calibration
 * from the App singleton, and which skips Trident units.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * Display all the diagnostic data from the Osiris, including the flow rate graph and some calibration data.
 */
public class DiagnosticActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack {

    /**
     * Graph labels and data sets. setXYData rebuilds both together before each draw, and doGraph
     * reads both.
     */
    ArrayList<String> xData;
    ArrayList<LineDataSet> yData;
    final String GRAPH_LEGEND = "Flow Levels";
    static final String TAG = "[Diagnostic]";

    @BindView(R.id.title_txt)
    TextView title;
    @BindView(R.id.subtitle)
    TextView subTitle;
    @BindView(R.id.graph)
    LineChart graph;
    @BindView(R.id.last_connect_time_row)
    LinearLayout lastConnectTimeRow;
    @BindView(R.id.calibration_time_row)
    LinearLayout calibrationTimeRow;
    @BindView(R.id.calibration_flow_off_level_row)
    LinearLayout calibrationOffLevelRow;
    @BindView(R.id.calibration_flow_on_threshold_row)
    LinearLayout calibrationOnThresholdRow;
    @BindView(R.id.calibration_pass_row)
    LinearLayout calibrationPassRow;
    @BindView(R.id.button_layout)
    View backButton;

    TextView lastConnectTimeKey;
    TextView lastConnectTimeValue;

    TextView calibrationTimeKey;
    TextView calibrationTimeValue;

    TextView calibrationOffLevelKey;
    TextView calibrationOffLevelValue;

    TextView calibrationOnThresholdKey;
    TextView calibrationOnThresholdValue;

    TextView calibrationPassKey;
    TextView calibrationPassValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        // Binding must come before assignUiPointers, which searches inside the bound row layouts.
        ButterKnife.bind(this);

        CommonUI.onCreate();
        assignUiPointers();
        setupTitle();
        setupTableKeys();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        CommonUI.onResume(this, this, this);

        // The result comes back through dreamJobDoneCallback. Until then, updatePage draws with
        // the data the app already has.
        App.getInstance().osirisDreamAPI().getDiagnostics();
        updatePage();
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

    /**
     * Every row uses the same two-text layout, so each key and value is found by the shared ids
     * inside its own row.
     */
    void assignUiPointers() {
        lastConnectTimeKey = (TextView) lastConnectTimeRow.findViewById(R.id.vertical_row_key);
        lastConnectTimeValue = (TextView) lastConnectTimeRow.findViewById(R.id.vertical_row_value);
        calibrationTimeKey = (TextView) calibrationTimeRow.findViewById(R.id.vertical_row_key);
        calibrationTimeValue = (TextView) calibrationTimeRow.findViewById(R.id.vertical_row_value);
        calibrationOffLevelKey = (TextView) calibrationOffLevelRow.findViewById(R.id.vertical_row_key);
        calibrationOffLevelValue = (TextView) calibrationOffLevelRow.findViewById(R.id.vertical_row_value);
        calibrationOnThresholdKey = (TextView) calibrationOnThresholdRow.findViewById(R.id.vertical_row_key);
        calibrationOnThresholdValue = (TextView) calibrationOnThresholdRow.findViewById(R.id.vertical_row_value);
        calibrationPassKey = (TextView) calibrationPassRow.findViewById(R.id.vertical_row_key);
        calibrationPassValue = (TextView) calibrationPassRow.findViewById(R.id.vertical_row_value);
    }

    void setupTitle() {
        CommonUI.setTextViewFontToPlay(this, title);
        title.setText(getString(R.string.diagnostic_title));
    }

    /**
     * With unit_name Pump, device string Dev and unit_id 7, this builds "Pump (Dev 7)". On any
     * missing field or other exception, the title keeps the text set by setupTitle.
     */
    void setTitle() {
        try {
            String osirisDevice = App.getInstance().getCurrentDevice();
            int osirisDeviceNumber = App.getInstance().getCurrentUnit().getInt("unit_id");
            String setTitleText = App.getInstance().getCurrentUnit().getString("unit_name") + " (" + osirisDevice + " " + osirisDeviceNumber + ")";
            title.setText(setTitleText);
        } catch (Exception e) {
        }
    }

    void setupTableKeys() {
        lastConnectTimeKey.setText(getString(R.string.last_connect_time));
        calibrationTimeKey.setText(getString(R.string.calibration_time));
        calibrationOffLevelKey.setText(getString(R.string.calibration_off_level));
        calibrationOnThresholdKey.setText(getString(R.string.calibration_on_threshold));
        calibrationPassKey.setText(getString(R.string.calibration_result));
    }

    @OnClick(R.id.button_layout)
    void back() {
        CommonUI.redirectToSettings(this, this);
    }

    /**
     * For Trident units nothing is refreshed, so the title, graph and table keep their earlier
     * state.
     */
    void updatePage() {
        if (App.getInstance().isCurrentUnitTrident()) {
            return;
        }
        setTitle();
        setDataAndDoGraph();
        setCalibrationTableData();
    }

    void setDataAndDoGraph() {
        setXYData();
        doGraph();
    }

    public void setXYData() {
        this.xData = sensorMinutesToXData();
        this.yData = sensorMinutesToYData();
        MyLog.d("Set XY Data X Data = " + this.xData);
        MyLog.d("Set XY Data Y Data = " + this.yData);
    }

    /**
     * The minutes map keeps the rows in the order they came, by time, so the x labels run in time
     * order and stay aligned with the y entries, which walk the same map.
     */
    ArrayList<String> sensorMinutesToXData() {
        // If any row lacks a readable rd string, the whole result is empty, and isGraphDataInvalid
        // then skips the graph.
        try {
            ArrayList<String> rds = new ArrayList<>();
            HashMap<String, JSONObject> sensorMinutes = App.getInstance().getSensorMinutes();
            for (Map.Entry<String, JSONObject> thisMinute : sensorMinutes.entrySet()) {
                String thisRd = thisMinute.getValue().getString("rd");
                rds.add(thisRd);
            }
            return rds;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * All entries are wrapped in a single data set, so on success the list has exactly one
     * element, even when there are no entries; only a failure returns an empty list.
     */
    ArrayList<LineDataSet> sensorMinutesToYData() {
        try {
            ArrayList<Entry> yEntries = sensorMinutesToYEntries();
            MyLog.d("Y Entries = " + yEntries);
            LineDataSet yDataSet = graphEntriesToLineDataset(yEntries, GRAPH_LEGEND);
            ArrayList<LineDataSet> yData = new ArrayList<>();
            yData.add(yDataSet);
            return yData;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Walks the same map as sensorMinutesToXData and gives the i-th minute x position i, so the
     * third entry gets index 2 and matches the third label. The plotted value is fl; a row without
     * fl empties the whole list.
     */
    ArrayList<Entry> sensorMinutesToYEntries() {
        try {
            ArrayList<Entry> yEntries = new ArrayList<>();
            HashMap<String, JSONObject> sensorMinutes = App.getInstance().getSensorMinutes();
            int counter = 0;
            for (Map.Entry<String, JSONObject> thisMinute : sensorMinutes.entrySet()) {
                JSONObject thisMinuteObj = thisMinute.getValue();
                Entry thisYEntry = new Entry(thisMinuteObj.getInt("fl"), counter);
                yEntries.add(thisYEntry);
                counter++;
            }
            return yEntries;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }


    LineDataSet graphEntriesToLineDataset(ArrayList<Entry> entries, String legend) {
        LineDataSet entryDataSet = new LineDataSet(entries, " " + legend);
        entryDataSet.setDrawValues(false);
        entryDataSet.setColor(AppColor.AQUA);
        entryDataSet.setDrawCircles(false);
        entryDataSet.setLineWidth(2f);
        entryDataSet.setDrawFilled(false);
        entryDataSet.setFillColor(AppColor.AQUA);
        entryDataSet.setDrawCubic(false);
        return entryDataSet;
    }

    public void doGraph() {
        // Leaves the chart untouched when there is nothing to plot; for example, no sensor minutes
        // gives an empty xData.
        if (isGraphDataInvalid()) {
            return;
        }
        setupGraphMisc();
        setupGraphLegend();
        setupXAxis();
        setGraphData();
        animateGraph();
    }

    boolean isGraphDataInvalid() {
        try {
            // sensorMinutesToYData returns one data set unless it fails, so an empty xData is the
            // usual reason this returns true.
            boolean nullData = xData == null || yData == null;
            return nullData || xData.size() < 1 || yData.size() < 1;
        } catch (Exception e) {
            return true;
        }
    }

    void setupGraphMisc() {
        graph.getAxisRight().setDrawLabels(false);
        graph.setDescription("");
        graph.setBackgroundColor(AppColor.WHITE);
    }

    void setupGraphLegend() {
        Legend graphLegend = graph.getLegend();
        graphLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        graphLegend.setEnabled(true);
    }

    void setupXAxis() {
        XAxis graphXAxis = graph.getXAxis();
        graphXAxis.setDrawAxisLine(true);
        graphXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        graphXAxis.setDrawGridLines(false);
    }

    void setGraphData() {
        // The x labels are passed alongside the data sets, and entries refer to the labels by
        // index. Both lists must therefore come from walks over the same minutes.
        LineData graphData = new LineData(xData, yData);
        graph.setData(graphData);
    }

    void animateGraph() {
        // Animates both axes over 1000 ms each; invalidate then redraws the chart with the new
        // data.
        graph.animateXY(1000, 1000);
        graph.invalidate();
    }

    public void setCalibrationTableData() {
        // Fields are filled in order, and an exception on any key stops the rest. Earlier rows
        // then show the new values while later ones keep their old text; for example, a
        // calibration without on_threshold still updates the time and the off level.
        try {
            JSONObject thisUnit = App.getInstance().getCurrentUnit();
            String lastConnectTime = thisUnit.getString("last_connect_time");
            lastConnectTimeValue.setText(lastConnectTime);
            JSONObject calibrationData = App.getInstance().getCalibration();
            String calibrationTime = calibrationData.getString("local_time");
            calibrationTimeValue.setText(calibrationTime);
            String calibrationOffLevel = "" + calibrationData.getInt("off_level");
            calibrationOffLevelValue.setText(calibrationOffLevel);
            String calibrationOnThreshold = "" + calibrationData.getInt("on_threshold");
            calibrationOnThresholdValue.setText(calibrationOnThreshold);
            String calibrationPass = calibrationData.getString("passed");
            calibrationPassValue.setText(calibrationPass);
        } catch (Exception e) {
        }
    }
    //Dream Job Callbacks


    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job dreamJob) {
        // Default handling runs for every job first; only GET_DIAGNOSTICS also redraws the page.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, dreamJob);
        if (dreamJob == OsirisDreamFactoryAPI.Job.GET_DIAGNOSTICS) {
            refreshScreenOnDreamDownload();
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        updatePage();
    }
}
