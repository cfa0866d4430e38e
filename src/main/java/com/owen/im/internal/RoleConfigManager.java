package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;

/**
 * Entry of the SDK's RoleConfig API; it works on the shared IMCore.
 */
public class RoleConfigManager {
    private final IMCore imCore;

    public RoleConfigManager(IMCore imCore) {
        this.imCore = imCore;
    }
}
