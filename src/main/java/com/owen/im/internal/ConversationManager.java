package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;

/**
 * Entry of the SDK's Conversation API; it works on the shared IMCore.
 */
public class ConversationManager {
    private final IMCore imCore;

    public ConversationManager(IMCore imCore) {
        this.imCore = imCore;
    }
}
