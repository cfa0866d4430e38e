package com.owen.im.internal.connect.core.client;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMMessage;

/**
 * An ack of the server completes the pending message it names, as sent.
 */
public class AckCallbackManager {
    private final IMCore imCore;

    public AckCallbackManager(IMCore imCore) {
        this.imCore = imCore;
    }

    public void onAck(IMMessage localMessage, IMChatMessageACK ack) {
        imCore.getMessageManager().getSendCallback().acked(localMessage, ack.getSMsgId());
    }
}
