package com.owen.im.internal.connect.core.client;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.processor.servermessage.SystemMessageDispatcher;
import com.owen.im.logger.SDKLogger;
import com.owen.im.proto.message.IMMessage;

/**
 * Hands each message read from the server on: chat messages to the message manager, server
 * messages to their handler. Acks were handled on reading. A failing handler is logged, so the
 * connection goes on.
 */
public class MessageDispatcher {
    private final IMCore imCore;
    private final SystemMessageDispatcher systemMessages = new SystemMessageDispatcher();

    public MessageDispatcher(IMCore imCore) {
        this.imCore = imCore;
    }

    public void dispatch(IMMessage message) {
        try {
            if (message.getDataType() == IMMessage.DataType.IMChatMessage) {
                imCore.getMessageManager().onReceive(message.getChatMessage());
            } else if (message.getDataType() == IMMessage.DataType.IMServerMessage) {
                systemMessages.dispatch(message.getServerMessage(), imCore);
            }
        } catch (RuntimeException e) {
            SDKLogger.e("dispatch failed, message= " + message + ", e= " + e);
        }
    }
}
