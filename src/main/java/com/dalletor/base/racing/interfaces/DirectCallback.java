package com.dalletor.base.racing.interfaces;

import com.dalletor.jimsdk.model.BootInfo;

/**
 * Result of a direct connection, on the main thread: never null; without a config when it failed.
 */
public interface DirectCallback {
    void onResult(BootInfo bootInfo);
}
