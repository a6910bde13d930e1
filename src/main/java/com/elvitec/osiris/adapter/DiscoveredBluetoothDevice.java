/*
 * A unit seen by the scanner: its device, name and signal. One instance stands for a device across
 * scan results, so the list can track it.
 */
package com.elvitec.osiris.adapter;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DiscoveredBluetoothDevice implements Parcelable {
    private final BluetoothDevice device;
    private ScanResult lastScanResult;
    private String name;
    private int rssi;
    private int previousRssi;
    /**
     * Starts below any real reading so the first update sets it, and after that it only rises:
     * readings of -90, -60 and -75 leave -60.
     */
    private int highestRssi = -128;

    public DiscoveredBluetoothDevice(final ScanResult scanResult) {
        device = scanResult.getDevice();
        update(scanResult);
    }

    public BluetoothDevice getDevice() { return device; }

    public String getAddress() { return device.getAddress(); }

    public String getName() { return name; }

    public int getRssi() { return rssi; }

    public int getHighestRssi() { return highestRssi; }

    public ScanResult getScanResult() { return lastScanResult; }

    /** Whether the signal moved to another of the four bars shown. */
    boolean hasRssiLevelChanged() {
        // Right after construction previousRssi holds the field default 0, which is level 3, so a
        // first reading of -90 (level 1) counts as a change.
        return level(rssi) != level(previousRssi);
    }

    static int level(int rssi) {
        // Each band includes its upper bound: -100 gives 0, -85 gives 1, -70 gives 2 and -69 gives
        // 3.
        return rssi <= -100 ? 0 : rssi <= -85 ? 1 : rssi <= -70 ? 2 : 3;
    }

    public void update(final ScanResult scanResult) {
        lastScanResult = scanResult;
        // Each result replaces the name, so a later result without a scan record or device name
        // sets it back to null.
        name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
        previousRssi = rssi;
        rssi = scanResult.getRssi();
        highestRssi = Math.max(highestRssi, rssi);
    }

    /**
     * Identity is the address alone, for matching a scan result as well as for equals and
     * hashCode, so a new result for a known address updates that instance instead of adding one.
     */
    public boolean matches(final ScanResult scanResult) {
        return device.getAddress().equals(scanResult.getDevice().getAddress());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DiscoveredBluetoothDevice && getAddress().equals(((DiscoveredBluetoothDevice) o).getAddress());
    }

    @Override
    public int hashCode() { return getAddress().hashCode(); }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the two must change
     * together.
     */
    private DiscoveredBluetoothDevice(final Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        lastScanResult = in.readParcelable(ScanResult.class.getClassLoader());
        name = in.readString();
        rssi = in.readInt();
        previousRssi = in.readInt();
        highestRssi = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeParcelable(device, flags);
        parcel.writeParcelable(lastScanResult, flags);
        parcel.writeString(name);
        parcel.writeInt(rssi);
        parcel.writeInt(previousRssi);
        parcel.writeInt(highestRssi);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Parcelable requires this to rebuild the device from a Parcel.
     */
    public static final Creator<DiscoveredBluetoothDevice> CREATOR = new Creator<DiscoveredBluetoothDevice>() {
        @Override
        public DiscoveredBluetoothDevice createFromParcel(final Parcel source) { return new DiscoveredBluetoothDevice(source); }

        @Override
        public DiscoveredBluetoothDevice[] newArray(final int size) { return new DiscoveredBluetoothDevice[size]; }
    };
}
