/*
 * Runs three scenarios through the app's screens under Robolectric: calibrating an Osiris in learn
 * mode, checking that a destroyed calibration screen stops advancing and that a refused permission
 * is not asked again, and putting a Poseidon on the home Wi-Fi. Each test gets a new UnitServer
 * before it, which is stopped after it. The test checks that server's recorded requests at the
 * end. The phone's Wi-Fi is set through shadows by joined, and the app is then prompted with
 * connectivity or scan broadcasts. Screens move forward through repeated clicks on one button,
 * while until advances the main looper's clock until the expected message appears.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitec.osiris.unit.UnitServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;

/** Putting a unit on the home Wi-Fi and calibrating it: the phone's Wi-Fi through Robolectric's shadows, the unit through its stand-in. */
public class WifiTest extends AppTestCase {
    /**
     * Replaced before every test and stopped after it, so requests recorded by one test's unit
     * never reach another test's assertions.
     */
    UnitServer unit;

    @Before
    public void startUnit() throws Exception {
        unit = new UnitServer();
        unit.proxy();
    }

    @After
    public void stopUnit() {
        unit.stop();
    }

    /** The phone is on a Wi-Fi network, as Android tells it. */
    void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTED Wi-Fi NetworkInfo is set both for TYPE_WIFI and as the active network, so
        // that both lookups agree. None of this sends a broadcast, so callers that need the app to
        // react send CONNECTIVITY_ACTION themselves.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    static void wait(int seconds) {
        // Advances the main looper's simulated clock and runs the delayed tasks that fall due; no
        // real time passes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits as the user does: the screen's timers run, and the unit's replies come in. */
    static void until(java.util.function.BooleanSupplier shown) {
        // Runs at most 400 rounds of one simulated second plus a 5 ms real sleep, so a step may
        // take up to 400 simulated seconds. The real sleep gives work on other threads, such as
        // HTTP replies, time to finish.
        for (int i = 0; i < 400 && !shown.getAsBoolean(); i++) {
            wait(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // lastMessage is static: it stays null until a text watcher writes it and keeps its value
        // across tests.
        if (!shown.getAsBoolean()) fail("not shown; the screen says: " + lastMessage);
    }

    static String lastMessage;

    @Test
    public void anOsirisIsCalibratedInLearnMode() throws Exception {
        signIn();
        joined("HomeNet");
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://192.168.4.1/Wifi_Station").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("{\"uri\":\"Wifi_Station\",\"ssid\":\"HomeNet\",\"password\":\"homepass1\"}".getBytes());
        assertEquals(200, post.getResponseCode());
        int n = 256;
        int[] wave = new int[n];
        // 256 samples hold exactly 16 periods of a sine of amplitude 5000; for example, i=4 gives
        // 5000·sin(π/2) = 5000. The FFT peak below is therefore expected in bin 16.
        for (int i = 0; i < n; i++) wave[i] = (int) (5000 * Math.sin(2 * Math.PI * 16 * i / n));
        // With false, the first off step ends in "Bad flow off level: 35" and a failure toast.
        // After the same waveform is handed with true, the retry reports "Flow off level: 35".
        unit.handWaveform(wave, false, 35);

        Activity settings = launch(SettingsActivity.class);
        click(settings, R.id.calibrate_row);
        Activity calibrate = next(settings);
        TextView message = calibrate.findViewById(R.id.calMessage);
        // Records each text the message view shows, so until can report the last one when a step
        // times out.
        message.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { lastMessage = s.toString(); }
            public void afterTextChanged(android.text.Editable e) { }
        });
        click(calibrate, R.id.button);                       // begin
        click(calibrate, R.id.button);                       // unplugged and plugged in
        // After the plug step the screen asks to join the unit's network. The test switches the
        // phone to that SSID and broadcasts the change, because joined only edits shadow state.
        until(() -> message.getText().toString().startsWith("Connecting to Osiris_1001"));
        joined("Osiris_1001");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> message.getText().toString().startsWith("Turn off all faucets"));
        click(calibrate, R.id.button);                       // water is off
        until(() -> message.getText().toString().startsWith("Bad flow off level: 35"));
        assertEquals(calibrate.getString(R.string.calibrate_osiris_off_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        unit.handWaveform(wave, true, 35);
        click(calibrate, R.id.button);                       // water is off, again
        until(() -> message.getText().toString().startsWith("Flow off level: 35"));
        com.github.mikephil.charting.charts.LineChart fft = calibrate.findViewById(R.id.lineChartFFT);
        assertEquals(android.view.View.VISIBLE, calibrate.findViewById(R.id.relativeLayoutFFT).getVisibility());
        float[] magnitude = app.getFftMagnitude();
        int peak = 0;
        // Strict > keeps the first of equal maxima.
        for (int i = 1; i < magnitude.length; i++) if (magnitude[i] > magnitude[peak]) peak = i;
        assertEquals(16, peak);
        assertTrue(fft.getData().getDataSets().get(0).getYVals().size() > 0);
        java.util.List<String> commands = new java.util.ArrayList<>();
        for (JSONObject sent : unit.received()) commands.add(sent.optString("commands"));
        assertTrue(commands.contains("calibrate_flow_off"));
        assertTrue(commands.contains("capture_waveform"));

        click(calibrate, R.id.button);                       // water is on
        until(() -> message.getText().toString().startsWith("Flow on level"));
        click(calibrate, R.id.button);                       // water is off
        until(() -> message.getText().toString().startsWith("Leave water off"));
        click(calibrate, R.id.button);                       // finish
        assertEquals(SettingsActivity.class, next(calibrate).getClass());
    }

    @Test
    public void leavingLearnModeStopsItsStepTimerAndADenialAsksNoMore() throws Exception {
        signIn();
        // Built directly with setup() so that the controller can pause, stop and destroy this
        // screen below.
        org.robolectric.android.controller.ActivityController<CalibrateActivity> screen =
                org.robolectric.Robolectric.buildActivity(CalibrateActivity.class).setup();
        Activity calibrate = screen.get();
        click(calibrate, R.id.button);                       // begin
        click(calibrate, R.id.button);                       // unplugged and plugged in
        TextView message = calibrate.findViewById(R.id.calMessage);
        assertTrue(message.getText().toString().startsWith("Waiting"));
        // After the screen is destroyed, 120 simulated seconds pass. The message must still read
        // Waiting, which shows that no step timer fired after destroy.
        screen.pause().stop().destroy();
        wait(120);
        assertTrue(message.getText().toString().startsWith("Waiting"));

        // permissions refused for good: the connect row asks once, not again on each refusal
        Activity settings = launch(SettingsActivity.class);
        click(settings, R.id.connect_unit_row);
        // The shadow keeps the last request. If that same object is still the last one after every
        // permission is refused, the refusal handler asked for nothing new.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertSame(asked, shadowOf(settings).getLastRequestedPermission());
    }

    @Test
    public void aPoseidonIsPutOnTheHomeWifi() throws Exception {
        signIn();
        app.setCurrentUnit(app.findUnitById(2002));
        app.osirisDreamAPI().getUnitStatus();
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.GET_UNIT_STATUS));
        joined("HomeNet");
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        // One scan result named HomeNet. The SCAN_RESULTS_AVAILABLE_ACTION broadcast after launch
        // makes the screen read it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(home));

        Activity wifi = launch(ConnectUnitToWiFiActivity.class);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals(wifi.getString(R.string.field_please_set), ((TextView) wifi.findViewById(R.id.wifi_ssid_prompt)).getText().toString());
        click(wifi, R.id.wifi_ssid_prompt);
        // popupWindow is private and read by reflection, so renaming it breaks this test only when
        // it runs.
        java.lang.reflect.Field field = ConnectUnitToWiFiActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        RecyclerView networks = ((PopupWindow) field.get(wifi)).getContentView().findViewById(R.id.wifi_recycler_view);
        // The popup's RecyclerView is not laid out here on its own. Laying it out at 480×800
        // creates the view holders, without which findViewHolderForAdapterPosition returns null.
        networks.measure(0, 0);
        networks.layout(0, 0, 480, 800);
        networks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wifi_ssid).performClick();
        idle();
        assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.wifi_ssid_prompt)).getText().toString());

        // The ZIP is empty and no password has been typed. After the three save clicks and 16
        // simulated seconds, the password field must carry an error.
        type(wifi, R.id.zip_prompt, "");
        click(wifi, R.id.save_btn);   // turn off the water
        click(wifi, R.id.save_btn);   // unplug the unit
        click(wifi, R.id.save_btn);   // wait for it to start
        wait(16);
        assertNotNull(((EditText) wifi.findViewById(R.id.wifi_password_prompt)).getError());

        type(wifi, R.id.wifi_password_prompt, "homepass1");
        type(wifi, R.id.zip_prompt, "10001");
        click(wifi, R.id.save_btn);
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_CONFIG));
        idle();
        // The new ZIP must reach the cloud's config table as the devZipCode row of unit 2002.
        assertEquals("10001", cloud.rows("config", "(unit_id=2002) and (field='devZipCode')").get(0).getString("val"));

        joined("Poseidon_2002");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> unit.ssid() != null);
        // The unit receives the SSID and password Base64-encoded without line breaks, and its
        // first recorded request carries host 192.168.1.1.
        assertEquals("HomeNet", new String(Base64.decode(unit.ssid(), Base64.NO_WRAP)));
        assertEquals("homepass1", new String(Base64.decode(unit.password(), Base64.NO_WRAP)));
        assertEquals("192.168.1.1", unit.received().get(0).getString("host"));

        idle();
        // After 46 more simulated seconds, the message must report that the unit got internet, and
        // the unit's last request must be has_internet.
        wait(46);
        TextView message = wifi.findViewById(R.id.message);
        waitFor(() -> message.getText().toString().contains(wifi.getString(R.string.local_server_got_internet)));
        JSONObject query = unit.received().get(unit.received().size() - 1);
        assertEquals("has_internet", query.getString("commands"));
    }
}
