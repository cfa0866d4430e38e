/*
 * Routes every log call to one write, which prints to logcat at the chosen level and copies the
 * line into LoganHelper's recent log. The methods differ only in level and tag, and those without
 * a tag use "Logger".
 */
package com.drasano;

import android.util.Log;

/**
 * App log: each line goes to logcat and into LoganHelper's recent log, which its uploader writes out.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void i(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void warn(String msg) {
        write(Log.WARN, TAG, msg);
    }

    public static void error(String msg) {
        write(Log.ERROR, TAG, msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warnTag(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void errorTag(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        // String.valueOf passes "null" to logcat for a null message; the concatenation in record
        // gives the same text.
        Log.println(level, tag, String.valueOf(msg));
        // Takes LoganHelper's lock for each line, so logging from many threads is serialized
        // there.
        LoganHelper.getInstance().record(tag, msg);
    }
}
