package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.racing.model.NodeInfo;

import java.util.List;

/**
 * Connects the logged-in user to the IM server.
 */
public class ConnectionManager {
    private final IMCore imCore;

    public ConnectionManager(IMCore imCore, ConversationManager conversationManager) {
        this.imCore = imCore;
    }

    /**
     * Opens the user's database, then connects to the server at "host:port"; reconnects race the
     * given TCP nodes.
     */
    public void connect(String tcpAddress, List<? extends NodeInfo> tcpNodes, String userId) {
        imCore.login(userId);
        imCore.getImClient().connect(tcpAddress, tcpNodes);
    }

    public void disconnect() {
        imCore.getImClient().close();
    }
}
