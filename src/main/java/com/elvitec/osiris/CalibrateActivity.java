/*
 * Guides the user through calibrating the unit as a numbered sequence of steps, where each call to
 * doCalStep runs the step held in calStep and then advances it. Four things move the flow on: the
 * action button, a CountDownTimer whose end calls doCalStep, local server job results arriving in
 * localJobDoneCallback, and the Wi-Fi result in onConnected. The phone joins the unit's access
 * point and checks that the unit has internet. It then sends flow-off and flow-on calibration
 * commands, waits, fetches each waveform and charts its FFT magnitude and raw samples. Failures
 * rewind calStep to an earlier step, while cancelling or finishing returns to settings; the job
 * callback and Wi-Fi receiver are set in onResume and removed in onPause.
 */
package com.elvitec.osiris;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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

/**
 * Implements the Wi-Fi event and both job-done callback interfaces, but only onConnected and
 * localJobDoneCallback drive the steps; the other callbacks are empty or only reset the title.
 */
public class CalibrateActivity extends Activity implements WifiEventResponder, OsirisDreamFactoryAPI.JobDoneCallBack, OsirisLocalServerAPI.JobDoneCallBack {

    static final String TAG = "[Calibrate]";

    /**
     * Timer lengths in milliseconds for startJobTimer; they are static but not final. The 10 ms
     * skip wait exists only to run the next step after the current doCalStep call has finished.
     */
    static int SKIP_STEP_TIME_MILLIS = 10;
    /**
     * unitStartupTime picks between these two boot waits: 90000 ms for the listed older PIC32
     * firmware revisions, 30000 ms otherwise.
     */
    static int SHORT_STARTUP_TIME_MILLIS = 30000;
    static int STARTUP_TIME_MILLIS = 90000;
    /**
     * Waits after the capture command (3 s) and after a calibrate command (14 s), started in steps
     * 9/15 and 7/13.
     */
    static int CAPTURE_WAVEFORM_TIME_MILLIS = 3000;
    static int CALIBRATION_TIME_MILLIS = 14000;

    /**
     * Command names passed to sendCommands: flow-off in step 6, flow-on in step 12, capture in
     * steps 8 and 14, and the combined Wi-Fi-off command in step 18.
     */
    static final String CALIBRATE_FLOW_ON_COMMAND = "calibrate_flow_on";
    static final String CALIBRATE_FLOW_OFF_COMMAND = "calibrate_flow_off";
    static final String CALIBRATE_WIFI_OFF_FLOW_OFF_COMMAND = "calibrate_wifi_off_flow_off";
    static final String CAPTURE_WAVEFORM_COMMAND = "capture_waveform";

    /**
     * Filled only by cfg2Wifi from non-empty config values and null until then, which keeps step 3
     * repeating.
     */
    String mOsirisSsid;
    String mOsirisPassword;
    /**
     * Copied from the App waveform value when a good waveform is charted, and shown in the
     * flow-on/off level messages.
     */
    long stdDev;

    WifiManager mainWifi;
    /**
     * Created once in onCreate, but registered only in onResume and unregistered in onPause.
     */
    WifiReceiver wifiReciever;

    /**
     * Index of the step doCalStep runs next, from 0 to 20. Failure handling and bad-level checks
     * set it back, and passing 20 resets it to 0.
     */
    int calStep = 0;

    /**
     * Whole-display size in pixels, read from system metrics rather than this window; resizeGraph
     * divides the height.
     */
    int screenWidth, screenHeight;

    @BindView(R.id.titleCal)
    TextView title;

    @BindView(R.id.calMessage)
    TextView message;

    @BindView(R.id.RelativeLayoutList)
    RelativeLayout checklistLayout;

    @BindView(R.id.relativeLayoutFFT)
    RelativeLayout fftMagnitudeLayout;

    @BindView(R.id.relativeLayoutFFT2)
    RelativeLayout fftPhaseLayout;

    /**
     * At most one step timer is pending, because startJobTimer cancels the previous one before
     * starting another.
     */
    CountDownTimer jobTimer;

    @BindView(R.id.lineChartFFT)
    LineChart fftMagnitudeChart;
    @BindView(R.id.lineChartFFT2)
    LineChart fftPhaseChart;

    @BindView(R.id.button)
    View actionButton;
    @BindView(R.id.button_text)
    TextView actionButtonText;

    @BindView(R.id.cancel_button)
    View cancelButton;
    @BindView(R.id.cancel_button_text)
    TextView cancelButtonText;

    /**
     * Set by cancel and cleared in onResume. While it is set, onConnected redirects to settings
     * and local job results do not advance the steps.
     */
    Boolean didPressCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibrate_activity);
        ButterKnife.bind(this);
        // The permission request is asynchronous, so setup continues without waiting for the
        // user's answer.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION} , 127);

        CommonUI.disableDownloads = true;

        CommonUI.setTextViewFontToPlay(this, R.id.titleCal);

        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // With a 1920 px tall display, the magnitude chart gets 640 px, the waveform chart 480 px
        // and the checklist 320 px.
        resizeGraph(fftMagnitudeLayout, 3);
        resizeGraph(fftPhaseLayout, 4);
        resizeGraph(checklistLayout, 6);

        message.setAlpha(0.7f);

        actionButtonText.setAlpha(0.7f);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButtonText.setText(getString(R.string.action_cancel));
        cancelButtonText.setAlpha(0.7f);

        // Initiate wifi service manager
        mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Check for wifi is disabled
        if (mainWifi.isWifiEnabled() == false) {
            // If wifi disabled then enable it
            Toast.makeText(getApplicationContext(), "Turning WiFi On...",
                    Toast.LENGTH_LONG).show();

            mainWifi.setWifiEnabled(true);
        }

        // wifi connection broadcast receiver
        wifiReciever = new WifiReceiver();
        wifiReciever.setEventResponder(this);

        // With calStep at 0, this shows the Begin prompt and leaves calStep at 1 for the first
        // button press.
        doCalStep();
     }

    /**
     * Clicks only arrive while enableCalibrateButton has made the button clickable, so the user
     * cannot skip past a timer or a job in progress.
     */
    @OnClick(R.id.button) void doAction() {doCalStep();};

    /**
     * The warning toast appears when there is no active network, or past step 0 unless the flow is
     * at step 4 with no known SSID or password. For example, pressing cancel on the Begin screen
     * while on a network gives no toast.
     */
    @OnClick(R.id.cancel_button) void cancel() {
        if (calStep > 0 && (calStep != 4 || (mOsirisSsid != null && mOsirisPassword != null))
                || !isNetworkAvailable()) {
            Toast.makeText(this,
                    getString(R.string.connect_unit_connect_home_failed), Toast.LENGTH_LONG).show();
        }
        CommonUI.redirectToSettings(this, this);
        didPressCancel = true;
    }

    /**
     * Height becomes screenHeight divided by divideBy, truncated to an int; the width is left as
     * it is.
     */
    void resizeGraph(RelativeLayout layout, int divideBy) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = (int) (screenHeight/(double)divideBy);
        layout.setLayoutParams(params);
    }

    void enableCalibrateButton() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setClickable(true);
        actionButtonText.setTextColor(AppColor.TEAL);
    }

    /**
     * The button stays visible but stops taking clicks, which parks the flow until a timer, a job
     * result or onConnected calls doCalStep.
     */
    void disableCalibrateButton() {
        actionButton.setClickable(false);
        actionButtonText.setText("Working...");
        actionButtonText.setTextColor(Color.rgb(155, 235, 235));
    }

    /**
     * Steps that return early skip the final increment and so stay on the same step. Steps that
     * set calStep themselves are still incremented afterwards; for example, setting 5 makes the
     * next button press run step 6.
     */
    private void doCalStep() {
        switch (calStep) {
            case 0: // Begin
                showFftGraphs(false);
                message.setText("Osiris will guide you\nthrough calibration");
                actionButtonText.setText("Begin");
                enableCalibrateButton();
                // Clears the connected flag so only a fresh onConnected result at step 4 can mark
                // the unit's Wi-Fi as joined.
                App.getInstance().setWifiConnected(false);
                break;
            case 1: // Unplug
                message.setText("Unplug Osiris from wall\nWait a few seconds\nPlug Osiris back in");
                actionButtonText.setText("Done");
                break;
            case 2: // Startup Timer
                message.setText("Waiting " + unitStartupSeconds() + " seconds\nfor Osiris to boot up");
                disableCalibrateButton();
                // When the boot timer ends, it calls doCalStep, which by then runs step 3.
                startStartupTimer();
                break;
            case 3: // Connect to Osiris wifi
                cfg2Wifi();
                // With no stored SSID or password, the step returns before the increment, so
                // calStep stays 3 and the button, enabled again, repeats this step.
                if (mOsirisSsid == null || mOsirisPassword == null) {
                    enableCalibrateButton();
                    return;
                }
                message.setText("Connecting to " + mOsirisSsid + " WiFi...");
                disableCalibrateButton();
                // WifiInfo reports the SSID in double quotes, so the configured name is wrapped
                // the same way before the case-insensitive comparison.
                String currentWifiSsid = getWifiSsid();
                if (currentWifiSsid == null ||
                    !currentWifiSsid.equalsIgnoreCase("\"" + mOsirisSsid + "\"")) {
                    // After the break, calStep becomes 4, and the flow waits for onConnected to
                    // call doCalStep at step 4.
                    connectToWifi(mOsirisSsid, mOsirisPassword);
                    break;
                }
                // Already connected to Osiris: query internet now and skip the connect step
                if (skipQueryInternet()) {
                    // With a 10 ms timer, step 5 runs only after this call has returned and
                    // calStep has reached 5.
                    startSkipStepTimer();
                }
                else {
                    App.getInstance().setUnitHasInternet(false);
                    App.getInstance().osirisLocalServerAPI().queryHasInternet();
                }
                // This increment and the one after the switch land on 5, so the internet-check
                // result is handled as step 5 and step 4 is skipped.
                calStep++;
                break;
            // Reached from onConnected once the phone has joined the unit's network. Either the
            // skip timer or the query result in localJobDoneCallback then runs step 5.
            case 4:
                if (skipQueryInternet()) {
                    startSkipStepTimer();
                }
                else {
                    App.getInstance().setUnitHasInternet(false);
                    App.getInstance().osirisLocalServerAPI().queryHasInternet();
                }
                break;
            case 5: // Check Connect to Home WiFi
                // Without internet, the step returns before the increment and disables the button,
                // so calStep stays 5 until the user cancels.
                if (!App.getInstance().getUnitHasInternet()) {
                    message.setText("Osiris has no Internet access\nReconnect phone to home WiFi\nRerun <Connect Unit To Wifi>");
                    disableCalibrateButton();
                    return;
                }
                // Turn off faucet flow
                showFftGraphs(false);
                message.setText("Turn off all faucets\nTurn off swimming pool fill valve");
                actionButtonText.setText("Water is off");
                enableCalibrateButton();
                break;
            case 6: // Command to measure flow off
                message.setText("Measuring signal\nPlease wait");
                disableCalibrateButton();
                App.getInstance().osirisLocalServerAPI().clearAllJobsDone();
                // The command's job result arrives in localJobDoneCallback with calStep 7, which
                // starts the 14 s calibration wait.
                App.getInstance().osirisLocalServerAPI().sendCommands(CALIBRATE_FLOW_OFF_COMMAND);
                break;
            case 7: // Calibrate Timer
                startCalibrationTimer();
                break;
            case 8: // Command to get waveform
                // The capture result arrives at step 9, which starts the 3 s wait. Step 10 then
                // fetches the waveform, and its result at step 11 judges it.
                App.getInstance().osirisLocalServerAPI().sendCommands(CAPTURE_WAVEFORM_COMMAND);
                break;
            case 9: // Waveform Timer
                startWaveformTimer();
                break;
            case 10: // go get waveform
                App.getInstance().osirisLocalServerAPI().getFlowWaveform();
                break;
            case 11: // check for calibrate
                // A "Y" flag means the flow-off capture calibrated; the FFT and waveform are
                // charted and stdDev is shown.
                if (MyStr.cmp(App.getInstance().getFlowWaveformIsCalibrated(), "Y")) {
                    // correctly cal
                    doAndDisplayFft();
                    message.setText("Flow off level: " + stdDev + "\nFully turn on a faucet");
                    actionButtonText.setText("Water is on");
                    enableCalibrateButton();
                }
                else {
                    Toast.makeText(this, App.getInstance().isCurrentUnitPoseidon() ?
                            getString(R.string.calibrate_poseidon_off_failed) :
                            getString(R.string.calibrate_osiris_off_failed), Toast.LENGTH_LONG).show();
                    showFftGraphs(false);
                    message.setText("Bad flow off level: " + App.getInstance().getFlowWaveformStdDev() + "\nTurn off all faucets\nTurn off swimming pool fill valve");
                    actionButtonText.setText("Water is off");
                    enableCalibrateButton();
                    // Set to 5, then incremented to 6, so pressing "Water is off" sends the
                    // flow-off command again.
                    calStep = 5;
                }
                break;
            case 12: // calibrate flow on
                showFftGraphs(false);
                message.setText("Measuring signal\nPlease wait");
                disableCalibrateButton();
                // Steps 12 to 17 repeat the flow-off sequence of steps 6 to 11 with the flow-on
                // command.
                App.getInstance().osirisLocalServerAPI().sendCommands(CALIBRATE_FLOW_ON_COMMAND);
                break;
            case 13: // calibrate timer
                startCalibrationTimer();
                break;
            case 14: // command to get waveform
                App.getInstance().osirisLocalServerAPI().sendCommands(CAPTURE_WAVEFORM_COMMAND);
                break;
            case 15: // waveform timer
                startWaveformTimer();
                break;
            case 16: // go get waveform
                App.getInstance().osirisLocalServerAPI().getFlowWaveform();
                break;
            case 17: // check for calibrate
                if (MyStr.cmp(App.getInstance().getFlowWaveformIsCalibrated(), "Y")) {
                    // correctly cal - continue
                    doAndDisplayFft();
                    message.setText("Flow on level: " + stdDev + "\nTurn off all faucets");
                    actionButtonText.setText("Water is off");
                    enableCalibrateButton();
                }
                else {
                    Toast.makeText(this, App.getInstance().isCurrentUnitPoseidon() ?
                            getString(R.string.calibrate_poseidon_on_failed) :
                            getString(R.string.calibrate_osiris_on_failed), Toast.LENGTH_LONG).show();
                    showFftGraphs(false);
                    message.setText("Bad flow on level: " + App.getInstance().getFlowWaveformStdDev() + "\nFully turn on a faucet");
                    actionButtonText.setText("Water is on");
                    enableCalibrateButton();
                    // 11 plus the increment gives 12, so pressing "Water is on" sends the flow-on
                    // command again.
                    calStep = 11;
                }
                break;
            case 18: // command to turn wifi off
                // This command's job result arrives at step 19, which shows the closing
                // instructions.
                App.getInstance().osirisLocalServerAPI().sendCommands(CALIBRATE_WIFI_OFF_FLOW_OFF_COMMAND);
                break;
            case 19: // finish
                message.setText("Leave water off for 3 minutes\nThen turn on pool fill valve\nAnd use water as normal");
                actionButtonText.setText("Finish");
                break;
            // Pressing Finish runs with calStep 20 and lands here. The increment makes it 21,
            // which triggers the reset and redirect below.
            default: // finish or start over
                break;
        }

        ++calStep;
        if (calStep > 20) {
            // Done - redirect back to settings
            calStep = 0;
            CommonUI.redirectToSettings(this,this);
        }
    }

    /**
     * For the two listed ESP firmware revisions, this marks the unit as having internet without a
     * query, so step 5 passes. Any other value, including null, returns false and leaves the flag
     * alone.
     */
    Boolean skipQueryInternet() {
        String espFirmwareRev = App.getInstance().getCfgVal("devNextEsp82FirmwareRev");
        if (MyStr.cmp(espFirmwareRev, "Osiris_1_0") || MyStr.cmp(espFirmwareRev, "Osiris_1_1") ){
            App.getInstance().setUnitHasInternet(true);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Only non-empty config values overwrite the fields, so a missing key keeps the earlier value,
     * which is null before the first success.
     */
    void cfg2Wifi() {
        String ssid = App.getInstance().getCfgVal( "devApSsid");

        if (ssid != null && ssid.length() > 0) {
            mOsirisSsid = ssid;
        }
        String password = App.getInstance().getCfgVal( "devApPassword");

        if (password != null && password.length() > 0) {
            mOsirisPassword = password;
        }
    }

    void startStartupTimer() {
        startJobTimer(unitStartupTime());
    }

    int unitStartupTime() {
        String firmware = App.getInstance().getCfgVal("devNextPic32FirmwareRev");

        if (MyStr.cmp(firmware, "1.0") || MyStr.cmp(firmware, "1.1") || MyStr.cmp(firmware, "1.2") ){
            return STARTUP_TIME_MILLIS;
        }
        else {
            return SHORT_STARTUP_TIME_MILLIS;
        }
    }

    /**
     * Integer division, so 90000 ms gives 90 and 30000 ms gives 30 for the on-screen message.
     */
    int unitStartupSeconds() {
        return unitStartupTime()/1000;
    }

    void startSkipStepTimer() {
        startJobTimer(SKIP_STEP_TIME_MILLIS);
    }

    void startCalibrationTimer() {
        startJobTimer(CALIBRATION_TIME_MILLIS);
    }

    void startWaveformTimer() {
        startJobTimer(CAPTURE_WAVEFORM_TIME_MILLIS);
    }

    /**
     * The tick interval equals the whole wait, so ticks only log, and the step advances in
     * onFinish. Any exception thrown by that doCalStep is discarded, which leaves the flow on
     * whatever step it had reached.
     */
    void startJobTimer(int waitMillis) {
        if (jobTimer != null)
            jobTimer.cancel();

        jobTimer = new CountDownTimer(waitMillis, waitMillis) {

            @Override
            public void onTick(long millisUntilFinished) {
                MyLog.d( "Start Job Tmr Seconds Left: " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                try {
                    MyLog.d("Start Job Tmr Wait Done");
                    doCalStep();
                } catch (Exception e) {}
            }

        }.start();
    }

    /**
     * Without a waveform nothing is drawn and stdDev keeps its previous value.
     */
    void doAndDisplayFft() {
        double[] flowWaveform = App.getInstance().getFlowWaveform();
        if (flowWaveform == null) {
            return;
        }
        stdDev = App.getInstance().getFlowWaveformStdDev();
        // The FFT is computed before charting because doChart reads the frequencies and magnitudes
        // back from App.
        doFft();
        showFftGraphs(true);
        doChart();
        doChart2();
    }

    /**
     * Hiding the charts also clears the stored waveform, so a later doAndDisplayFft draws nothing
     * until step 10 or 16 fetches a new one.
     */
    void showFftGraphs(Boolean showFFt) {
        int graphVisibility;
        if (showFFt) {
            graphVisibility = View.VISIBLE;
        }
        else {
            graphVisibility = View.GONE;
        }
        fftMagnitudeChart.setVisibility(graphVisibility);
        fftPhaseChart.setVisibility(graphVisibility);
        if (!showFFt) {
            App.getInstance().setFlowWaveform(null);
        }
    }

    void doFft() {
        double[] flowWaveform = App.getInstance().getFlowWaveform();
        App.getInstance().calculateFft(flowWaveform);
    }

    // X axis values for waveform data
    private ArrayList<String> getTimes() {
        double[] flowWaveform = App.getInstance().getFlowWaveform();

        ArrayList<String> xAxis = new ArrayList<>();

        for (int i = 0; i < flowWaveform.length; i++) {
            xAxis.add(String.valueOf(i));
        }
        return xAxis;
    }

    // Y axis values for waveform data
    private ArrayList<LineDataSet> getFftInput() {

        ArrayList<Entry> entries = new ArrayList<>();
        double[] flowWaveform = App.getInstance().getFlowWaveform();
        for (int i = 0; i < flowWaveform.length; i++) {
            // In this charting API, each Entry pairs a value with an index into the x label list
            // from getTimes.
            entries.add(new Entry((float)flowWaveform[i], i));
        }

        LineDataSet set1;
        // create a dataset
        set1 = new LineDataSet(entries, "Waveform");

        set1.setDrawValues(false);
        set1.setColor(AppColor.TEAL);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setDrawFilled(false);
        set1.setFillColor(AppColor.AQUA);
        set1.setDrawCubic(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        return dataSets;
    }

    // X axis values for fft data
    private ArrayList<String> getFftFreqs() {
        // The x labels are the harmonic numbers from App as text, one per magnitude entry at the
        // same index.
        int[] harmonics = App.getInstance().getFftFreqs();
        ArrayList<String> xAxis = new ArrayList<>();
        for (int harmonic : harmonics) {
            xAxis.add(String.valueOf(harmonic));
        }
        return xAxis;
    }

    // Y axis values for fft data
    private ArrayList<LineDataSet> getFftMagnitude() {

        ArrayList<Entry> entries = new ArrayList<>();
        float[] magnitude = App.getInstance().getFftMagnitude();
        for (int i = 0; i < magnitude.length; i++) {
            entries.add(new Entry(magnitude[i], i));
        }

        LineDataSet set1;
        // create a dataset
        set1 = new LineDataSet(entries, " Magnitude");

        set1.setDrawValues(false);
        set1.setColor(Color.rgb(148,192,33));
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setDrawFilled(false);
        set1.setFillColor(AppColor.AQUA);
        set1.setDrawCubic(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        return dataSets;
    }

    /**
     * Draws the FFT magnitude against the harmonic labels on the upper chart, with right-axis
     * labels and vertical grid lines hidden and a 1 s animation.
     */
    private void doChart() {
        //create dataset

        LineData data = new LineData(getFftFreqs(), getFftMagnitude());
        fftMagnitudeChart.getAxisRight().setDrawLabels(false);
        fftMagnitudeChart.setDescription("");
        Legend legend = fftMagnitudeChart.getLegend();
        legend.setEnabled(true);

        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        XAxis xAxis = fftMagnitudeChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        fftMagnitudeChart.setAlpha(0.7f);
        fftMagnitudeChart.setData(data);
        fftMagnitudeChart.animateX(1000);
        fftMagnitudeChart.invalidate();
    }

    private ArrayList<LineDataSet> getFftPhase() {

        ArrayList<Entry> entries = new ArrayList<>();
        float[] phase = App.getInstance().getFftPhase();
        for (int i = 0; i < phase.length; i++) {
            entries.add(new Entry( phase[i], i));
        }

        LineDataSet set1;
        // create a dataset
        set1 = new LineDataSet(entries, "Phase");

        set1.setDrawValues(false);
        set1.setColor(AppColor.TEAL);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setDrawFilled(false);
        set1.setFillColor(AppColor.AQUA);
        set1.setDrawCubic(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        return dataSets;
    }

    /**
     * Draws the raw waveform samples against their sample indices on the second chart, with the
     * same styling as doChart.
     */
    private void doChart2() {
        //create dataset
        LineData data = new LineData(getTimes(), getFftInput());
        fftPhaseChart.getAxisRight().setDrawLabels(false);
        fftPhaseChart.setDescription("");
        Legend legend = fftPhaseChart.getLegend();
        legend.setEnabled(true);

        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        XAxis xAxis = fftPhaseChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        fftPhaseChart.setAlpha(0.7f);
        // The left axis is not forced down to zero, so a waveform offset away from zero still
        // fills the chart height.
        fftPhaseChart.getAxisLeft().setStartAtZero(false);
        fftPhaseChart.setData(data);

        fftPhaseChart.animateX(1000);
        fftPhaseChart.invalidate();

    }

    @Override
    public void onBackPressed() {
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    /**
     * Undoes what onResume sets up: the receiver registration and the job callback. Without this,
     * results could reach a paused screen.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(wifiReciever);

        App.getInstance().osirisLocalServerAPI().clearJobDoneCallback();

        super.onPause();
    }

    /**
     * A redirect does not end this method, so the remaining setup still runs. Any exception in
     * this block is discarded.
     */
    @Override
    protected void onResume() {
        try {
            didPressCancel = false;
            if (!App.getInstance().isCurrentUnitOsiris()) {
                CommonUI.redirectToSettings(this, this);
            }

            registerWifiReceiver();

            super.onResume();

            CommonUI.isConnectUnitToWifiActivity = false;
            CommonUI.isCalibrateActivity = true;
            CommonUI.isTridentActivity = false;

            CommonUI.onResume(this, this, this);

            if (App.getInstance().getCurrentUnit() == null) {
                CommonUI.redirectToSettings(this, this);
            }

            // Set on every resume because onPause clears it, and job results only advance the
            // steps through this callback.
            App.getInstance().osirisLocalServerAPI().setJobDoneCallback(this);

            title.setText(App.getInstance().isCurrentUnitPoseidon() ? "Poseidon Learn Mode" : "Osiris Learn Mode");

        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    @Override
    protected void onDestroy() {
        // A step timer still running would go on with the flow for a screen that is gone.
        if (jobTimer != null)
            jobTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onWifiStateChanged() {
    }

    @Override
    public void onScanResultsAvailable() {
    }

    /**
     * Listens for scan results, network state, connectivity and Wi-Fi on/off broadcasts.
     */
    private void registerWifiReceiver() {
 // register broadcast receiver and write intent filters
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReciever, intentFilter);
    }

    /**
     * Adds a WPA network entry with the quoted SSID and key, then drops the current link and
     * enables only that network. The outcome is not checked here; step 4 waits for onConnected.
     */
    private void connectToWifi(String ssid, String password) {
        MyLog.d("Connect to Wifi: SSID = '" + ssid + "'");
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = String.format("\"%s\"", ssid);
        if (password != null) {
            wifiConfig.preSharedKey = String.format("\"%s\"", password);
        }
        int netId = mainWifi.addNetwork(wifiConfig);
        mainWifi.disconnect();
        mainWifi.enableNetwork(netId, true);
        mainWifi.reconnect();
    }

    /**
     * Returns the quoted SSID only when the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR. Otherwise, including when Wi-Fi is off, it returns null.
     */
    public String getWifiSsid() {
        if (!mainWifi.isWifiEnabled()) {
            return null;
        }
        WifiInfo wifiInfo = mainWifi.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
        if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            return wifiInfo.getSSID();
        }
        return null;
    }

    @Override
    public void onConnected(String wifiSsid) {
        Boolean connected = false;
        if (wifiSsid != null) {
            String expectedConnectSsid = "\"" + mOsirisSsid + "\"";
            MyLog.d("Connected to SSID = " + wifiSsid + ", Need = " + expectedConnectSsid);
            connected = wifiSsid.equalsIgnoreCase(expectedConnectSsid);
        }

        App.getInstance().setWifiConnected(connected);

        if (didPressCancel) {
            CommonUI.redirectToSettings(this, this);
            return;
        }
        Boolean isConnectUnitToWifiCalStep = (calStep == 4);

        if (!connected && isConnectUnitToWifiCalStep) {
            App.getInstance().isCurrentUnitPoseidon();
            Toast.makeText(this,
                    getString(R.string.connect_unit_contact_osiris_failed), Toast.LENGTH_LONG).show();
        }
        MyLog.d("[Connect Wifi] Connected = " + connected);

        if (isConnectUnitToWifiCalStep) {
            if (!connected) {
                calStep = 0;
            }
            doCalStep();
        }
    }

    /**
     * True only when there is an active network and it reports as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    @Override
    public void refreshScreenOnDreamDownload() {
        title.setText(App.getInstance().isCurrentUnitPoseidon() ? "Poseidon Learn Mode" : "Osiris Learn Mode");
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
    }

    /**
     * The default job handling runs first, even after cancel. The step logic below runs only for
     * steps that wait for a job result.
     */
    @Override
    public void localJobDoneCallback(OsirisLocalServerAPI.Job job) {
        App.getInstance().osirisLocalServerAPI().defaultLocalJobDoneCallback(this,this,job);

        if (didPressCancel) {
            return;
        }
        // On failure, step 5 rewinds to 0, steps 7, 9 and 11 rewind to 5, step 19 rewinds to 17,
        // and steps 13, 15 and 17 rewind to 11.
        if (calStep == 5 ||
                calStep == 7 || calStep == 9 || calStep == 11 || calStep == 13 ||
                calStep == 15 || calStep == 17 || calStep == 19) {
            // On job failure go back to an earlier step before continuing
            if (!App.getInstance().osirisLocalServerAPI().getJobSuccess(job)) {
                if (calStep == 5) { // Check Internet
                    calStep = 0;
                }
                else if (calStep == 7 || calStep == 9 || calStep == 11) { // check flow off
                    calStep = 5;
                }
                else {
                    if (calStep == 19) { // send wifi off command - check flow on
                        calStep = 17;
                    }
                    else {// check flow on
                        calStep = 11;
                    }
                }
            }
            // After a rewind, this reruns the chosen step. For example, a failure at step 9 reruns
            // step 5, which checks internet and prompts to turn water off, leaving calStep at 6.
            doCalStep();
        }
    }
}
