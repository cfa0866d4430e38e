/*
 * Handles a server notice about a friend block change by recording it as a local system message in
 * the friend's one-to-one chat. It first completes any stored message that matches the notice. It
 * then builds a system message whose kind depends on the body's type, saves it under the friend's
 * uid and announces it. Last, it reloads that conversation and notifies conversation listeners.
 */
package com.owen.im.internal.processor.servermessage.impl;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.processor.servermessage.SystemMessageService;
import com.owen.im.proto.message.FriendBlackMessage;
import com.owen.im.proto.message.IMServerMessage;

/***
 * 好友拉黑消息处理
 */
public class BlackFriendMessageHandler implements SystemMessageService {
    @Override
    public void handle(IMServerMessage message, IMCore client) {
        long sendTime = message.getSendTime();
        FriendBlackMessage messageBody = message.getFriendBlackMessage();
        String sMsgId = message.getSMsgId();

        // 检查该消息是否已存在
        MsgBean existMsg = client.getDbManager().getMessageSql().findMsgBySMsgId(
                messageBody.getFUid(),
                messageBody.getSMsgId());
        // A match is completed with a null error, and handling goes on to save a new record
        // regardless.
        if (existMsg != null) {
            client.getMessageManager().getSendCallback().completeMsg(existMsg, null);
        }

        MsgBean systemMsg;

        // Type 1 picks 106, and every other type value picks 1061.
        if (messageBody.getType() == 1) {
            systemMsg = MsgBean.createBaseSystemMsg(106);
        } else {
            systemMsg = MsgBean.createBaseSystemMsg(1061);
        }
        systemMsg.setsMsgId(sMsgId);
        systemMsg.setLocalSendTime(sendTime);
        systemMsg.setMessage_mode(0);
        systemMsg.setTargetId(messageBody.getFUid());
        systemMsg.setContent("");

        client.getDbManager().getMessageSql().saveMsg(systemMsg, messageBody.getFUid());
        client.getMsgNotifier().notifyNewMsg(systemMsg);

        ConversationEntity conversationEntity = client.getDbManager().getConversationSql().getConversation(systemMsg.getTargetId());
        client.getConversationNotifier().notifyChange(3, conversationEntity);
    }
}
