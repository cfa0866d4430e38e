package com.owen.im.internal.tool;

import android.content.Context;

/**
 * Server time: the offset of the server's clock from the device's, kept in preferences.
 */
public class TimeUtils {
    private static final String PREFS = "im_time";
    private static final String KEY_OFFSET = "server_time_offset";

    public static void syncServerTime(Context context, long serverTime) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_OFFSET, serverTime - System.currentTimeMillis()).apply();
    }
}
