package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;

/**
 * Entry of the SDK's GroupMember API; it works on the shared IMCore.
 */
public class GroupMemberManager {
    private final IMCore imCore;

    public GroupMemberManager(IMCore imCore) {
        this.imCore = imCore;
    }
}
