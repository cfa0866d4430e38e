package com.dalletor.base.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

/**
 * Free space of the app's storage.
 */
public class AvailableSizeUtil {

    /** Measures the bytes available to the app and hands them to the listener on the main thread. */
    public static void checkAvailableSize(Context context, OnAvailableSizeListener listener) {
        long availableSize = new StatFs(context.getFilesDir().getAbsolutePath()).getAvailableBytes();
        new Handler(Looper.getMainLooper()).post(() -> listener.onAvailableSize(availableSize));
    }

    public interface OnAvailableSizeListener {
        void onAvailableSize(long availableSize);
    }
}
