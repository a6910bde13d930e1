/*
 * Static helpers that forward to android.util.Log at the matching level. The one-argument d
 * overloads log under the fixed tag ABC. StringBuilder messages become strings only after the
 * debug check passes.
 */
package com.elvitec.osiris;

import android.util.Log;

/**
 * Wrapper to Android Logcat, active only when App.ENABLE_DEBUG is set
 */
public class MyLog {
    public static void d(String msg) {
        d("ABC", msg);
    }

    public static void d(StringBuilder msg) {
        d("ABC", msg);
    }

    /**
     * Each method checks App.ENABLE_DEBUG itself, so with debug off the Log call is skipped,
     * though the caller has already built the message.
     */
    public static void d(String TAG, String msg) {
        if (App.ENABLE_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String TAG, StringBuilder msg) {
        if (App.ENABLE_DEBUG) {
            Log.d(TAG, msg.toString());
        }
    }

    public static void v(String TAG, String msg) {
        if (App.ENABLE_DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (App.ENABLE_DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (App.ENABLE_DEBUG) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (App.ENABLE_DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
