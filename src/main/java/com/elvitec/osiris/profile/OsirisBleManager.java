/*
 * Manages a BLE connection to a device exposing the Osiris service, which has two characteristics:
 * an NVM config one that is read, written and notified, and an internet status one that is read
 * and notified. When the connection is set up, isRequiredServiceSupported looks up both
 * characteristics. Then initialize registers the notification handlers, queues an initial read of
 * each characteristic and enables notifications. Incoming values pass through the two data
 * callbacks, which log them and forward the JSON to the manager callbacks. The public send and get
 * methods do nothing unless the matching characteristic was found, and a disconnect clears both
 * references.
 */
package com.elvitec.osiris.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvitec.osiris.profile.callback.InternetStatusDataCallback;
import com.elvitec.osiris.profile.callback.NvmConfigDataCallback;

import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

import org.json.JSONObject;

public class OsirisBleManager extends BleManager<OsirisBleManagerCallbacks> {
    public static final UUID OSIRIS_SERVICE_UUID = UUID.fromString("df4c76e1-0b20-4db0-a9b2-d907b7fe326c");
    private static final UUID OSIRIS_NVM_CONFIG_CHARACTERISTIC_UUID = UUID.fromString("98b852c7-e17c-4bdf-bdd5-49d186f81d80");
    private static final UUID OSIRIS_INTERNET_STATUS_CHARACTERISTIC_UUID = UUID.fromString("3c086a3b-baa9-4395-89f2-1cfbe002668d");

    /**
     * Set by isRequiredServiceSupported and cleared on disconnect. Null means the characteristic
     * is unavailable, and the public methods use that as their connected check.
     */
    private BluetoothGattCharacteristic nvmConfigCharacteristic, internetStatusCharacteristic;
    private LogSession logSession;
    /**
     * Result of the last service check. It decides whether the GATT cache is cleared on
     * disconnect.
     */
    private boolean isSupported;


    public OsirisBleManager(@NonNull final Context context) {
        super(context);
    }

    
    /**
     * Handles NVM config values from both reads and notifications, so every received value reaches
     * callbacks.onNvmConfigChanged. It is also attached to the write in sendNvmConfig.
     */
    private final NvmConfigDataCallback nvmConfigCallback = new NvmConfigDataCallback() {

        @Override
        public void onNvmConfigChanged(@NonNull final BluetoothDevice device,
                                            final JSONObject data) {
            Log.d("ABC", "Rd Nvm Cfg = " + data);
            log(10, "Config " + data);
            callbacks.onNvmConfigChanged(device, data);
        }

        @Override
        public void onInvalidDataReceived(@NonNull final BluetoothDevice device,
                                          @NonNull final Data data) {
            Log.d("ABC", "Invalid Nvm Config = " + data);
            log(Log.WARN, "Invalid data received: " + data);
        }
    };

    /**
     * Counterpart for the internet status characteristic, used for the initial read, for
     * getInternetStatus and for notifications.
     */
    private final InternetStatusDataCallback internetStatusCallback = new InternetStatusDataCallback() {

        @Override
        public void onInternetStatusChanged(@NonNull final BluetoothDevice device,
                                       final JSONObject status) {
            Log.d("ABC", "Rd Internet Status = " + status);
            log(10, "Status " + status);
            callbacks.onInternetStatusChanged(device, status);
        }

        @Override
        public void onInvalidDataReceived(@NonNull final BluetoothDevice device,
                                          @NonNull final Data data) {
            Log.d("ABC", "Invalid Internet Status = " + data);
            log(Log.WARN, "Invalid data received: " + data);
        }
    };


    /**
     * BluetoothGatt callbacks object.
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected void initialize() {
            // Requests run in queue order: the handlers are set first, then both reads finish
            // before notifications are enabled.
            setNotificationCallback(nvmConfigCharacteristic).with(nvmConfigCallback);
            setNotificationCallback(internetStatusCharacteristic).with(internetStatusCallback);

            readCharacteristic(nvmConfigCharacteristic).with(nvmConfigCallback).enqueue();

            readCharacteristic(internetStatusCharacteristic).with(internetStatusCallback).enqueue();

            enableNotifications(nvmConfigCharacteristic).enqueue();

            enableNotifications(internetStatusCharacteristic).enqueue();
        }

        @Override
        public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            // If the service is missing, both fields keep their current values. Since
            // onDeviceDisconnected nulls them, they are null after any disconnect.
            final BluetoothGattService service = gatt.getService(OSIRIS_SERVICE_UUID);
            if (service != null) {
                nvmConfigCharacteristic = service.getCharacteristic(OSIRIS_NVM_CONFIG_CHARACTERISTIC_UUID);
                internetStatusCharacteristic = service.getCharacteristic(OSIRIS_INTERNET_STATUS_CHARACTERISTIC_UUID);
            }

            // The NVM config characteristic must be readable or writable
            final boolean writeCharacteristic = nvmConfigCharacteristic != null
                    && (nvmConfigCharacteristic.getProperties()
                    & (BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0;

            // Only the read property is required here; notify support is not checked, even though
            // initialize enables notifications on it.
            final boolean writeInternetCharacteristic = internetStatusCharacteristic != null
                    && (internetStatusCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;

            // Both conditions must hold, and the result is kept for
            // shouldClearCacheWhenDisconnected.
            isSupported = writeCharacteristic && writeInternetCharacteristic;
            return isSupported;
        }

        @Override
        protected void onDeviceDisconnected() {
            // With these nulled, the send and get methods return early until a later service check
            // finds the characteristics again.
            nvmConfigCharacteristic = null;
            internetStatusCharacteristic = null;
        }
    };

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    // Sets the logger session.
    public void setLogger(@Nullable final LogSession session) {
        logSession = session;
    }

    @Override
    public void log(final int priority, @NonNull final String message) {
        // The priority is a Log.X constant, while the Logger accepts it's log levels.
        Logger.log(logSession, LogContract.Log.Level.fromPriority(priority), message);
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        // When the required service was not found, the cached GATT services are cleared on
        // disconnect, so the next connection discovers them afresh.
        return !isSupported;
    }

    /**
     * Sends the NVM configuration to the device.
     */
    public void sendNvmConfig(final JSONObject config) {
        // Are we connected?
        Log.d("ABC", "NvmIsCon = " + isConnectedWithNvmConfigCharacteristic());

        // Returns silently when the characteristic is unknown; nothing is queued or reported to
        // the caller.
        if (!isConnectedWithNvmConfigCharacteristic())
            return;

        Log.d("ABC", "Send = " + config);
        log(Log.VERBOSE, "Send = " + config);

        // The JSON is sent as its string form, and getBytes() without an argument encodes it in
        // the platform default charset.
        writeCharacteristic(nvmConfigCharacteristic, config.toString().getBytes())
                .with(nvmConfigCallback).enqueue();
    }

    /**
     * Reads the NVM configuration from the device.
     */
    public void getNvmConfig() {
        // Are we connected?
        if (!isConnectedWithNvmConfigCharacteristic())
            return;

        Log.d("ABC", "Get Nvm Config");
        log(Log.VERBOSE, "Get Nvm Config");

        // The value arrives asynchronously through nvmConfigCallback, not as a return value.
        readCharacteristic(nvmConfigCharacteristic).with(nvmConfigCallback).enqueue();
    }

    /**
     * Queues a read of the internet status; the result goes through internetStatusCallback to
     * callbacks.onInternetStatusChanged.
     */
    public void getInternetStatus() {
        // Are we connected?
        if (!isConnectedWithInternetStatusCharacteristic())
            return;

        Log.d("ABC", "Get Internet Status");
        log(Log.VERBOSE, "Get Internet Status");

        readCharacteristic(internetStatusCharacteristic).with(internetStatusCallback).enqueue();
    }

    private boolean isConnectedWithNvmConfigCharacteristic() {
        return isConnectedWithCharacteristic(nvmConfigCharacteristic);
    }

    private boolean isConnectedWithInternetStatusCharacteristic() {
        return isConnectedWithCharacteristic(internetStatusCharacteristic);
    }

    private boolean isConnectedWithCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Checks only that the characteristic was found; the link state itself is not consulted.
        return characteristic != null;
    }

}
