package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;

/**
 * Connects the logged-in user to the IM server.
 */
public class ConnectionManager {
    private final IMCore imCore;

    public ConnectionManager(IMCore imCore, ConversationManager conversationManager) {
        this.imCore = imCore;
    }

    /** Opens the user's database, then connects to the server at "host:port". */
    public void connect(String tcpAddress, String userId) {
        imCore.login(userId);
        imCore.getImClient().connect(tcpAddress);
    }

    public void disconnect() {
        imCore.getImClient().close();
    }
}
