/*
 * The scanner's list of units: it follows the devices the view model finds, and a tap on a row
 * goes to the listener.
 */
package com.elvitec.osiris.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitec.osiris.R;
import com.elvitec.osiris.viewmodels.DevicesLiveData;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    private List<DiscoveredBluetoothDevice> devices;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(@NonNull final DiscoveredBluetoothDevice device);
    }

    /**
     * Stable ids are turned on before observing, so getItemId must give a device the same id in
     * every list; it takes it from the address hash. Each posted list is diffed against the one
     * shown, without move detection. devices is swapped in before the updates are dispatched,
     * because the rebinds they trigger read from devices.
     */
    public DevicesAdapter(@NonNull final LifecycleOwner owner, @NonNull final DevicesLiveData devicesLiveData) {
        setHasStableIds(true);
        devicesLiveData.observe(owner, newDevices -> {
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DeviceDiffCallback(devices, newDevices), false);
            devices = newDevices;
            result.dispatchUpdatesTo(this);
        });
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final DiscoveredBluetoothDevice device = devices.get(position);
        // A unit that advertised no name shows its address in both fields.
        holder.name.setText(device.getName() != null ? device.getName() : device.getAddress());
        holder.address.setText(device.getAddress());
        // The signal shows as a level out of three: an RSSI of -80 gives level 2 and the text
        // Signal 2/3.
        holder.rssi.setText("Signal " + DiscoveredBluetoothDevice.level(device.getRssi()) + "/3");
    }

    @Override
    public long getItemId(final int position) {
        return devices.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // Before the first list arrives, and after DevicesLiveData.clear posts null, devices is
        // null and the list is empty.
        return devices != null ? devices.size() : 0;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView rssi;

        ViewHolder(@NonNull final View view) {
            super(view);
            name = view.findViewById(R.id.device_name);
            address = view.findViewById(R.id.device_address);
            rssi = view.findViewById(R.id.rssi);
            view.setOnClickListener(v -> {
                // The position is read at click time, so the device passed is the one now in that
                // row; with no listener set the tap does nothing.
                if (onItemClickListener != null) onItemClickListener.onItemClick(devices.get(getAdapterPosition()));
            });
        }
    }
}
