/*
 * Reads the internet status characteristic's text as a JSON object; text that is no JSON object
 * is invalid data.
 */
package com.elvitec.osiris.profile.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class InternetStatusDataCallback implements ProfileDataCallback, InternetStatusCallback {

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        try {
            onInternetStatusChanged(device, new JSONObject(data.getStringValue(0)));
        } catch (Exception e) {
            onInvalidDataReceived(device, data);
        }
    }
}
