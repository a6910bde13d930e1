/*
 * The scanner's state: scanning or not, Bluetooth and location on or off, and whether any unit was
 * found. Each change posts the state, so the screen re-checks what to show and whether to scan.
 */
package com.elvitec.osiris.viewmodels;

import androidx.lifecycle.LiveData;

public class ScannerStateLiveData extends LiveData<ScannerStateLiveData> {
    private boolean scanningStarted;
    private boolean hasRecords;
    private boolean bluetoothEnabled;
    private boolean locationEnabled;

    ScannerStateLiveData(final boolean bluetoothEnabled, final boolean locationEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
        this.locationEnabled = locationEnabled;
        postValue(this);
    }

    void refresh() { postValue(this); }

    void scanningStarted() { scanningStarted = true; postValue(this); }

    void scanningStopped() { scanningStarted = false; postValue(this); }

    void bluetoothEnabled() { bluetoothEnabled = true; postValue(this); }

    synchronized void bluetoothDisabled() {
        bluetoothEnabled = false;
        hasRecords = false;
        postValue(this);
    }

    void setLocationEnabled(final boolean enabled) { locationEnabled = enabled; postValue(this); }

    void recordFound() { hasRecords = true; postValue(this); }

    public boolean isScanning() { return scanningStarted; }

    public boolean hasRecords() { return hasRecords; }

    public boolean isBluetoothEnabled() { return bluetoothEnabled; }

    public boolean isLocationEnabled() { return locationEnabled; }

    /** Posts only when there were records, so the screen's observer doesn't clear in a loop. */
    public void clearRecords() {
        if (hasRecords) {
            hasRecords = false;
            postValue(this);
        }
    }
}
