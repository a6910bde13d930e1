/*
 * The units found by the scanner, kept one instance per device, and the part of them the filters
 * let through.
 */
package com.elvitec.osiris.viewmodels;

import android.os.ParcelUuid;

import androidx.lifecycle.LiveData;

import com.elvitec.osiris.adapter.DiscoveredBluetoothDevice;
import com.elvitec.osiris.profile.OsirisBleManager;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DevicesLiveData extends LiveData<List<DiscoveredBluetoothDevice>> {
    private static final ParcelUuid FILTER_UUID = new ParcelUuid(OsirisBleManager.OSIRIS_SERVICE_UUID);
    /**
     * Nearby means a highest RSSI of at least -50: a unit once seen at -45 stays in view even when
     * it later reads -80.
     */
    private static final int FILTER_RSSI = -50;

    private final List<DiscoveredBluetoothDevice> devices = new ArrayList<>();
    private boolean filterUuidRequired;
    private boolean filterNearbyOnly;

    DevicesLiveData(final boolean filterUuidRequired, final boolean filterNearbyOnly) {
        this.filterUuidRequired = filterUuidRequired;
        this.filterNearbyOnly = filterNearbyOnly;
    }

    synchronized boolean filterByUuid(final boolean uuidRequired) {
        filterUuidRequired = uuidRequired;
        return applyFilter();
    }

    synchronized boolean filterByDistance(final boolean nearbyOnly) {
        filterNearbyOnly = nearbyOnly;
        return applyFilter();
    }

    /** Adds or updates the result's device; true when the filtered list is not empty. */
    synchronized boolean deviceDiscovered(final ScanResult result) {
        // The whole list is searched by address; a device is added only when no entry matches, so
        // at most one entry matches.
        DiscoveredBluetoothDevice device = null;
        for (DiscoveredBluetoothDevice known : devices) {
            if (known.matches(result)) device = known;
        }
        if (device == null) {
            devices.add(new DiscoveredBluetoothDevice(result));
        } else {
            device.update(result);
        }
        return applyFilter();
    }

    public synchronized void clear() {
        devices.clear();
        // Posting null empties the adapter, whose item count treats a null list as zero.
        postValue(null);
    }

    private boolean applyFilter() {
        // A fresh list is built each time, so observers get a new list object while the device
        // objects inside it are shared and updated in place.
        final List<DiscoveredBluetoothDevice> shown = new ArrayList<>();
        for (DiscoveredBluetoothDevice device : devices) {
            final ScanResult result = device.getScanResult();
            // With the service filter on, a unit whose result has no scan record or no service
            // UUIDs is left out.
            final boolean uuidOk = !filterUuidRequired || (result.getScanRecord() != null
                    && result.getScanRecord().getServiceUuids() != null && result.getScanRecord().getServiceUuids().contains(FILTER_UUID));
            final boolean nearOk = !filterNearbyOnly || device.getHighestRssi() >= FILTER_RSSI;
            if (uuidOk && nearOk) shown.add(device);
        }
        // postValue may be called off the main thread; when posts come faster than the main thread
        // takes them, only the last list is delivered.
        postValue(shown);
        return !shown.isEmpty();
    }
}
