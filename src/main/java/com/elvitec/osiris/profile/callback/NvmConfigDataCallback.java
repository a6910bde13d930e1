/*
 * Reads the NVM config characteristic's text as a JSON object. A written config comes back through
 * onDataSent as the new state; text that is no JSON object is invalid data.
 */
package com.elvitec.osiris.profile.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class NvmConfigDataCallback implements ProfileDataCallback, DataSentCallback, NvmConfigCallback {

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        try {
            onNvmConfigChanged(device, new JSONObject(data.getStringValue(0)));
        } catch (Exception e) {
            onInvalidDataReceived(device, data);
        }
    }

    @Override
    public void onDataSent(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        onDataReceived(device, data);
    }
}
