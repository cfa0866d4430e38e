package com.owen.im.logger;

import android.util.Log;

/**
 * Log of the IM SDK, to logcat.
 */
public class SDKLogger {
    private static final String TAG = "OIM";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** Verbose trace of the raw traffic. */
    public static void logCustomOnlyTest(String tag, String msg) {
        Log.v(TAG, tag + " " + msg);
    }
}
