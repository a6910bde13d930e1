package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitec.osiris.profile.OsirisBleManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.UUID;

/** Finding units over Bluetooth LE: the units advertise through Robolectric's Bluetooth shadows. */
public class BleTest extends AppTestCase {

    BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** An advertisement: a name and, for a unit, the Osiris service. */
    static ScanResult advertisement(String address, String name, UUID service, int rssi) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2); ad.write(0x01); ad.write(0x06);
        if (service != null) {
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
            ad.write(17); ad.write(0x07); ad.write(uuid.array(), 0, 16);
        }
        ad.write(name.length() + 1); ad.write(0x09); ad.write(name.getBytes(), 0, name.length());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi, System.nanoTime());
    }

    Activity openScanner(boolean bluetoothOn) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        if (bluetoothOn) adapter().enable(); else adapter().disable();
        signIn();
        Activity settings = launch(SettingsActivity.class);
        click(settings, R.id.ble_row);
        return next(settings);
    }

    @Test
    public void advertisingUnitsAreListed() throws Exception {
        Activity scanner = openScanner(true);
        assertEquals(BleScannerActivity.class, scanner.getClass());
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:01", "Osiris 1001", OsirisBleManager.OSIRIS_SERVICE_UUID, -40));
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:02", "Osiris 4004", OsirisBleManager.OSIRIS_SERVICE_UUID, -60));
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:03", "Headphones", null, -30));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = scanner.findViewById(R.id.recycler_view_ble_devices);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, scanner.findViewById(R.id.bluetooth_off).getVisibility());
    }

    @Test
    public void withBluetoothOffThePanelSaysSo() throws Exception {
        Activity scanner = openScanner(false);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.bluetooth_off).getVisibility());
    }

}
