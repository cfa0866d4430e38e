package com.owen.im.internal.connect.core.client;

import com.owen.im.internal.connect.InternalConfig;
import com.owen.im.proto.message.IMMessage;

/**
 * The connection to the IM server.
 */
public interface ImClient {
    /** Connects to "host:port" and keeps reconnecting until close(). */
    void connect(String address);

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
