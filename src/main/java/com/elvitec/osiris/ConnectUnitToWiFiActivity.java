/*
 * Guides the user through putting a unit onto the home WiFi network, one Save press at a time. A
 * numbered actionStep drives stateMachine: its switch cases fall through where a step needs no
 * input, and otherwise break so the shared increment at the end arms the next step. Entered data
 * is checked, written to the app config, sent to the cloud API when the phone is on the home
 * network, then the phone joins the unit's own access point so the local server API can push the
 * config. WifiReceiver events, both API callbacks and one-shot CountDownTimers re-enter
 * stateMachine or set actionStep directly, so they all share actionStep, the connection flags and
 * the single jobTimer.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

//----------------------------------------------------------------------------
public class ConnectUnitToWiFiActivity extends Activity implements WifiEventResponder, WifiNetworksPopupRecyclerViewAdapter.Callbacks, AdapterView.OnItemSelectedListener, OsirisDreamFactoryAPI.JobDoneCallBack, OsirisLocalServerAPI.JobDoneCallBack {
    //------------------------------------------------------------------------------
    static final String TAG = "[Setup]";

    /**
     * Base URL given to the local server API in startFirstLocalJob for units that are neither Rev1
     * nor Rev1 basic Osiris; the next constant is used for both Rev1 kinds.
     */
    private static final String SERVER_URL = "http://192.168.1.1/";
    private static final String OSIRIS_REV1_SERVER_URL = "http://192.168.4.1/";

    /**
     * Boot waits chosen by unitStartupMillis: the short value is the default and the fallback on
     * any parse failure, the Rev1 values apply only to Osiris units with matching firmware
     * revision strings.
     */
    private static final int SHORT_STARTUP_TIME_MILLIS = 15*1000;
    private static final int OSIRIS_REV1_SHORT_STARTUP_TIME_MILLIS = 30*1000;
    private static final int OSIRIS_REV1_LONG_STARTUP_TIME_MILLIS = 90*1000;
    /**
     * Delay after the unit accepts its NVM record before asking it whether it has internet, also
     * shown to the user through printableSeconds.
     */
    private static final int WAIT_FOR_INTERNET_MILLIS = 45*1000;
    /**
     * Pause after a Rev1 basic unit has taken both config and station settings before the flow
     * moves on to step 9.
     */
    private static final int WRITING_UNIT_NVM_MILLIS = 5*1000;

    //------------------------------------------------------------------------------
    @BindView(R.id.title) TextView title;

    @BindView(R.id.wifi_ssid_prompt) TextView wifiSsidPrompt;
    @BindView(R.id.wifi_password_prompt) EditText wiFiPasswordPrompt;
    @BindView(R.id.zip_prompt) EditText zipPrompt;
    @BindView(R.id.country_spinner) Spinner countrySpinner;

    @BindView(R.id.cancel_btn) View cancelButton;
    @BindView(R.id.save_btn) View saveButton;
    @BindView(R.id.save_btn_progress) ProgressBar progressBar;
    @BindView(R.id.message) TextView message;

    //------------------------------------------------------------------------------
    VisibilityManager visibilityManager = new VisibilityManager();

    //------------------------------------------------------------------------------
    WifiReceiver wifiReciever;
    /**
     * SSIDs from the latest scan, replaced wholesale in onScanResultsAvailable and handed to the
     * networks popup adapter; empty SSIDs are never stored.
     */
    ArrayList<String> wifiSsids = new ArrayList<String>();
    /**
     * Set only in setupWifi, so the connect and scan helpers depend on step 0 having run first.
     */
    WifiManager mainWifi;
    /**
     * Created lazily by the first showWifiNetworksPopup call and reused afterwards; stays null
     * until then.
     */
    PopupWindow popupWindow;

    /**
     * Index of the next stateMachine case: 0 start, 2 water, 3 power cycle, 4 boot wait, 5 and 6
     * input and cloud upload, 7 join unit WiFi, 8 result, 9 to 11 finish, 12 wait for a manual
     * WiFi join. Setting it to -1 makes the shared increment restart at 0.
     */
    int actionStep = 0;

    /**
     * SSID picked in the prompt, or null when the prompt still shows the unset placeholder; only a
     * non-null value is written to appCustomerApSsid.
     */
    String uploadSsid;
    String osirisSsid;
    String osirisPassword;
    /**
     * Set once a programmatic join to the unit's network is started and cleared only when
     * onConnected sees that network; onResume re-enters stateMachine while it is set so a manual
     * join in system settings is picked up.
     */
    boolean tryingToConnect;
    /**
     * Failed connection events counted in onConnected while not trying to connect; the second one
     * forces the result screen.
     */
    int connectTries;
    /**
     * Guards the first local job so it starts once per connection attempt, and tells step 8
     * whether the unit's network was ever reached.
     */
    boolean startedLocalJobs;
    /**
     * Set once the unit has answered a local job; step 8 uses it to choose between an
     * internet/WiFi report and a no-communication message.
     */
    boolean talkingToUnit;
    /**
     * Set when the internet-wait timer had to rejoin the unit's network, so the next onConnected
     * sends the internet query or gives up.
     */
    boolean queryInternet;
    /**
     * Lets onResume fetch the last connect time only on its first call.
     */
    boolean didGetConnectTime = false;
    /**
     * Selected entry from App.getCountries(); uiToConfig reads its country_code, so it must hold
     * one by the time step 6 runs.
     */
    JSONObject country;

    /**
     * Only one pending timer exists at a time: every start method cancels the previous one before
     * replacing it.
     */
    CountDownTimer jobTimer;

    //------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_unit_to_wifi);
        // Views must be bound before setupUI and stateMachine touch them.
        ButterKnife.bind(this);

        CommonUI.onCreate();
        setupUI();

        // Runs step 0, which sets up WiFi and falls into step 1 to show the last contact time,
        // leaving actionStep at 2.
        stateMachine();
    }

    //------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        // Marks the screen hidden so onConnected ignores WiFi events until onResume, and detaches
        // the local job callback so no step runs in the background.
        visibilityManager.setIsVisible(false);
        unregisterWifiReceiver();
        App.getInstance().osirisLocalServerAPI().clearJobDoneCallback();
        super.onPause();
    }

    //------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Does nothing before setupWifi has created the receiver during the first stateMachine
        // call.
        registerWifiReceiver();
        super.onResume();
        CommonUI.isConnectUnitToWifiActivity = true;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        App.getInstance().osirisDreamAPI().setJobDoneCallback(this);

        // Without a current unit the screen has nothing to configure, so the user is sent back to
        // settings.
        if (App.getInstance().getCurrentUnit() == null) {
            redirectToSettings();
        }
        App.getInstance().osirisLocalServerAPI().setJobDoneCallback(this);
        visibilityManager.setIsVisible(true);

        // The cloud call for the last connect time is only useful over the home network;
        // didGetConnectTime limits it to the first resume even if that call was skipped.
        if (isConnectedToHomeWifiNetwork() && !didGetConnectTime) {
            App.getInstance().osirisDreamAPI().getLastUnitConnectTime();
        }
        didGetConnectTime = true;

        // Returning from system WiFi settings after the manual-connect dialog lands here with
        // actionStep 12, which checks whether the unit's network is now joined.
        if (tryingToConnect) {
            stateMachine();
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        CommonUI.onBackPressed();
        super.onBackPressed();
    }

    //------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        // Runs the app-wide cleanup each time the screen leaves view.
        App.getInstance().globalGarbageCollection();
    }

    //------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // A step timer still running would go on with the flow for a screen that is gone.
        if (jobTimer != null) { jobTimer.cancel(); }
        super.onDestroy();
    }


    //------------------------------------------------------------------------------
    void setupUI() {
        setupTitle();
        setupCountrySpinner();
        setupProgressBar();
        configToUi();
        setupCancelButton();
    }

    //------------------------------------------------------------------------------
    void setupTitle() {
        title.setText(getString(R.string.connect_unit_title));
        CommonUI.setTextViewFontToPlay(this, R.id.title);
    }

    //------------------------------------------------------------------------------
    void setupSsidSelector() {
        String text = wifiSsidPrompt.getText().toString();

        // Replaces the scanning placeholder with the please-set prompt once results exist; any
        // SSID already chosen is left alone.
        if (MyStr.cmp(text, getString(R.string.field_scanning_wifi))) {
            wifiSsidPrompt.setText(R.string.field_please_set);
        }

        // Tapping the SSID field opens the popup of scanned networks; the choice comes back
        // through setSelectedSsid.
        wifiSsidPrompt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { showWifiNetworksPopup(); }
        });
    }

    //------------------------------------------------------------------------------
    void setupCountrySpinner() {
        try {
            // Spinner positions map one-to-one to indices of this array, which onItemSelected
            // relies on to read the country back.
            JSONArray countries = App.getInstance().getCountries();
            String[] strings = new String[countries.length()];

            for (int i = 0; i < strings.length; i++) {
                // Any malformed entry ends the loop through the empty catch below, leaving the
                // spinner without an adapter.
                strings[i] = countries.getJSONObject(i).getString("country_name");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(adapter);
            countrySpinner.setOnItemSelectedListener(this);

        } catch (Exception e) {
        }
    }

    //------------------------------------------------------------------------------
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Reads the country by spinner position from the same array used to fill the spinner;
            // on failure an empty object is stored, which makes uiToConfig skip its remaining
            // fields.
            country = App.getInstance().getCountries().getJSONObject(position);
        } catch (Exception e) {
            country = new JSONObject();
        }
    }

    //------------------------------------------------------------------------------
    @Override public void onNothingSelected(AdapterView<?> parent) {
    }

    //------------------------------------------------------------------------------
    @OnClick(R.id.save_btn) void save() {
        // Every Save press advances the flow by running whatever step actionStep points at.
        stateMachine();
    }

    //------------------------------------------------------------------------------
    void setSaveButtonText(int resId) {
        setButtonText(saveButton, R.id.alpha_btn_txt, resId);
    }

    //------------------------------------------------------------------------------
    @OnClick(R.id.cancel_btn) void cancel() {
        // Warns when a home network was chosen but the phone is not on it, since the flow may have
        // left it on the unit's network.
        if (gotHomeWifiNetwork() && !isConnectedToHomeWifiNetwork()) {
            Toast.makeText(getApplicationContext(),getString(R.string.connect_unit_connect_home_failed), Toast.LENGTH_LONG).show();
        }

        redirectToSettings();
        // Resets the flow so a later visit starts from step 0.
        actionStep = 0;
    }

    //------------------------------------------------------------------------------
    void setupCancelButton() {
        TextView actionBtn = (TextView) cancelButton.findViewById(R.id.alpha_btn_txt);
        setButtonText(cancelButton, R.id.alpha_btn_txt, R.string.action_cancel);
        actionBtn.setTextColor(ContextCompat.getColor(this, R.color.orange));
    }

    //------------------------------------------------------------------------------
    void setButtonText(View button, int txtViewId, int resId) {
        TextView actionBtn = (TextView) button.findViewById(txtViewId);
        actionBtn.setText(getString(resId));
    }

    //------------------------------------------------------------------------------
    void setupProgressBar() {
        // Tints the indeterminate spinner shown on the Save button while a step is busy.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.teal), PorterDuff.Mode.SRC_IN);
    }

    //------------------------------------------------------------------------------
    void configToUi() {
        // Loads the unit's access point credentials that step 7 later uses to join its network.
        osirisSsid = App.getInstance().getCfgVal("devApSsid");
        osirisPassword = App.getInstance().getCfgVal("devApPassword");

        // Also initialises the country field before the user picks one.
        setCountrySpinner();

        zipPrompt.setText(App.getInstance().getCfgVal("devZipCode"));
    }

    //------------------------------------------------------------------------------
    void setCountrySpinner() {
        // Fallback label used when no country can be read from config.
        String name = "United States";

        try {
            String code = App.getInstance().getCfgVal("devCountry");
            // An empty devCountry is treated as "US"; a missing country entry jumps to the catch
            // and keeps the default name.
            if (code.length() == 0) { code = "US"; }
            country = App.getCountryByCode(code);
            name = country.getString("country_name");
        } catch (Exception e) {
        }

        int index = getIndex(countrySpinner, name);
        // If the name is not in the spinner, the first entry is selected, which also triggers
        // onItemSelected to set country.
        int defaultIndex = (index == -1) ? 0 : index;
        countrySpinner.setSelection(defaultIndex);
    }

    //------------------------------------------------------------------------------
    private int getIndex(Spinner spinner, String value){
        // Scans every item and keeps the last match, returning -1 when nothing matches.
        int index = -1;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) {
                index = i;
            }
        }

        return index;
    }

    //------------------------------------------------------------------------------
    boolean verifyUiSsid() {
        boolean result = false;
        String name = wifiSsidPrompt.getText().toString();

        // Either placeholder the prompt shows counts as no selection; no field error is shown.
        if (MyStr.cmp(name, getString(R.string.field_scanning_wifi)) || MyStr.cmp(name, getString(R.string.field_please_set))) {
            uploadSsid = null;
        } else {
            uploadSsid = name;
            result = true;
        }

        return result;
    }

    //------------------------------------------------------------------------------
    boolean verifyUiPassword() {
        boolean result = false;
        String password = wiFiPasswordPrompt.getText().toString();

        // Each failing check sets the error text and moves focus to the field; passing clears any
        // earlier error.
        if (password.length() < 1) {
            setPromptError(wiFiPasswordPrompt, R.string.error_required_field);
        } else if (!App.validLocalField(password)) {
            setPromptError(wiFiPasswordPrompt, R.string.error_invalid_local_field);
        } else {
            clearPromptError(wiFiPasswordPrompt);
            result = true;
        }

        return result;
    }

    //------------------------------------------------------------------------------
    boolean verifyUiZipcode() {
        boolean result = false;
        String zip = zipPrompt.getText().toString();

        // Same pattern as the password check, but the zip is validated with App.validAzHomeField.
        if (zip.length() < 1) {
            setPromptError(zipPrompt, R.string.error_required_field);
        } else if (!App.validAzHomeField(zip)) {
            setPromptError(zipPrompt, R.string.error_invalid_field);
        } else {
            clearPromptError(zipPrompt);
            result = true;
        }

        return result;
    }

    //------------------------------------------------------------------------------
    void uiToConfig() {
        // Any failure, such as a country without country_code, stops the remaining writes
        // silently, so later fields may keep old values.
        try {
            String ssid = wifiSsidPrompt.getText().toString();
            String password = wiFiPasswordPrompt.getText().toString();

            App.getInstance().setCustomerSsid(ssid);
            App.getInstance().setCustomerPassword(password);

            // The customer SSID field is only written when verifyUiSsid found a real selection.
            if (uploadSsid != null) {
                App.getInstance().verifySetCfgField("appCustomerApSsid", uploadSsid);
            }

            App.getInstance().verifySetCfgField("devCountry", country.getString("country_code"));
            // Slashes in the time zone ID are replaced, e.g. "America/New_York" is stored as
            // "America_New_York".
            App.getInstance().verifySetCfgField("devTimezoneName", TimeZone.getDefault().getID().replace("/", "_"));
            App.getInstance().verifySetCfgField("devZipCode", MyStr.removeSpaces(zipPrompt.getText().toString()));
        } catch (Exception e) {
        }
    }

    //------------------------------------------------------------------------------
    boolean verifyUiFields() {
        boolean result = false;

        // All three checks run without short-circuiting so every invalid field shows its error in
        // one pass.
        boolean verifiedSsid = verifyUiSsid();

        boolean verifiedPassword = verifyUiPassword();

        boolean verifiedZip = verifyUiZipcode();

        result = verifiedSsid && verifiedPassword && verifiedZip;

        return result;
    }

    //------------------------------------------------------------------------------
    void stateMachine() {
        // Message fragments with the device name padded on one or both sides, reused by several
        // steps below.
        String s1 = spaceBeforeDevice();
        String s2 = spaceAfterDevice();
        String s3 = spacesAroundDevice();
        Boolean gotInternet = App.getInstance().getUnitHasInternet();
        Boolean gotWifi = App.getInstance().getUnitHasWifi();

        // Steps whose case falls into the next one chain without a user press; a break waits for
        // the next trigger after the shared increment at the end.
        MyLog.d("ONACTIONSTEP = " + actionStep);

        // Verify Unit Exists //
        if (!App.getInstance().unitToModify(this)) { return; }

        // Step Through Actions
        switch (actionStep) {
            //--------------------------------------------------------------------------------------
            case 0: // Begin
                // Setting up WiFi here starts a scan whose results fill the SSID picker, and
                // registers the receiver now that it exists.
                hideSoftKeyboard();
                setupWifi();
                registerWifiReceiver();
                // Lets step 1 run immediately; together with the increment after its break,
                // actionStep ends at 2.
                actionStep++;

            //--------------------------------------------------------------------------------------
            case 1: // Show Last Contact Time
                // Missing last_connect_time drops to the catch, which shows the plain begin text.
                try {
                    String time = App.getInstance().getCurrentUnit().getString("last_connect_time");
                    String lastContact = s2 + getString(R.string.connect_unit_last_contacted_server) + time;
                    message.setText(lastContact);
                } catch (Exception e) {
                    String begin = getString(R.string.action_begin);
                    message.setText(begin);
                }
                setSaveButtonText(R.string.action_start);
                enableActionButton();
                break;

            //--------------------------------------------------------------------------------------
            case 2: // Turn Off Water
                setSaveButtonText(R.string.action_done);

                // Rev1 basic Osiris and Trident units skip the water step and go straight to the
                // power-cycle prompt.
                if (!App.getInstance().isCurrentUnitRev1BasicOsiris() && !App.getInstance().isCurrentUnitTrident()) {
                    message.setText(getString(R.string.connect_unit_turn_off_water));
                    enableActionButton();
                    break;
                }

                actionStep++;

            //--------------------------------------------------------------------------------------
            case 3: // Disconnect Power
                // Asks the user to power cycle the unit so it boots into its own access point
                // mode.
                String unplug = getString(R.string.connect_unit_unplug) + s3 + getString(R.string.connect_unit_from_wall) + getString(R.string.connect_unit_wait_then_plug) + s3 + getString(R.string.connect_unit_back_in);
                message.setText(unplug);
                enableActionButton();
                break;

            //--------------------------------------------------------------------------------------
            case 4: // Unit Startup
                // unitStartupSecondsSpaces gives the wait, e.g. 15 for non-Osiris units; the Save
                // button stays busy until the timer calls stateMachine again.
                String bootMessage = getString(R.string.connect_unit_waiting) + unitStartupSecondsSpaces() + getString(R.string.connect_unit_seconds) + getString(R.string.connect_unit_for) + s3 + getString(R.string.connect_unit_to_boot);
                message.setText(bootMessage);
                disableActionButton();
                startStartupTimer();
                break;

            //--------------------------------------------------------------------------------------
            case 5: // User Input
                // Valid input goes straight on to the upload; otherwise the prompt is shown and
                // the shared increment still moves to 6, where invalid fields make stateMachine
                // return without advancing.
                if (verifyUiFields()) { actionStep++; } else {
                    message.setText(getString(R.string.connect_unit_enter_your_info));
                    enableActionButton();
                    break;
                }

            //--------------------------------------------------------------------------------------
            case 6: // Upload Config to Dream
                // Step 6 is reached again by Save after a failed check, so input is re-verified
                // before anything is sent.
                if (!verifyUiFields()) { return; }
                uiToConfig();

                // On the home network the config goes to the cloud first; dreamJobDoneCallback
                // resumes at step 7 when SET_CONFIG completes.
                if (isConnectedToHomeWifiNetwork()) {
                    App.getInstance().osirisDreamAPI().setConfig(null);
                    message.setText(getString(R.string.connect_unit_sending_data_to_cloud));
                    disableActionButton();
                    break;
                } else {
                    // Without the home network the cloud upload is skipped and the flow joins the
                    // unit's network at once.
                    disableActionButton();
                    actionStep++;
                }

            //--------------------------------------------------------------------------------------
            case 7: // Connect Wifi
                // Credentials are re-read from config, since the cloud upload may have changed
                // them.
                osirisSsid = App.getInstance().getCfgVal("devApSsid");
                osirisPassword = App.getInstance().getCfgVal("devApPassword");

                if (osirisSsid != null && osirisPassword != null) {
                    String connecting = getString(R.string.connect_unit_connecting_to) + " " + osirisSsid + " " + getString(R.string.connect_unit_wifi);
                    message.setText(connecting);
                    connectToWifi(osirisSsid, osirisPassword);
                    // Resets the per-attempt flags so onConnected treats the coming connection
                    // events as a fresh attempt; the unit's internet state is cleared until it is
                    // queried.
                    connectTries = 0;
                    startedLocalJobs = false;
                    talkingToUnit = false;
                    queryInternet = false;
                    App.getInstance().setUnitHasInternet(false);
                }
                // actionStep becomes 8, the value onConnected requires before it acts on
                // connection events.
                break;

            //--------------------------------------------------------------------------------------
            case 8: // Show Result, Start Over if Unit Has No Internet
                String resultText;
                // Three outcomes: the unit's network was never reached, the unit answered and
                // reported its status, or the network was joined but the unit never answered.
                if (!startedLocalJobs) {
                    resultText = getString(R.string.connect_unit_cant_connect_to) + s3 + getString(R.string.connect_unit_wifi) + getString(R.string.connect_unit_did_you_power_cycle) + s3 + getString(R.string.question_mark) + getString(R.string.connect_unit_are_you_near) + s3 + getString(R.string.question_mark);
                } else if (talkingToUnit) {
                    // With the unit talking, the message says it has internet, WiFi only, or no
                    // WiFi, from the flags read at the top of this method.
                    resultText = s2 + getString(gotInternet ? R.string.local_server_got_internet : gotWifi ? R.string.local_server_got_wifi : R.string.local_server_no_wifi);
                } else {
                    resultText = getString(R.string.local_server_no_communication) + s1;
                }

                message.setText(resultText);
                setSaveButtonText(R.string.action_done);
                enableActionButton();
                // Without internet, -1 plus the shared increment returns the flow to step 0 on the
                // next press; with internet it moves to 9.
                if (!gotInternet) {
                    actionStep = -1;
                }
                break;

            //--------------------------------------------------------------------------------------
            case 9: // Finished syncing with unit and dream servers
                // Rev1 Osiris units ask the user to reconnect the phone and stop here; others
                // continue to the next check.
                if (App.getInstance().isCurrentUnitRev1Osiris()) {
                    message.setText(getString(R.string.local_server_reconnect_phone));
                    break;
                } else {
                    actionStep++;
                }

            //--------------------------------------------------------------------------------------
            case 10: // Finished syncing with unit and dream servers
                // Trident units go straight to redirectToSettings; others show that data will
                // arrive and wait for another press.
                if (App.getInstance().isCurrentUnitTrident()) {
                    actionStep++;
                } else {
                    String downloaded = s2 + getString(R.string.connect_unit_will_receive_data);
                    message.setText(downloaded);
                    break;
                }

            //--------------------------------------------------------------------------------------
            case 11: // Finished syncing with unit and dream servers
                // Leaves the screen; the shared increment moves actionStep past the last case.
                redirectToSettings();
                break;

            //--------------------------------------------------------------------------------------
            case 12: // Check Connection to Unit WiFi
                // Entered from onResume after the manual WiFi dialog; if the phone is now on the
                // unit's network the connection handling runs as if an event had arrived.
                if (isConnectedToOsirisWifiNetwork()) {
                    onConnectedToOsirisWifi();
                }

                // Returns so actionStep stays at 12 and the check repeats on every resume until
                // the join succeeds.
                return;

            //--------------------------------------------------------------------------------------
            default: break;
        }

        // Shared advance for every case that breaks.
        actionStep++;
    }

    //------------------------------------------------------------------------------
    private void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hiding needs a focused view; if none exists the resulting exception is swallowed.
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    //------------------------------------------------------------------------------
    void showManualWifiConnectDialog() {
        // Shown once per connection attempt when the automatic join fails, guiding the user to
        // join the unit's network by hand.
        new AlertDialog.Builder(this)
            .setTitle("Connect to WiFi")
            .setMessage(
                "1) Go to your WiFi manager" +
                "\n" +
                "\n2) Connect to " + osirisSsid +
                "\n" +
                "\n3) Press the triangle key in the WiFi manager to return to the App")
            .setPositiveButton(R.string.connect_unit_goto_wifi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The unit's password goes on the clipboard before the system WiFi settings
                    // open so it can be pasted there.
                    copyOsirisWifiPasswordToPasteBuffer();
                    dialog.dismiss();
                    gotoWifiSettingsPage();
                }
            })
            .setNegativeButton(R.string.connect_unit_cancel, null)
            .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    //------------------------------------------------------------------------------
    void copyOsirisWifiPasswordToPasteBuffer() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("osiris wifi password", osirisPassword));
    }

    //------------------------------------------------------------------------------
    void gotoWifiSettingsPage() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    //------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 0 restarts the screen; other results are ignored.
        if (requestCode == 0) {
            restartActivity();
        }
    }

    //------------------------------------------------------------------------------
    void restartActivity() {
        startActivity(getIntent());
        finish();
        // Passing zero resources suppresses the transition animation so the restart is not
        // visible.
        overridePendingTransition(0, 0);
    }

    //------------------------------------------------------------------------------
    String spaceBeforeDevice() { return " " + getDevice(); }

    //------------------------------------------------------------------------------
    String spaceAfterDevice() { return getDevice() + " "; }

    //------------------------------------------------------------------------------
    String spacesAroundDevice() {
        return " " + getDevice() + " ";
    }

    //------------------------------------------------------------------------------
    String getDevice() {
        return App.getInstance().getCurrentDevice();
    }

    //------------------------------------------------------------------------------
    String printableSeconds(int millis) {
        // Converts milliseconds to whole seconds with padding, e.g. 45000 becomes " 45 seconds ".
        return " " + (millis / 1000) + " seconds ";
    }

    //------------------------------------------------------------------------------
    void enableActionButton() {
        showProgressSpinner(false);
    }

    //------------------------------------------------------------------------------
    void disableActionButton() {
        showProgressSpinner(true);
    }

    //------------------------------------------------------------------------------
    void startStartupTimer() {
        // Cancelling first keeps a stale timer from calling stateMachine at the wrong step.
        if (jobTimer != null) { jobTimer.cancel(); }

        int startupMillis = unitStartupMillis();

        // Interval equals the total, so the timer fires onFinish once and onTick does no work.
        jobTimer = new CountDownTimer(startupMillis, startupMillis) {
            @Override
            public void onFinish() {
                try {
                    MyLog.d(classStr("Startup Timer Done"));
                    stateMachine();
                } catch (Exception e) { }
            }

            @Override
            public void onTick(long millisUntilFinished) { }
        };

        jobTimer.start();
    }

    //------------------------------------------------------------------------------
    String unitStartupSecondsSpaces() {
        return " " + unitStartupSeconds() + " ";
    }

    //------------------------------------------------------------------------------
    int unitStartupSeconds() {
        return unitStartupMillis() / 1000;
    }

    //------------------------------------------------------------------------------
    int unitStartupMillis() {
        // Default result, kept for non-Osiris units and for any exception such as a null or short
        // revision string.
        int result = SHORT_STARTUP_TIME_MILLIS;

        try {
            if (!App.getInstance().isCurrentUnitOsiris()) {
                return SHORT_STARTUP_TIME_MILLIS;
            }

            String pic32Version = App.getInstance().getCfgVal("devNextPic32FirmwareRev");

            // The do/while(false) lets each check exit early with break while sharing the same
            // result.
            do {
                if (MyStr.cmp(pic32Version, "1.0") ||
                    MyStr.cmp(pic32Version, "1.1") ||
                    MyStr.cmp(pic32Version, "1.2")) {
                    result = OSIRIS_REV1_LONG_STARTUP_TIME_MILLIS;
                    break;
                }

                // A revision not starting with '1' keeps the short default.
                if (!MyStr.cmp(Character.toString(pic32Version.charAt(0)), "1")) {
                    break;
                }

                // The fourth character is checked; e.g. "1.3U" keeps the short time, while "1.3"
                // throws on charAt(3) and also keeps it through the catch.
                if (MyStr.cmp(Character.toString(pic32Version.charAt(3)), "U")) {
                    break;
                }

                // Remaining revisions starting with '1', e.g. "1.35", get the Rev1 short boot
                // time.
                result = OSIRIS_REV1_SHORT_STARTUP_TIME_MILLIS;
            } while (false);
        } catch (Exception e) { }

        return result;
    }

    //------------------------------------------------------------------------------
    void startWaitForUnitToGetInternetTimer() {
        // Started once the unit has taken its NVM record, giving it time to join the home network
        // before being queried.
        if (jobTimer != null) { jobTimer.cancel(); }

        jobTimer = new CountDownTimer(WAIT_FOR_INTERNET_MILLIS, WAIT_FOR_INTERNET_MILLIS) {
            @Override
            public void onFinish() {
                try {
                    MyLog.d(classStr("Wait for Internet Timer Done"));

                    // Still on the unit's network, the internet query is sent directly; otherwise
                    // the phone rejoins and onConnected sends the query when queryInternet is set.
                    if (isConnectedToOsirisWifiNetwork()) {
                        App.getInstance().osirisLocalServerAPI().queryHasInternet();
                    } else {
                        osirisSsid = App.getInstance().getCfgVal("devApSsid");
                        osirisPassword = App.getInstance().getCfgVal("devApPassword");

                        if (osirisSsid != null && osirisPassword != null) {
                            connectToWifi(osirisSsid, osirisPassword);
                            queryInternet = true;
                        }
                    }

                } catch (Exception e) { }
            }

            @Override
            public void onTick(long millisUntilFinished) { }
        };

        jobTimer.start();
    }

    //------------------------------------------------------------------------------
    void startWritingUnitNvmTimer() {
        if (jobTimer != null) { jobTimer.cancel(); }

        jobTimer = new CountDownTimer(WRITING_UNIT_NVM_MILLIS, WRITING_UNIT_NVM_MILLIS) {
            @Override
            public void onFinish() {
                try {
                    MyLog.d(classStr("Write Nvm Timer Done"));
                    // Jumps to step 9 regardless of the current step once the write delay has
                    // passed.
                    actionStep = 9;
                    enableActionButton();
                    stateMachine();

                } catch (Exception e) { }
            }

            @Override
            public void onTick(long millisUntilFinished) { }
        };

        jobTimer.start();
    }

    //------------------------------------------------------------------------------
    void redirectToSettings() {
        // The receiver is detached before leaving so no further WiFi events reach this screen.
        unregisterWifiReceiver();
        CommonUI.redirectToSettings(this, this);
    }

    //------------------------------------------------------------------------------
    // Used for the Save button
    void showProgressSpinner(boolean show) {
        CommonUI.showProgressSpinner(this, saveButton, progressBar, show);
    }

    //------------------------------------------------------------------------------
    void setPromptError(EditText prompt, @StringRes int msg_id) {
        prompt.setError(getString(msg_id));
        prompt.requestFocus();
    }

    //------------------------------------------------------------------------------
    void clearPromptError(EditText prompt) {
        prompt.setError(null);
    }

    //------------------------------------------------------------------------------
    void setupWifi() {
        try {
            // The application context is used for WifiManager, as Android recommends, so the
            // manager is not tied to this screen.
            mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // When WiFi is already on, the current network is taken as the home network before the
            // phone moves to the unit's network.
            if (!mainWifi.isWifiEnabled()) {
                mainWifi.setWifiEnabled(true);
            } else {
                App.getInstance().setHomeSsid(getWifiSsid());
            }

            // Scan results arrive later as a broadcast handled by onScanResultsAvailable.
            mainWifi.startScan();

            wifiReciever = new WifiReceiver();
            wifiReciever.setEventResponder(this);
        } catch (Exception e) { }
    }

    //----------------------------------------------------------------------------
    void registerWifiReceiver() {
        try {
            // The receiver is only created by setupWifi, so earlier calls do nothing.
            if (wifiReciever == null) { return; }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Registering an already registered receiver or unregistering an unknown one can
            // throw; both helpers swallow this.
            registerReceiver(wifiReciever, intentFilter);

        } catch (Exception e) { }
    }

    //----------------------------------------------------------------------------
    void unregisterWifiReceiver() {
        try {
            if (wifiReciever == null) { return; }
            unregisterReceiver(wifiReciever);
        } catch (Exception e) { }
    }

    //----------------------------------------------------------------------------
    private void connectToWifi(String wifiSSID, String wifiPassword) {
        try {
            MyLog.d("Connect to Wifi: SSID = '" + wifiSSID + "'");
            WifiConfiguration wifiConfig = buildWifiConfig(wifiSSID, wifiPassword);

            connectToWifiNetwork(wifiConfig);
            // Set after the request so a thrown exception leaves the flag false.
            tryingToConnect = true;
            // Allows the manual-connect dialog to appear once for this new attempt.
            didShowConnectDialog = false;

        } catch (Exception e) { }
    }

    //----------------------------------------------------------------------------
    boolean didShowConnectDialog;

    //----------------------------------------------------------------------------
    WifiConfiguration buildWifiConfig( String wifiSSID, String wifiPassword) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Android expects SSID and pre-shared key in double quotes for plain-text values, e.g.
        // MyNet becomes "MyNet".
        wifiConfig.SSID = String.format("\"%s\"", wifiSSID);
        wifiConfig.preSharedKey = String.format("\"%s\"", wifiPassword);

        return wifiConfig;
    }

    //----------------------------------------------------------------------------
    void connectToWifiNetwork(WifiConfiguration wifiConfig) {
        // The added network is made the only enabled one and the radio reconnects, so the phone
        // leaves its current network.
        int netId = mainWifi.addNetwork(wifiConfig);
        mainWifi.disconnect();
        mainWifi.enableNetwork(netId, true);
        mainWifi.reconnect();
    }

    //----------------------------------------------------------------------------
    public String getWifiSsid() {
        String result = null;

        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Returns null when WiFi is not connected; callers treat null as not connected.
            if (netInfo.isConnected()){
                final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

                // Strips one leading and one trailing double quote that Android puts around UTF-8
                // SSIDs.
                result = connectionInfo.getSSID().replaceAll("^\"|\"$", "");
            }
        } catch(Exception ex) { }

        return result;
    }

    //----------------------------------------------------------------------------
    private boolean isOsirisWifiDetected() {
        try {
            // Case-insensitive search of the latest scan for the unit's access point name; a null
            // osirisSsid falls to the catch and returns false.
            for (int i = 0; i < wifiSsids.size(); i++) {
                String wifiName = wifiSsids.get(i);
                if (osirisSsid.equalsIgnoreCase(wifiName)) {
                    return true;
                }
            }
        } catch (Exception e) { }

        return false;
    }

    //----------------------------------------------------------------------------
    public boolean isConnectedToHomeWifiNetwork() {
        boolean result = false;

        try {
            // A null SSID throws here and the catch returns false.
            String connectedWifiName = getWifiSsid().replace("\"", "");
            String homeWifiNetwork = getHomeWifiNetwork();

            // Both names must be non-empty and equal ignoring case, with quotes removed from each.
            if (connectedWifiName != null && homeWifiNetwork != null &&
                    connectedWifiName.length() > 0 &&
                    homeWifiNetwork.length() > 0 &&
                    connectedWifiName.equalsIgnoreCase(homeWifiNetwork)) {
                result = true;
            }
        } catch (Exception e) { }

        return result;
    }

    //----------------------------------------------------------------------------
    private boolean gotHomeWifiNetwork() {
        boolean result = false;

        try {
            String homeWifiNetwork = getHomeWifiNetwork();
            // The prompt only counts as a real network when it is non-empty and not one of the two
            // placeholder texts.
            if (homeWifiNetwork.length() > 0 &&
                    !MyStr.cmp(homeWifiNetwork, getString(R.string.field_scanning_wifi)) &&
                    !MyStr.cmp(homeWifiNetwork, getString(R.string.field_please_set))) {
                result = true;
            }
        } catch (Exception e) { }

        return result;
    }

    //----------------------------------------------------------------------------
    private String getHomeWifiNetwork() {
        String result = "";

        try {
            // The prompt text, with quotes removed, serves as the home network name.
            result = wifiSsidPrompt.getText().toString().replace("\"", "");
        } catch (Exception e) { }

        return result;
    }

    //----------------------------------------------------------------------------
    public boolean isConnectedToOsirisWifiNetwork() {
        boolean result = false;

        try {
            String connectedWifiName = getWifiSsid();
            MyLog.d("SSID = " + connectedWifiName, ", Osiris SSID = " + osirisSsid);

            // The current SSID, which getWifiSsid unquotes, is compared with osirisSsid ignoring case.
            if (connectedWifiName != null && osirisSsid != null &&
                connectedWifiName.length() > 0 &&
                osirisSsid.length() > 0 &&
                connectedWifiName.equalsIgnoreCase(osirisSsid)) {
                result = true;
            }

        } catch (Exception e) { }

        return result;
    }

    //----------------------------------------------------------------------------
    private void onConnectedToOsirisWifi() {
        // Reuses the WiFi event handler with the SSID read now, quoted as a broadcast gives it.
        String wifiSSID = getWifiSsid();
        onConnected("\"" + wifiSSID + "\"");
    }

    //------------------------------------------------------------------------------
    @Override
    public void onWifiStateChanged() {
    }

    //------------------------------------------------------------------------------
    @Override
    public void onConnected(String wifiSsid) {
        // Events arriving while the screen is hidden are dropped; onResume rechecks through step
        // 12.
        if (!visibilityManager.getIsVisible()) {
            return;
        }

        Boolean success = false;

        if (wifiSsid != null) {
            // The wanted name is wrapped in double quotes before the case-insensitive comparison.
            String qualifiedSsid = "\"" + osirisSsid + "\"";
            MyLog.d("Connected to SSID = " + wifiSsid + ", Need = " + qualifiedSsid);
            success = wifiSsid.equalsIgnoreCase(qualifiedSsid);
        }

        // The app-wide flag is updated on every visible event, even before the flow reaches step
        // 8.
        App.getInstance().setWifiConnected(success);
        MyLog.d("[Connect Wifi] ActionStep = " + actionStep + ", Trying = " + tryingToConnect + ", Connected = " + success);

        // Before step 7 has run, connection events only update that flag.
        if (actionStep < 8) {
            return;
        }

        if (success) {
            // Done manually connecting to the unit's wifi network //
            tryingToConnect = false;
        }

        // A failed automatic join switches to the manual path: step 12 waits for the user to join
        // in system settings and come back.
        if (tryingToConnect && !success) {
            String connectManually = getString(R.string.connect_unit_manual_connect) + spacesAroundDevice() + getString(R.string.connect_unit_wifi);
            message.setText(connectManually);
            disableActionButton();
            actionStep = 12;

            // didShowConnectDialog is reset by each connectToWifi call, so the dialog appears once
            // per attempt.
            if (!didShowConnectDialog) {
                didShowConnectDialog = true;
                showManualWifiConnectDialog();
            }

        } else if (!startedLocalJobs) {
            // The first successful join starts the local jobs; startedLocalJobs stops later events
            // from starting them again.
            if (success) {
                startedLocalJobs = true;
                String send = getString(R.string.connect_unit_sending_data_to_unit) + spaceBeforeDevice();
                message.setText(send);
                App.getInstance().osirisLocalServerAPI().clearAllJobsDone();
                startFirstLocalJob();
            } else {
                // Reached only while tryingToConnect is false; the second failed event runs step 8
                // to show the can't-connect result.
                if (++connectTries >= 2) {
                    stateMachine();
                }
            }
        } else if (queryInternet) {
            // After the internet-wait timer rejoined the unit's network, success sends the query
            // and failure shows the result at once.
            if (success) {
                queryInternet = false;
                App.getInstance().osirisLocalServerAPI().queryHasInternet();
            } else {
                stateMachine();
            }
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void onScanResultsAvailable() {
        try {
            setupSsidSelector();
            List<ScanResult> scanResults = mainWifi.getScanResults();
            // A new list is built each time so the popup adapter is given current results only.
            wifiSsids = new ArrayList<String>();

            for (int i = 0; i < scanResults.size(); i++) {
                String name = scanResults.get(i).SSID;

                if (name.length() > 0) {
                    wifiSsids.add(name);
                }
            }

            // An open popup is shown again to pick up the new list; with no popup yet the call
            // throws and the catch ends the method.
            if (popupWindow.isShowing()) {
                showWifiNetworksPopup();
            }
        } catch (Exception e) { }
    }

    //------------------------------------------------------------------------------
    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Shared cloud job handling runs first, then this screen only reacts to SET_CONFIG.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);

        // Step 6 broke after starting the upload, leaving actionStep at 7, so completion resumes
        // by joining the unit's network.
        if (job == OsirisDreamFactoryAPI.Job.SET_CONFIG) {
            if (actionStep == 7) {
                stateMachine();
            }
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void refreshScreenOnDreamDownload() {
        // Only the early screens show the last contact time, so a cloud download later on does not
        // overwrite a step message.
        if (actionStep <= 2) {
            try {
                String device = App.getInstance().getCurrentDevice();
                String time = App.getInstance().getCurrentUnit().getString("last_connect_time");
                String lastContact = device + " last contacted server at\n " + time;
                message.setText(lastContact);
            } catch (Exception e) {
                message.setText("Begin");
            }
        }
    }

    //------------------------------------------------------------------------------
    void startFirstLocalJob() {
        // Rev1 basic units get the config in two requests with five tries and toasts;
        // newFirmwareLocalJobDoneCallback handles the others.
        if (App.getInstance().isCurrentUnitRev1BasicOsiris()) {
            App.getInstance().osirisLocalServerAPI().setServerUrl(OSIRIS_REV1_SERVER_URL);
            App.getInstance().osirisLocalServerAPI().setMaxTries(OsirisLocalServerAPI.MAX_TRIES);
            App.getInstance().osirisLocalServerAPI().setEnableToast(true);
            App.getInstance().osirisLocalServerAPI().sendNvmConfig();
        } else {
            // Other units get one NVM record in a single try with no toasts, at the base URL
            // matching their revision.
            if (App.getInstance().isCurrentUnitRev1Osiris()) {
                App.getInstance().osirisLocalServerAPI().setServerUrl(OSIRIS_REV1_SERVER_URL);
            } else {
                App.getInstance().osirisLocalServerAPI().setServerUrl(SERVER_URL);
            }

            App.getInstance().osirisLocalServerAPI().setMaxTries(1);
            App.getInstance().osirisLocalServerAPI().setEnableToast(false);
            App.getInstance().osirisLocalServerAPI().sendNvmRecord();
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void localJobDoneCallback(OsirisLocalServerAPI.Job job) {
        // Shared local job handling runs first; the flow then follows the path for the unit's
        // firmware kind.
        App.getInstance().osirisLocalServerAPI().defaultLocalJobDoneCallback(this, this, job);

        if (App.getInstance().isCurrentUnitRev1BasicOsiris()) {
            osirisRev1BasicLocalJobDoneCallback();
        } else {
            newFirmwareLocalJobDoneCallback();
        }
    }

    //------------------------------------------------------------------------------
    public void osirisRev1BasicLocalJobDoneCallback() {
        // The two done flags form a sequence: after the config, the station settings are sent;
        // after both, the flags are cleared and the write timer starts.
        Boolean sendNvmConfigDone = App.getInstance().osirisLocalServerAPI().sendNvmConfigDone();
        Boolean sendWifiDone = App.getInstance().osirisLocalServerAPI().sendWifiStationDone();
        MyLog.d("[Local Job Done] cfgDone = " + sendNvmConfigDone + ", sendWifiDone = " + sendWifiDone);

        // The first answered request marks the unit as talking before the station settings go out.
        if (sendNvmConfigDone && !sendWifiDone) {
            talkingToUnit = true;
            App.getInstance().osirisLocalServerAPI().sendWifiStation();
        } else if (sendNvmConfigDone && sendWifiDone) {
            // Clearing both flags lets a later run start the sequence afresh.
            App.getInstance().osirisLocalServerAPI().clearNvmConfigDone();
            App.getInstance().osirisLocalServerAPI().clearWifiStationDone();
            MyLog.d("[Local Job Done] Now cfgDone = " + App.getInstance().osirisLocalServerAPI().sendNvmConfigDone() + ", sendWifiDone = " + App.getInstance().osirisLocalServerAPI().sendWifiStationDone());
            startWritingUnitNvmTimer();
        }
    }

    //------------------------------------------------------------------------------
    public void newFirmwareLocalJobDoneCallback() {
        Boolean sendNvmDone = App.getInstance().osirisLocalServerAPI().sendNvmRecordDone();
        Boolean queryInternetDone = App.getInstance().osirisLocalServerAPI().queryHasInternetDone();
        String waitingText;

        MyLog.d("LOCAL: talking = " + talkingToUnit + ", nvmDone = " + sendNvmDone + ", internetDone = " + queryInternetDone);

        // The first completion of the NVM record starts the internet wait, with talkingToUnit
        // preventing a second start.
        if (!talkingToUnit && sendNvmDone && !queryInternetDone) {
            talkingToUnit = true;
            startWaitForUnitToGetInternetTimer();

            waitingText =
                getString(R.string.connect_unit_sent_data_to_unit) + spacesAroundDevice() + getString(R.string.newline) +
                getString(R.string.connect_unit_waiting) + printableSeconds(WAIT_FOR_INTERNET_MILLIS) + getString(R.string.connect_unit_for) + spacesAroundDevice() + getString(R.string.connect_unit_to_connect);

            message.setText(waitingText);
        } else {
            // Only when both the record and the internet query are done is the result step forced;
            // otherwise stateMachine runs at the current step, which is normally 8.
            if (sendNvmDone && queryInternetDone) {
                actionStep = 8;
            }
            stateMachine();
        }
    }

    //------------------------------------------------------------------------------
    public void showWifiNetworksPopup() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.wifi_networks_popup_recyclerview, null);

            // The popup window is created once with the first inflated view and then reused.
            if (popupWindow == null) {
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            RelativeLayout button = popupView.findViewById(R.id.button);
            TextView cancelBtn = button.findViewById(R.id.alpha_btn_txt);
            cancelBtn.setText(getString(R.string.action_cancel));
            button.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { popupWindow.dismiss(); } });

            RecyclerView recyclerView = popupView.findViewById(R.id.wifi_recycler_view);
            // The adapter reports the chosen SSID back through setSelectedSsid.
            WifiNetworksPopupRecyclerViewAdapter adapter = new WifiNetworksPopupRecyclerViewAdapter(this, wifiSsids, this);
            CommonUI.setTextViewFontToPlay(this, R.id.popup_title);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Fills the screen, centred over this window.
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
        }
    }

    //----------------------------------------------------------------------------
    @Override
    public void setSelectedSsid(String ssid) {
        // Puts the chosen network into the SSID field that verifyUiSsid and uiToConfig read.
        wifiSsidPrompt.setText(ssid);
        popupWindow.dismiss();
    }

    //------------------------------------------------------------------------------
    String classStr(String str) {
        // Prefixes log lines with the screen tag, e.g. "[Setup]Startup Timer Done".
        return TAG + str;
    }
    //------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------
