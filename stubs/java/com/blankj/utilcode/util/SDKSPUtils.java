package com.blankj.utilcode.util;

/**
 * Stand-in for the SDK's own copy of utilcode's SPUtils (not served): hands on to SPUtils.
 */
public final class SDKSPUtils {
    private static final SDKSPUtils INSTANCE = new SDKSPUtils();

    public static SDKSPUtils getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return SPUtils.getInstance().getString(key);
    }

    public void put(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }
}
