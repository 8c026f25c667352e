package com.qualatra.pill.utils;

import android.util.Log;

/**
 * Warning lines of the app's own trace.
 */
public class TLog {

    private static final String TAG = "Pill";

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
