/*
 * Broadcast receiver that turns connectivity and Wi-Fi system broadcasts into calls on an optional
 * WifiEventResponder. A connectivity change calls onConnected with the SSID only when the active
 * network is Wi-Fi and connected. A Wi-Fi state change always calls onWifiStateChanged and also
 * logs when Wi-Fi is disabled, and new scan results call onScanResultsAvailable. With no responder
 * set, events are only logged or dropped.
 */
package com.elvitec.osiris;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

class WifiReceiver extends BroadcastReceiver {

    final String TAG = this.getClass().getSimpleName();

    /**
     * May be null; each call site checks before using it.
     */
    WifiEventResponder eventResponder;

    void setEventResponder(WifiEventResponder responder)
    {
        eventResponder = responder;
    }

    WifiEventResponder getEventResponder()
    {
        return eventResponder;
    }

    @SuppressLint("UseValueOf")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Actions are tested in turn, and any other action falls through with no effect.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            MyLog.d("TTT CONNECTIVITY ACTION");
            // System services come from App's application context, not from the context passed to
            // onReceive.
            ConnectivityManager cm = (ConnectivityManager) App.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (info.isConnected()) {
                        MyLog.d("TTT IS CONNECTED");
                        // wifi is connected
                        WifiManager wifiManager = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // The SSID goes to onConnected unchanged, in the form WifiManager gives
                        // it.
                        String ssid = wifiManager.getConnectionInfo().getSSID();
                        MyLog.d(" -- Wifi connected ---  SSID " + ssid);

                        if (eventResponder != null)
                            eventResponder.onConnected(ssid);

                    }
                }
            }
        }
        else if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION))
        {
            // A missing extra defaults to UNKNOWN, so only an explicit DISABLED state is logged.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED) {
                MyLog.d(" ----- Wifi  Disconnected ----- ");
            }

            if (eventResponder != null) eventResponder.onWifiStateChanged();
        }
        else if (intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        {
            if (eventResponder != null) {
                eventResponder.onScanResultsAvailable();
            }
        }
    }
    /**
     * Shows a long toast through the application context, so it needs no activity.
     */
    void myToast(String txt)
    {
        Toast toast = Toast.makeText(App.getContext().getApplicationContext(), txt, Toast.LENGTH_LONG);
        toast.show();

    }
}
