package com.dalletor.jimsdk.utils;

/**
 * Per-server HTTP state outside the engine. Nothing in this app keeps such state, so release(),
 * called when the server changes, has nothing to drop.
 */
public class LatMHttpUtils {
    private static final LatMHttpUtils INSTANCE = new LatMHttpUtils();

    public static LatMHttpUtils getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
