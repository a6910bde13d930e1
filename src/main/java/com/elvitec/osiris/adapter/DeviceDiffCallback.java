/*
 * Compares two lists of discovered Bluetooth devices for DiffUtil. Items match only when both
 * positions hold the same object instance, and a matched item counts as unchanged unless its old
 * entry reports an RSSI level change. A null list is treated as empty when sizing.
 */
package com.elvitec.osiris.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class DeviceDiffCallback extends DiffUtil.Callback {
    private final List<DiscoveredBluetoothDevice> oldList;
    private final List<DiscoveredBluetoothDevice> newList;
    DeviceDiffCallback(final List<DiscoveredBluetoothDevice> oldList,
                       final List<DiscoveredBluetoothDevice> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }
    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }
    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }
    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }
    @Override
    public boolean areContentsTheSame(final int oldPos, final int newPos) {
        final DiscoveredBluetoothDevice oldDevice = oldList.get(oldPos);
        // Only the old entry is checked, because identity matching means both positions refer to
        // the same device object.
        return !oldDevice.hasRssiLevelChanged();
    }
}
