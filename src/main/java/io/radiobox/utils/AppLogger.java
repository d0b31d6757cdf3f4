/*
 * Thin wrappers over android.util.Log at the debug, info, warning and error levels, all under the
 * tag in TAG.
 */
package io.radiobox.utils;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class AppLogger {
    private static final String TAG = "RadioBox";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
