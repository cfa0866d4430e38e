package com.owen.im.internal.connect.core.client;

import com.owen.im.proto.message.IMMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sent chat messages waiting for the server's ack, by their msgId.
 */
public class PendingMessageManager {
    private final Map<String, IMMessage> pending = new ConcurrentHashMap<>();

    public void add(IMMessage message) {
        pending.put(message.getChatMessage().getMsgId(), message);
    }

    /** null for an id that is not pending. */
    public IMMessage findMessage(String msgId) {
        return msgId == null ? null : pending.get(msgId);
    }

    public void remove(String msgId) {
        pending.remove(msgId);
    }
}
