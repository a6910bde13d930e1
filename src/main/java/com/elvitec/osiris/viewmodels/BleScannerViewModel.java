/*
 * Scans for units over Bluetooth LE and keeps what it finds, filtered by the Osiris service and by
 * distance as the user chose; follows Bluetooth and location being turned on and off.
 */
package com.elvitec.osiris.viewmodels;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.elvitec.osiris.utils.Utils;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleScannerViewModel extends AndroidViewModel {
    private static final String PREFS_FILTER_UUID_REQUIRED = "filter_uuid";
    private static final String PREFS_FILTER_NEARBY_ONLY = "filter_nearby";

    private final DevicesLiveData devicesLiveData;
    private final ScannerStateLiveData scannerStateLiveData;
    private final SharedPreferences preferences;

    public BleScannerViewModel(@NonNull final Application application) {
        super(application);
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // The list starts with the filters the user last chose, or with the service filter on and
        // the nearby filter off when nothing is stored.
        devicesLiveData = new DevicesLiveData(isUuidFilterEnabled(), isNearbyFilterEnabled());
        scannerStateLiveData = new ScannerStateLiveData(Utils.isBleEnabled(), Utils.isLocationEnabled(application));
        // Both receivers are registered on the application context and must be unregistered in
        // onCleared, which does so for each of them.
        application.registerReceiver(bluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        application.registerReceiver(locationProviderChangedReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
    }

    public DevicesLiveData getDevices() { return devicesLiveData; }

    public ScannerStateLiveData getScannerState() { return scannerStateLiveData; }

    public boolean isUuidFilterEnabled() { return preferences.getBoolean(PREFS_FILTER_UUID_REQUIRED, true); }

    public boolean isNearbyFilterEnabled() { return preferences.getBoolean(PREFS_FILTER_NEARBY_ONLY, false); }

    @Override
    protected void onCleared() {
        super.onCleared();
        getApplication().unregisterReceiver(bluetoothStateBroadcastReceiver);
        getApplication().unregisterReceiver(locationProviderChangedReceiver);
    }

    public void refresh() { scannerStateLiveData.refresh(); }

    public void filterByUuid(final boolean uuidRequired) {
        preferences.edit().putBoolean(PREFS_FILTER_UUID_REQUIRED, uuidRequired).apply();
        // The choice is stored first, then the list is filtered again at once; whether the result
        // is empty decides the scanner state through recordsLeft.
        recordsLeft(devicesLiveData.filterByUuid(uuidRequired));
    }

    public void filterByDistance(final boolean nearbyOnly) {
        preferences.edit().putBoolean(PREFS_FILTER_NEARBY_ONLY, nearbyOnly).apply();
        recordsLeft(devicesLiveData.filterByDistance(nearbyOnly));
    }

    /**
     * A non-empty filtered list counts as a record found and an empty one clears the records, so
     * the state follows the filters as well as the scan.
     */
    private void recordsLeft(final boolean any) {
        if (any) scannerStateLiveData.recordFound();
        else scannerStateLiveData.clearRecords();
    }

    /** Starts scanning, unless a scan runs already. */
    public void startScan() {
        // The guard keeps the same callback from being started twice.
        if (scannerStateLiveData.isScanning()) return;
        // With a report delay of 500 ms the scanner delivers results in batches through
        // onBatchScanResults; hardware batching is left off.
        final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(500).setUseHardwareBatchingIfSupported(false).build();
        // No scan filters are passed, so every advertiser is reported. DevicesLiveData applies the
        // service and distance filters afterwards, which is why they can change without restarting
        // the scan.
        BluetoothLeScannerCompat.getScanner().startScan(null, settings, scanCallback);
        scannerStateLiveData.scanningStarted();
    }

    public void stopScan() {
        // Unlike startScan this has no guard, so it also runs when no scan is active, as when
        // Bluetooth turns off.
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        scannerStateLiveData.scanningStopped();
    }

    private void found(final ScanResult result) {
        // A unit seen with location off shows this phone scans without it.
        if (Utils.isLocationRequired(getApplication()) && !Utils.isLocationEnabled(getApplication()))
            Utils.markLocationNotRequired(getApplication());
        // Each result is recorded in the list, but the scanner state hears of it only while the
        // filtered list is non-empty.
        if (devicesLiveData.deviceDiscovered(result)) scannerStateLiveData.recordFound();
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, @NonNull final ScanResult result) {
            found(result);
        }

        @Override
        public void onBatchScanResults(@NonNull final List<ScanResult> results) {
            for (ScanResult result : results) found(result);
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // Only the scanner state changes; the error code is not kept.
            scannerStateLiveData.scanningStopped();
        }
    };

    private final BroadcastReceiver locationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Rereads the setting instead of reading the intent, so the state holds what
            // isLocationEnabled reports, including true below API 23.
            scannerStateLiveData.setLocationEnabled(Utils.isLocationEnabled(context));
        }
    };

    private final BroadcastReceiver bluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // An intent without the extra counts as off. STATE_TURNING_ON matches neither branch
            // and leaves the state as it was, while the scan is already stopped during turning
            // off.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON) {
                scannerStateLiveData.bluetoothEnabled();
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                stopScan();
                scannerStateLiveData.bluetoothDisabled();
            }
        }
    };
}
