package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;

/**
 * Entry of the SDK's GroupInfo API; it works on the shared IMCore.
 */
public class GroupInfoManager {
    private final IMCore imCore;

    public GroupInfoManager(IMCore imCore) {
        this.imCore = imCore;
    }
}
