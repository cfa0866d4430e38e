package com.owen.im.internal.connect.core.client;

import com.owen.im.internal.connect.InternalConfig;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.racing.model.NodeInfo;

import java.util.List;

/**
 * The connection to the IM server.
 */
public interface ImClient {
    /**
     * Connects to "host:port" and keeps reconnecting until close(); a reconnect goes to the node of
     * the given ones that answers first, or else to the same address.
     */
    void connect(String address, List<? extends NodeInfo> nodes);

    void close();

    /** Connects again to the last address: at once, or after the reconnect delay. */
    void reconnect(boolean immediately);

    /** Writes the message; flush sends it at once. */
    void sendMessage(IMMessage message, boolean flush);

    AckCallbackManager getAckCallbackManager();

    PendingMessageManager getPendingMessageManager();

    MessageDispatcher getMessageDispatcher();

    InternalConfig getConfig();
}
