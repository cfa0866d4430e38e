package com.dalletor.jimsdk.utils;

import android.util.Log;

import com.drasano.Logger;

public class LoggerUploadUtil {
    /** Puts the exception with its stack trace into the app log that is uploaded. */
    public static void upload(Exception e) {
        Logger.error(Log.getStackTraceString(e));
    }
}
