/*
 * Checks unit discovery and the unit screen using Robolectric's Bluetooth shadows. Advertisements
 * are built byte by byte and passed straight to every scan callback the app has registered. A GATT
 * link is played out by adding a service to the shadow connection and then signalling connect and
 * disconnect. openScanner grants location permissions, turns location on, sets the adapter state
 * and signs in, then opens the scanner from the settings screen. The tests check the list rows,
 * the signal text, the bytes written to the unit and the Bluetooth-off panel.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

    /**
     * The adapter comes from the system service, the same one the app's scanner registers with.
     */
    BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** An advertisement: a name and, for a unit, the Osiris service. */
    static ScanResult advertisement(String address, String name, UUID service, int rssi) {
        // Each entry is a length byte that counts its type byte and data, followed by the type and
        // the data; the first entry has two bytes after its length.
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2); ad.write(0x01); ad.write(0x06);
        if (service != null) {
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            // Written little-endian with the low 64 bits first, so the 16 bytes are the UUID in
            // reversed byte order.
            uuid.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
            // 17 is the 16 UUID bytes plus the type byte; results built without a service leave
            // out this entry.
            ad.write(17); ad.write(0x07); ad.write(uuid.array(), 0, 16);
        }
        // The length counts chars as bytes, which holds for ASCII names; "Osiris 1001" has 11
        // chars, so its entry length is 12.
        ad.write(name.length() + 1); ad.write(0x09); ad.write(name.getBytes(), 0, name.length());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi, System.nanoTime());
    }

    Activity openScanner(boolean bluetoothOn) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permission and a location mode other than off are set so the scanner sees
        // location as on.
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
        // Three results go to each registered callback; the headphones have no service and are not
        // listed, so two rows are expected.
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:01", "Osiris 1001", OsirisBleManager.OSIRIS_SERVICE_UUID, -40));
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:02", "Osiris 4004", OsirisBleManager.OSIRIS_SERVICE_UUID, -60));
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:03", "Headphones", null, -30));
        }
        // Advances the main looper by two seconds so that updates posted after the results can
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = scanner.findViewById(R.id.recycler_view_ble_devices);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, scanner.findViewById(R.id.bluetooth_off).getVisibility());
        assertFalse(scanner.findViewById(R.id.action_enable_bluetooth).isShown());

        // a row follows its signal as it shows it
        assertEquals("Signal 3/3", signal(list));
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            // The same address with a weaker signal changes the first row from 3/3 to 1/3.
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:01", "Osiris 1001", OsirisBleManager.OSIRIS_SERVICE_UUID, -90));
        }
        waitFor(() -> signal(list).equals("Signal 1/3"));
    }

    static String signal(RecyclerView list) {
        // A RecyclerView creates view holders only during layout, so without measure and layout
        // the lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rssi)).getText().toString();
    }

    @Test
    public void aUnitIsConnectedAndSentItsConfig() throws Exception {
        Activity scanner = openScanner(true);
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:01", "Osiris 1001", OsirisBleManager.OSIRIS_SERVICE_UUID, -40));
        }
        RecyclerView list = scanner.findViewById(R.id.recycler_view_ble_devices);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Clicking the laid-out first row opens the unit screen for that device.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity unit = next(scanner);
        assertEquals(OsirisBleActivity.class, unit.getClass());
        // ViewModelProvider returns the view model scoped to this activity, and its private device
        // field is read to reach the shadow device.
        Object viewModel = new androidx.lifecycle.ViewModelProvider((androidx.fragment.app.FragmentActivity) unit).get(com.elvitec.osiris.viewmodels.OsirisBleViewModel.class);
        java.lang.reflect.Field field = viewModel.getClass().getDeclaredField("device");
        field.setAccessible(true);
        BluetoothDevice device = (BluetoothDevice) field.get(viewModel);
        // Waits until the app has opened a GATT connection to the device.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        android.bluetooth.BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        android.bluetooth.BluetoothGattService service = new android.bluetooth.BluetoothGattService(OsirisBleManager.OSIRIS_SERVICE_UUID, 0);
        android.bluetooth.BluetoothGattCharacteristic config = new android.bluetooth.BluetoothGattCharacteristic(
                UUID.fromString("98b852c7-e17c-4bdf-bdd5-49d186f81d80"), 0x02 | 0x08 | 0x10, 0x01 | 0x10);
        config.setValue("{\"devCountry\":\"US\"}");
        android.bluetooth.BluetoothGattCharacteristic internet = new android.bluetooth.BluetoothGattCharacteristic(
                UUID.fromString("3c086a3b-baa9-4395-89f2-1cfbe002668d"), 0x02 | 0x10, 0x01);
        internet.setValue("{\"resource\":\"got_internet\"}");
        service.addCharacteristic(config);
        service.addCharacteristic(internet);
        // The service is made discoverable before the connection is signalled, so the app finds
        // both characteristics when it connects.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection("00:11:22:33:44:01");
        android.widget.TextView status = unit.findViewById(R.id.button_state);
        // The unit screen shows the connected state once the button text changes to
        // button_pressed.
        waitFor(() -> status.getText().toString().equals(unit.getString(R.string.button_pressed)));
        assertEquals(View.VISIBLE, unit.findViewById(R.id.device_container).getVisibility());
        assertFalse(unit.findViewById(R.id.connection_state).isShown());
        android.widget.Switch led = unit.findViewById(R.id.led_switch);
        assertTrue(led.isEnabled());
        // The switch is set off first so that the click turns it on and triggers a write to the
        // unit.
        led.setChecked(false);
        click(unit, R.id.led_switch);
        waitFor(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        org.json.JSONObject sent = new org.json.JSONObject(new String(shadowOf(gatt).getLatestWrittenBytes()));
        assertEquals("US", sent.getString("devCountry"));
        // The written JSON carries the country read from the unit and a zip code that the app
        // adds, since the characteristic held only the country.
        assertEquals("12345", sent.getString("devZipCode"));
        waitFor(led::isChecked);
        shadowOf(gatt).notifyDisconnection("00:11:22:33:44:01");
        // After the disconnect, the switch is disabled.
        waitFor(() -> !led.isEnabled());
    }

    @Test
    public void withBluetoothOffThePanelSaysSo() throws Exception {
        Activity scanner = openScanner(false);
        // With the adapter off before signing in, the scanner shows the Bluetooth-off panel.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.bluetooth_off).getVisibility());
    }

}
