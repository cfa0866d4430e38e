package com.dalletor.base.utils;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

public class IntentUtil {
    /** An intent for an activity of this app named by class, so modules need not import each other. */
    public static Intent create(String className) {
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
