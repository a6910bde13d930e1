/*
 * What scanning for units needs of the phone: Bluetooth on, the location permission and, where
 * the system asks for it, location turned on.
 */
package com.elvitec.osiris.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Static checks used before scanning; the two flags live in the default shared preferences.
 */
public class Utils {
    private static final String PREFS_LOCATION_NOT_REQUIRED = "location_not_required";
    private static final String PREFS_PERMISSION_REQUESTED = "permission_requested";

    public static boolean isBleEnabled() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter gives null on a phone without Bluetooth, which counts as off.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationPermissionsGranted(final Context context) {
        // Either coarse or fine location is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Denied for good: asked before, still not granted, and the system will show no rationale. */
    public static boolean isLocationPermissionDeniedForever(final Activity activity) {
        // Before the first request the system also shows no rationale, so without this stored flag
        // a permission never asked for would read as denied for good;
        // markLocationPermissionRequested sets the flag.
        final boolean requested = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREFS_PERMISSION_REQUESTED, false);
        return requested && !isLocationPermissionsGranted(activity)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void markLocationPermissionRequested(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_PERMISSION_REQUESTED, true).apply();
    }

    public static boolean isLocationEnabled(final Context context) {
        // Below API 23 this always reports location on; from API 23 on, a missing setting reads as
        // off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
                != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isLocationRequired(final Context context) {
        // Until markLocationNotRequired stores false under this key, the answer is true from API
        // 23 on and false below it.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREFS_LOCATION_NOT_REQUIRED, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /** A unit was found with location off, so this phone scans without it. */
    public static void markLocationNotRequired(final Context context) {
        // isLocationRequired reads this key, where false means not required; nothing here sets it
        // back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_LOCATION_NOT_REQUIRED, false).apply();
    }
}
