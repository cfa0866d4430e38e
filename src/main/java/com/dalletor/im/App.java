package com.dalletor.im;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.owen.im.OIM;

/**
 * Initialises, before any screen, what the code reads from anywhere.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        OIM.getInstance().init(this);
    }
}
