/*
 * Shows nearby Bluetooth LE devices found by BleScannerViewModel and guides the user through what
 * scanning needs: location permission, Bluetooth turned on, and location services where the device
 * requires them. Every change of the view model's scanner-state LiveData calls startScan. That
 * method decides which status views to show, and it asks the view model to scan only when both the
 * permission and Bluetooth are present. Tapping a device opens OsirisBleActivity with that device
 * as an extra. Scanning stops in onStop, and the device list and state records are cleared on
 * restart and when Bluetooth goes off.
 */
package com.elvitec.osiris;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvitec.osiris.adapter.DevicesAdapter;
import com.elvitec.osiris.adapter.DiscoveredBluetoothDevice;
import com.elvitec.osiris.utils.Utils;
import com.elvitec.osiris.viewmodels.BleScannerViewModel;
import com.elvitec.osiris.viewmodels.ScannerStateLiveData;

public class BleScannerActivity extends AppCompatActivity implements DevicesAdapter.OnItemClickListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches on it to
     * recognise the reply to the location request.
     */
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 1022;

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.state_scanning)
    View scanningView;
    @BindView(R.id.no_devices)
    View emptyView;
    @BindView(R.id.no_location_permission)
    View noLocationPermissionView;
    @BindView(R.id.action_grant_location_permission)
    Button grantPermissionButton;
    @BindView(R.id.action_permission_settings)
    Button permissionSettingsButton;
    @BindView(R.id.no_location)
    View noLocationView;
    @BindView(R.id.bluetooth_off)
    View noBluetoothView;

    /**
     * Scoped to this activity through ViewModelProviders, so the device list, filter choices and
     * scanner state survive configuration changes.
     */
    private BleScannerViewModel scannerViewModel;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Must follow setContentView because binding looks views up in the inflated layout, and
        // must precede the observer, which writes to the bound fields.
        ButterKnife.bind(this);
        scannerViewModel = ViewModelProviders.of(this).get(BleScannerViewModel.class);
        // Set up views
        final RecyclerView recyclerViewDevices = findViewById(R.id.recycler_view_ble_devices);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewDevices.setLayoutManager(layoutManager);
        recyclerViewDevices.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Change animations are off so a row that updates is redrawn in place rather than
        // cross-faded; the cast relies on the RecyclerView default animator, which is a
        // SimpleItemAnimator.
        final RecyclerView.ItemAnimator animator = recyclerViewDevices.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        // The adapter gets the view model's devices object itself, which is why clear() emptying
        // that object empties the list.
        final RecyclerView.Adapter adapter = new DevicesAdapter(BleScannerActivity.this, scannerViewModel.getDevices());
        ((DevicesAdapter) adapter).setOnItemClickListener(BleScannerActivity.this);
        recyclerViewDevices.setAdapter(adapter);

        // Configure the view model
        scannerViewModel.getScannerState().observe(BleScannerActivity.this, this::startScan);

        // Refresh the view model
        scannerViewModel.refresh();
    }

    /**
     * Coming back from the stopped state drops the devices and records from before, so the list
     * repopulates from a new scan.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        clear();
    }

    /**
     * Paired with the observer starting scans: LiveData delivers only while the activity is at
     * least started, so no new scan starts again until onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopScan();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        // Restore previous values of UUID and DISTANCE filters
        menu.findItem(R.id.filter_uuid).setChecked(scannerViewModel.isUuidFilterEnabled());
        menu.findItem(R.id.filter_nearby).setChecked(scannerViewModel.isNearbyFilterEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter_nearby:
                // Checkable menu items do not toggle themselves; the new state is set first so the
                // view model receives the value now shown.
                item.setChecked(!item.isChecked());
                scannerViewModel.filterByDistance(item.isChecked());
                return true;
            case R.id.filter_uuid:
                item.setChecked(!item.isChecked());
                scannerViewModel.filterByUuid(item.isChecked());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(@NonNull final DiscoveredBluetoothDevice device) {
        final Intent parametersIntent = new Intent(this, OsirisBleActivity.class);
        // The receiving activity must read the same key; putExtra accepts the device only as a
        // Parcelable or Serializable.
        parametersIntent.putExtra("no.nordicsemi.android.blinky.EXTRA_DEVICE", device);
        startActivity(parametersIntent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        MyLog.d("REQ PERM GRANTED");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is not inspected: refresh runs whether the permission was granted or denied,
        // and startScan then rechecks the permission to choose the views.
        switch (requestCode) {
            case REQUEST_ACCESS_COARSE_LOCATION:
                MyLog.d("COARSE LOC PERM GRANTED");

                scannerViewModel.refresh();
                break;
        }
    }

    @OnClick(R.id.action_enable_location)
    public void onEnableLocationClicked() {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @OnClick(R.id.action_enable_bluetooth)
    public void onEnableBluetoothClicked() {
        // Started with startActivity, so no result comes back here; the views change only when the
        // scanner state next changes.
        final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivity(intent);
    }

    @OnClick(R.id.action_grant_location_permission)
    public void onGrantLocationPermissionClicked() {
        Utils.markLocationPermissionRequested(this);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_ACCESS_COARSE_LOCATION);
    }

    @OnClick(R.id.action_permission_settings)
    public void onPermissionSettingsClicked() {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name opens this app's details page in settings,
        // the only way left once the permission is denied forever, which is the only case in which
        // startScan shows this button.
        final Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Despite its name, this is the scanner-state observer. It sorts the state into three tiers
     * (no permission, Bluetooth off, ready), and only the ready tier starts a scan. Each branch
     * sets every view it owns, because an earlier call may have left any of them visible.
     */
    private void startScan(@NonNull final ScannerStateLiveData data) {
        MyLog.d("Start SCAN");
        // First, check the Location permission.
        if (Utils.isLocationPermissionsGranted(this)) {
            MyLog.d("Location Perm");
            noLocationPermissionView.setVisibility(View.GONE);

            // Bluetooth must be enabled
            if (data.isBluetoothEnabled()) {
                MyLog.d("BT EN");
                noBluetoothView.setVisibility(View.GONE);

                // Make sure that device scanning is in progress
                scannerViewModel.startScan();
                // The view model's startScan is called on every state update that reaches this
                // branch, not only the first one.
                scanningView.setVisibility(View.VISIBLE);

                if (!data.hasRecords()) {
                    MyLog.d("NO REC");
                    // Adjust the visibility of views
                    emptyView.setVisibility(View.VISIBLE);

                    // If Location is required and turned off, show the Location OFF message.
                    if (Utils.isLocationRequired(this) && !Utils.isLocationEnabled(this)) {
                        noLocationView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the hint's space in the layout, so the
                        // views around it do not shift when it toggles.
                        noLocationView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    MyLog.d("REC");
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                noBluetoothView.setVisibility(View.VISIBLE);
                scanningView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.GONE);
                // With Bluetooth off, stale devices and records are dropped, so turning Bluetooth
                // back on starts from an empty list.
                clear();
            }
        } else {
            noLocationPermissionView.setVisibility(View.VISIBLE);
            noBluetoothView.setVisibility(View.GONE);
            scanningView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            // Chooses between the two buttons. If the permission is not denied forever, the grant
            // button shows and the dialog can still be asked for. If it is denied forever, only
            // the settings button shows.
            final boolean deniedForever = Utils.isLocationPermissionDeniedForever(this);
            grantPermissionButton.setVisibility(deniedForever ? View.GONE : View.VISIBLE);
            permissionSettingsButton.setVisibility(deniedForever ? View.VISIBLE : View.GONE);
        }
    }

    private void stopScan() {
        scannerViewModel.stopScan();
    }

    private void clear() {
        scannerViewModel.getDevices().clear();
        scannerViewModel.getScannerState().clearRecords();
    }

}
