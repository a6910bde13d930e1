/*
 * Receives the Wi-Fi events WifiReceiver forwards: a state change, scan results ready, and a
 * connection with its SSID.
 */
package com.elvitec.osiris;

public interface WifiEventResponder {

    void onWifiStateChanged();
    void onScanResultsAvailable();
    void onConnected(String ssid);

}
