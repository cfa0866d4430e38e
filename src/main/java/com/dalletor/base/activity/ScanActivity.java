package com.dalletor.base.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The QR code scan screen.
 */
public class ScanActivity extends PlainActivity {

    /** serverSetting: scanning for the server's business id or domain. */
    public static void start(Context context, boolean serverSetting) {
        context.startActivity(new Intent(context, ScanActivity.class).putExtra("serverSetting", serverSetting));
    }
}
