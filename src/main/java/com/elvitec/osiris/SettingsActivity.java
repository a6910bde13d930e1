/*
 * Builds the settings menu from parallel arrays of row ids, label strings and destination activity
 * classes. It uses the shorter trident arrays when the current unit is a Trident. onCreate sets
 * row visibility for the unit model, attaches a click listener and a label to each row, and
 * installs the shared main menu. onResume refreshes the status button and the calibrate row. A row
 * click either redirects to its mapped activity, first requiring a current unit for unit-specific
 * rows, or runs a special action: a permission-gated Wi-Fi setup, an about toast, help videos or
 * logout. Job callbacks go to the API's default handler, and finished downloads refresh the status
 * button.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

public class SettingsActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack {
    static final String TAG = "[Settings]";

    /**
     * rowIds, rowNames and destinations line up by index: row i gets rowNames[i] and
     * destinations[i], so a change to one array needs the same change at the same index in the
     * others.
     */
    @IdRes int[] rowIds = {
            R.id.trident_row,
            R.id.plumber_row,
            R.id.contacts_row,
            R.id.units_row,
            R.id.tridents_units_row,
            R.id.contacts_units_row,
            R.id.view_unit_row,
            R.id.register_unit_row,
            R.id.connect_unit_row,
            R.id.calibrate_row,
            R.id.diagnostic_row,
            R.id.setup_cloud_apis_row,
            R.id.setup_alarm_row,
            R.id.alarm_calendar_row,
            R.id.ble_row,
            R.id.about_app_row,
            R.id.help_videos_row,
            R.id.logout_row
    };

    /**
     * The Trident set has 15 entries instead of 18, leaving out the calibrate, diagnostic and
     * alarm-calendar rows, the same three that showTridentRows hides.
     */
    @IdRes int[] tridentRowIds = {
            R.id.trident_row,
            R.id.plumber_row,
            R.id.contacts_row,
            R.id.units_row,
            R.id.tridents_units_row,
            R.id.contacts_units_row,
            R.id.view_unit_row,
            R.id.register_unit_row,
            R.id.connect_unit_row,
            R.id.setup_cloud_apis_row,
            R.id.setup_alarm_row,
            R.id.ble_row,
            R.id.about_app_row,
            R.id.help_videos_row,
            R.id.logout_row
    };

    final @StringRes int[] rowNames = {
            R.string.trident_row,
            R.string.plumber_row,
            R.string.settings_contacts_row,
            R.string.settings_units_row,
            R.string.settings_tridents_units_row,
            R.string.settings_contacts_units_row,
            R.string.settings_view_unit_row,
            R.string.settings_register_unit_row,
            R.string.settings_connect_unit_row,
            R.string.settings_calibrate_row,
            R.string.settings_diagnostic_row,
            R.string.settings_setup_cloud_apis_row,
            R.string.settings_setup_alarm_row,
            R.string.settings_alarm_calendar_row,
            R.string.settings_ble_row,
            R.string.settings_about_app_row,
            R.string.settings_help_videos_row,
            R.string.settings_logout_row
    };

    final @StringRes int[] tridentRowNames = {
            R.string.trident_row,
            R.string.plumber_row,
            R.string.settings_contacts_row,
            R.string.settings_units_row,
            R.string.settings_tridents_units_row,
            R.string.settings_contacts_units_row,
            R.string.settings_view_unit_row,
            R.string.settings_register_unit_row,
            R.string.settings_connect_unit_row,
            R.string.settings_setup_cloud_apis_row,
            R.string.settings_setup_alarm_row,
            R.string.settings_ble_row,
            R.string.settings_about_app_row,
            R.string.settings_help_videos_row,
            R.string.settings_logout_row
    };

    /**
     * The last three entries are null for the about, help-video and logout rows; those rows get
     * their own listeners, so these nulls never reach redirectTo.
     */
    final Class[] destinations = {
            TridentActivity.class,
            PlumbersActivity.class,
            ContactsActivity.class,
            UnitsActivity.class,
            MetersTridentsActivity.class,
            ContactsUnitsActivity.class,
            UnitSelectActivity.class,
            RegisterUnitActivity.class,
            ConnectUnitToWiFiActivity.class,
            CalibrateActivity.class,
            DiagnosticActivity.class,
            SetupUserServerActivity.class,
            SetupAlarmActivity.class,
            CalendarMutesActivity.class,
            BleScannerActivity.class,
            null,
            null,
            null
    };

    /**
     * The last three nulls likewise belong to the about, help-video and logout rows.
     */
    final Class[] tridentDestinations = {
            TridentActivity.class,
            PlumbersActivity.class,
            ContactsActivity.class,
            UnitsActivity.class,
            MetersTridentsActivity.class,
            ContactsUnitsActivity.class,
            UnitSelectActivity.class,
            RegisterUnitActivity.class,
            ConnectUnitToWiFiActivity.class,
            SetupUserServerActivity.class,
            SetupAlarmActivity.class,
            BleScannerActivity.class,
            null,
            null,
            null
    };

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.calibrate_row)
    View calibrateRow;

    @BindView(R.id.diagnostic_row)
    View diagnosticRow;

    @BindView(R.id.alarm_calendar_row)
    View alarmCalendarRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ButterKnife.bind(this);
        CommonUI.onCreate();
        // Row setup depends on the current unit at creation time; a later unit change is not
        // reflected until the activity is recreated.
        setupTitle();
        setupSettingsMenu();
        setupMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        CommonUI.onResume(this, this, this);
        // The graph date is cleared every time this screen comes back into view.
        App.getInstance().setGraphDate(null);
        // The calibrate row is shown only for Rev1 basic Osiris units, checked again on each
        // resume.
        showOptionalSettingsMenuRows();
        setupStatusButton();
        CommonUI.fromAlarm = false;
    }

    @Override
    public void onBackPressed() {
        CommonUI.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    void setupTitle(){
        CommonUI.setTextViewFontToPlay(this, R.id.title);
        title.setText(getString(R.string.settings_title));
    }

    void setupMenu() {
        CommonUI.setupMainMenu(this, this, R.id.menu, R.id.alarm_btn, R.id.status_btn, R.id.history_btn, R.id.mute_btn, R.id.goals_btn, R.id.settings_btn);
    }

    void setupStatusButton() {
        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }

    @IdRes int[] unitRowIds() {
        // All three selectors read isCurrentUnitTrident at call time, so setupRowClickListeners
        // and setRowNames must run against the same unit for the arrays to line up.
        return App.getInstance().isCurrentUnitTrident() ? tridentRowIds:rowIds;
    }

    @StringRes int[] unitRowNames() {
        return App.getInstance().isCurrentUnitTrident() ? tridentRowNames:rowNames;
    }

    Class[] unitDestinations() {
        return App.getInstance().isCurrentUnitTrident() ? tridentDestinations:destinations;
    }

    void setupSettingsMenu() {
        showModelSpecificRows();
        setupRowClickListeners();
        setRowNames();
    }

    void showOptionalSettingsMenuRows() {
        if (App.getInstance().isCurrentUnitRev1BasicOsiris()) {
            showCalibrateRow();
        } else {
            hideCalibrateRow();
        }
    }

    void setupRowClickListeners() {
        int rowIds[] = unitRowIds();
        Class destinations[] = unitDestinations();
        // Every id in the chosen array must exist in the layout, because the row view is used
        // without a null check.
        for (int i = 0; i < rowIds.length; i++) {
            final int rowId = rowIds[i];
            View rowView = findViewById(rowId);
            final Class destination = destinations[i];
            View.OnClickListener onClickListener = null;
            // The order of these checks matters: connect_unit_row also passes isUnitSpecificRow
            // but is matched first, so it gets the permission flow instead of the current-unit
            // check.
            if (isConnectUnitToWifiRow(rowId)) {
                onClickListener = newConnectUnitToWifiClickListener();
            } else if (isAboutAppRow(rowId)) {
                onClickListener = newAboutAppClickListener();
            } else if (isHelpVideoRow(rowId)) {
                onClickListener = newHelpVideoClickListener();
            } else if (isLogoutRow(rowId)) {
                onClickListener = newLogoutClickListener();
            } else if (isUnitSpecificRow(rowId)) {
                onClickListener = newUnitSpecificClickListener(destination);
            } else {
                onClickListener = newGeneralClickListener(destination);
            }
            if (onClickListener != null) {
                rowView.setOnClickListener(onClickListener);
            }
        }
    }

    void showModelSpecificRows() {
        if (App.getInstance().isCurrentUnitTrident()) {
            showTridentRows();
        } else {
            hideTridentRows();
        }
    }

    /**
     * For a Trident unit this hides the three rows absent from the Trident arrays; hideTridentRows
     * shows them for other units.
     */
    void showTridentRows() {
        hideRow(calibrateRow);
        hideRow(diagnosticRow);
        hideRow(alarmCalendarRow);
    }

    void hideTridentRows() {
        showRow(calibrateRow);
        showRow(diagnosticRow);
        showRow(alarmCalendarRow);
    }

    void showCalibrateRow() {
        showRow(calibrateRow);
    }

    void hideCalibrateRow() {
        hideRow(calibrateRow);
    }

    void showRow(View row) {
        row.setVisibility(View.VISIBLE);
    }

    void hideRow(View row) {
        row.setVisibility(View.GONE);
    }

    View.OnClickListener newConnectUnitToWifiClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissionsAndRedirectToConnectUnit();
            }
        };
    }

    /**
     * Granted permissions lead straight to Wi-Fi setup. If a rationale is due, a dialog is shown
     * whose Allow button requests permissions. Otherwise permissions are requested directly.
     */
    void getPermissionsAndRedirectToConnectUnit() {
        if (App.getInstance().arePermissionsGrantedToApp(this)) {
            CommonUI.redirectToConnectUnitToWifi(this, this);
        } else if (App.getInstance().shouldShowAppPermissionRationale(this)) {
            showPermissionNeededDialog();
        } else {
            App.getInstance().requestAllPermissions(this);
        }
    }

    void showPermissionNeededDialog() {
        new AlertDialog.Builder(this)
            .setTitle("Permission required")
            .setMessage("Please allow permissions so the App can setup your unit")
            .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    App.getInstance().requestAllPermissions(SettingsActivity.this);
                }
            })
            .setNegativeButton(R.string.deny, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with request code 0 re-runs the permission check, which redirects once
        // everything is granted or explains the request again. A refusal with no rationale due
        // (asked not to be asked again) ends here, or the request would repeat endlessly.
        if (requestCode == 0 && (App.getInstance().arePermissionsGrantedToApp(this)
                || App.getInstance().shouldShowAppPermissionRationale(this))) {
            getPermissionsAndRedirectToConnectUnit();
        }
    }

    View.OnClickListener newAboutAppClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String aboutStr = getString(R.string.settings_about_app_message);
                // The toast shows the about message and the app_rev string, joined by one space.
                String msg = aboutStr + " " + getString(R.string.app_rev);
                Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        };
    }

    View.OnClickListener newHelpVideoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUI.launchHelpVideos(SettingsActivity.this);
            }
        };
    }

    View.OnClickListener newLogoutClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout clears local app data, logs out of the API and drops pending jobs before
                // going to login. finish() removes this screen so Back does not return to it.
                App.getInstance().clearAppData();
                App.getInstance().osirisDreamAPI().logout();
                App.getInstance().osirisDreamAPI().clearAllJobs();
                CommonUI.redirect(SettingsActivity.this, SettingsActivity.this, LoginActivity.class);
                finish();
            }
        };
    }

    View.OnClickListener newUnitSpecificClickListener(final Class destination) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current unit, a short toast is shown and no navigation happens.
                if (App.getInstance().getCurrentUnit() == null) {
                    String msg = getString(R.string.settings_no_unit_selected);
                    Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    redirectTo(destination);
                }
            }
        };
    }

    View.OnClickListener newGeneralClickListener(final Class destination) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectTo(destination);
            }
        };
    }

    void redirectTo(Class activity) {
        MyLog.d("Redirect To: " + activity);
        CommonUI.redirect(this, this, activity);
    }

    /**
     * Each row layout holds its label in a row_txt child, filled from the name at the same index.
     */
    void setRowNames() {
        int rowIds[] = unitRowIds();
        int rowNames[] = unitRowNames();
        for (int i = 0; i < rowIds.length; i++) {
            View rowView = findViewById(rowIds[i]);
            String rowName = getString(rowNames[i]);
            TextView rowText = (TextView)rowView.findViewById(R.id.row_txt);
            rowText.setText(rowName);
        }
    }

    /*
     * OsirisDreamFactoryAPI.JobDoneCallBack
     */
    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // This screen adds no job handling of its own beyond the API's default.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // After a download the status button is rebuilt, since the unit's state may have changed.
        setupStatusButton();
    }

    boolean isAboutAppRow(int rowId) {
        return rowId == R.id.about_app_row;
    }

    boolean isConnectUnitToWifiRow(int rowId) {
        return rowId == R.id.connect_unit_row;
    }

    boolean isHelpVideoRow(int rowId) {
        return rowId == R.id.help_videos_row;
    }

    boolean isLogoutRow(int rowId) {
        return rowId == R.id.logout_row;
    }

    boolean isUnitSpecificRow(int rowId) {
        // Rows that need a selected unit before opening; connect_unit_row is listed but never
        // reaches this check, because the Wi-Fi branch catches it first.
        return rowId == R.id.trident_row ||
               rowId == R.id.plumber_row ||
               rowId == R.id.connect_unit_row ||
               rowId == R.id.calibrate_row ||
               rowId == R.id.diagnostic_row ||
               rowId == R.id.setup_cloud_apis_row ||
               rowId == R.id.setup_alarm_row ||
               rowId == R.id.alarm_calendar_row;
    }
}
