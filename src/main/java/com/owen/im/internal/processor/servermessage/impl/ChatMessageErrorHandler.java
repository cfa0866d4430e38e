/*
 * Turns a server error report for an outgoing chat message into a failed send. It finds the
 * message among those still pending by its msgId and completes it with a TimeErrorException that
 * carries the server's error text. It then reloads the conversation of the chat message's
 * recipient and notifies listeners so the failure shows up.
 */
package com.owen.im.internal.processor.servermessage.impl;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.exception.TimeErrorException;
import com.owen.im.internal.processor.servermessage.SystemMessageService;
import com.owen.im.proto.message.ChatMessageError;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;

/***
 * 消息错误提示
 */
public class ChatMessageErrorHandler implements SystemMessageService {
    @Override
    public void handle(IMServerMessage message, IMCore client) {

        ChatMessageError errorBody = message.getChatMessageError();
        // A null error body is ignored with no side effects.
        if (errorBody != null) {
            String msgId = errorBody.getMsgId();

            IMMessage messageSend = client.getMessageManager().getPendingMessages().findMessage(msgId);
            // A message no longer pending (already acked or timed out) has nothing left to fail.
            if (messageSend == null) {
                return;
            }

            client.getMessageManager().getSendCallback().completeMessage(messageSend, new TimeErrorException(message.getChatMessageError().getMessage()));
            // The conversation is looked up by the recipient uid of the pending chat message, not
            // by anything in the error body.
            ConversationEntity conversationEntity = client.getDbManager().getConversationSql().getConversation(messageSend.getChatMessage().getToUid());
            client.getConversationNotifier().notifyChange(3, conversationEntity);

        }
    }
}
