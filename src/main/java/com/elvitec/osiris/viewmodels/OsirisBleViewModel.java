/*
 * Talks to one unit over Bluetooth LE through OsirisBleManager: the connection's state, the unit's
 * NVM config and internet status, and writing a config to it.
 */
package com.elvitec.osiris.viewmodels;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvitec.osiris.App;
import com.elvitec.osiris.R;
import com.elvitec.osiris.adapter.DiscoveredBluetoothDevice;
import com.elvitec.osiris.profile.OsirisBleManager;
import com.elvitec.osiris.profile.OsirisBleManagerCallbacks;

import org.json.JSONObject;

import no.nordicsemi.android.log.Logger;

public class OsirisBleViewModel extends AndroidViewModel implements OsirisBleManagerCallbacks {
    private final OsirisBleManager osirisManager;
    /**
     * Set on the first connect and never cleared, so reconnect always goes to that unit.
     */
    private BluetoothDevice device;

    private final MutableLiveData<String> connectionState = new MutableLiveData<>();
    /**
     * Starts as not connected and as supported, until the manager reports otherwise.
     */
    private final MutableLiveData<Boolean> isConnected = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isSupported = new MutableLiveData<>(true);
    /**
     * Holds no value; a post to it only signals that the unit is ready.
     */
    private final MutableLiveData<Void> onDeviceReady = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> nvmConfigState = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> internetStatusState = new MutableLiveData<>();

    public OsirisBleViewModel(@NonNull final Application application) {
        super(application);
        // One manager serves this view model for its whole life and sends its events back here;
        // they become the LiveData values above.
        osirisManager = new OsirisBleManager(getApplication());
        osirisManager.setManagerCallbacks(this);
    }

    public LiveData<Void> isDeviceReady() { return onDeviceReady; }

    public LiveData<String> getConnectionState() { return connectionState; }

    public LiveData<Boolean> isConnected() { return isConnected; }

    public LiveData<Boolean> isSupported() { return isSupported; }

    public LiveData<JSONObject> getNvmConfigState() { return nvmConfigState; }

    public LiveData<JSONObject> getInternetStatusState() { return internetStatusState; }

    /** Connects to the unit; a second call (after a rotation) keeps the first connection. */
    public void connect(@NonNull final DiscoveredBluetoothDevice target) {
        if (device == null) {
            device = target.getDevice();
            // A new log session, named by the unit's address and advertised name, is opened for
            // this connection.
            osirisManager.setLogger(Logger.newSession(getApplication(), null, target.getAddress(), target.getName()));
            reconnect();
        }
    }

    public void reconnect() {
        if (device != null) {
            // Up to 3 retries 100 ms apart, as a direct connection without auto-connect; enqueue
            // returns at once and the outcome arrives through the callbacks below.
            osirisManager.connect(device).retry(3, 100).useAutoConnect(false).enqueue();
        }
    }

    /** Writes the app's config for the unit: its country, zip code and time zone. */
    public void setupOsiris() {
        try {
            final App app = App.getInstance();
            // Besides those three values, read by key from App, the object carries uri Nvm_Config;
            // if building or sending throws, the exception is dropped and nothing is reported.
            osirisManager.sendNvmConfig(new JSONObject().put("uri", "Nvm_Config")
                    .put("devCountry", app.getCfgVal("devCountry")).put("devZipCode", app.getCfgVal("devZipCode"))
                    .put("devTimezoneName", app.getCfgVal("devTimezoneName")));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The disconnect is queued only while the manager reports a connection.
        if (osirisManager.isConnected()) osirisManager.disconnect().enqueue();
    }

    @Override
    public void onNvmConfigChanged(@NonNull final BluetoothDevice device, final JSONObject config) {
        // postValue can be called from any thread, so these callbacks need not run on the main
        // thread.
        nvmConfigState.postValue(config);
    }

    @Override
    public void onInternetStatusChanged(@NonNull final BluetoothDevice device, final JSONObject status) {
        internetStatusState.postValue(status);
    }

    @Override
    public void onDeviceConnecting(@NonNull final BluetoothDevice device) {
        // Progress text runs connecting, discovering services, initializing, and is set to null
        // once the unit is ready.
        connectionState.postValue(getApplication().getString(R.string.state_connecting));
    }

    @Override
    public void onDeviceConnected(@NonNull final BluetoothDevice device) {
        isConnected.postValue(true);
        connectionState.postValue(getApplication().getString(R.string.state_discovering_services));
    }

    @Override
    public void onDeviceDisconnecting(@NonNull final BluetoothDevice device) {
        // Disconnecting, disconnected and link loss only clear isConnected; the last progress text
        // stays.
        isConnected.postValue(false);
    }

    @Override
    public void onDeviceDisconnected(@NonNull final BluetoothDevice device) {
        isConnected.postValue(false);
    }

    @Override
    public void onLinkLossOccurred(@NonNull final BluetoothDevice device) {
        isConnected.postValue(false);
    }

    @Override
    public void onServicesDiscovered(@NonNull final BluetoothDevice device, final boolean optionalServicesFound) {
        connectionState.postValue(getApplication().getString(R.string.state_initializing));
    }

    @Override
    public void onDeviceReady(@NonNull final BluetoothDevice device) {
        // Observers of isDeviceReady react to the post itself, as the value is always null.
        onDeviceReady.postValue(null);
        connectionState.postValue(null);
    }

    /**
     * Bonding events and errors are received but change no state.
     */
    @Override
    public void onBondingRequired(@NonNull final BluetoothDevice device) {
    }

    @Override
    public void onBonded(@NonNull final BluetoothDevice device) {
    }

    @Override
    public void onBondingFailed(@NonNull final BluetoothDevice device) {
    }

    @Override
    public void onError(@NonNull final BluetoothDevice device, @NonNull final String message, final int errorCode) {
    }

    @Override
    public void onDeviceNotSupported(@NonNull final BluetoothDevice device) {
        // Once false, nothing here sets it back to true.
        isSupported.postValue(false);
    }
}
