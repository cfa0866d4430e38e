/*
 * Declares the settings screen and a start helper that launches it from a given Context with a
 * plain explicit intent.
 */
package com.dalletor.login.activity;

import android.content.Context;
import android.content.Intent;

import com.dalletor.base.activity.PlainActivity;

/**
 * The settings screen.
 */
public class SettingActivity extends PlainActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }
}
