/*
 * Hands on a unit's NVM config, parsed as a JSON object, with its device.
 */
package com.elvitec.osiris.profile.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface NvmConfigCallback {
    void onNvmConfigChanged(@NonNull final BluetoothDevice device, final JSONObject config);
}
