package com.owen.im.logger;

import android.util.Log;

/**
 * Log of the IM SDK, to logcat.
 */
public class SDKLogger {
    private static final String TAG = "OIM";
    private static volatile boolean logTraffic;

    public static void setLogTraffic(boolean enabled) {
        logTraffic = enabled;
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** Trace of the raw traffic, when the log option asks for it. */
    public static void logCustomOnlyTest(String tag, String msg) {
        if (logTraffic) {
            Log.v(TAG, tag + " " + msg);
        }
    }
}
