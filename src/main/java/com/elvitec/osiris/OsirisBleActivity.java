/*
 * Screen for one Bluetooth device that arrives in the launching intent. It asks the view model to
 * connect, then only observes the view model's live data to switch between the progress panel, the
 * controls and a not-supported notice. All connection state lives in the view model, and the
 * activity holds only views. The observers are tied to this activity's lifecycle, so they stop
 * with it. Tapping the switch calls setupOsiris and the retry action calls reconnect.
 */
package com.elvitec.osiris;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvitec.osiris.adapter.DiscoveredBluetoothDevice;
import com.elvitec.osiris.viewmodels.OsirisBleViewModel;

public class OsirisBleActivity extends AppCompatActivity {

    public static final String EXTRA_DEVICE = "no.nordicsemi.android.blinky.EXTRA_DEVICE";

    @BindView(R.id.led_switch)
    Switch led;
    @BindView(R.id.button_state)
    TextView buttonState;

    private OsirisBleViewModel viewModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osiris_ble);
        ButterKnife.bind(this);

        final Intent intent = getIntent();
        // The intent must carry the device under EXTRA_DEVICE; with no such extra, device is null
        // and the next line throws.
        final DiscoveredBluetoothDevice device = intent.getParcelableExtra(EXTRA_DEVICE);
        final String deviceName = device.getName();
        final String deviceAddress = device.getAddress();

        viewModel = ViewModelProviders.of(this).get(OsirisBleViewModel.class);
        viewModel.connect(device);

        final TextView ledState = findViewById(R.id.led_state);
        final LinearLayout progressContainer = findViewById(R.id.progress_container);
        final TextView connectionState = findViewById(R.id.connection_state);
        final View controlsContainer = findViewById(R.id.device_container);
        final View notSupported = findViewById(R.id.not_supported);

        // Any ready event, whatever its value, hides the progress panel and shows the controls.
        viewModel.isDeviceReady().observe(this, readyEvent -> {
            progressContainer.setVisibility(View.GONE);
            controlsContainer.setVisibility(View.VISIBLE);
        });

        // A non-null state text brings the progress panel back and hides the not-supported notice,
        // so a reconnect after an unsupported result shows progress again.
        viewModel.getConnectionState().observe(this, connectionStateWrapper -> {
            if (connectionStateWrapper != null) {
                progressContainer.setVisibility(View.VISIBLE);
                notSupported.setVisibility(View.GONE);
                connectionState.setText(connectionStateWrapper);
            }
        });

        viewModel.isConnected().observe(this, this::onConnectionStateChanged);

        // Only a false value acts here; true leaves the panels as the other observers last set
        // them.
        viewModel.isSupported().observe(this, supported -> {
            if (!supported) {
                progressContainer.setVisibility(View.GONE);
                notSupported.setVisibility(View.VISIBLE);
            }
        });

        // Each config event turns the switch on and sets its label to the turn-on text, whatever
        // the event value.
        viewModel.getNvmConfigState().observe(this, e -> {
            ledState.setText(R.string.turn_on);
            led.setChecked(true);
        });

        viewModel.getInternetStatusState().observe(this, e -> buttonState.setText(R.string.button_pressed));
    }

    /**
     * Tapping the switch starts setup rather than toggling anything directly; the checked state is
     * set afterwards by the config observer.
     */
    @OnClick(R.id.led_switch)
    public void takeAction() {
        viewModel.setupOsiris();
    }

    @OnClick(R.id.action_clear_cache)
    public void onTryAgainClicked() {
        viewModel.reconnect();
    }

    /**
     * When disconnected, the switch is disabled, reset to off, and the status text goes back to
     * unknown. When connected, only enabling happens and the rest is left to the observers.
     */
    private void onConnectionStateChanged(final boolean connected) {
        led.setEnabled(connected);
        if (!connected) {
            led.setChecked(false);
            buttonState.setText(R.string.button_unknown);
        }
    }
}
