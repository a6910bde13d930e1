/*
 * Hands on a unit's internet status, parsed as a JSON object, with its device.
 */
package com.elvitec.osiris.profile.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface InternetStatusCallback {
    void onInternetStatusChanged(@NonNull final BluetoothDevice device, final JSONObject status);
}
