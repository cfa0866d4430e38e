/*
 * Records a server friend notice as a system message in the friend's one-to-one chat. It completes
 * any stored message matching the notice, then saves a new system message under the friend's uid
 * and announces it. Unlike the friend-block handler, it sends no conversation-change notice.
 */
package com.owen.im.internal.processor.servermessage.impl;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.processor.servermessage.SystemMessageService;
import com.owen.im.proto.message.FriendMessage;
import com.owen.im.proto.message.IMServerMessage;

/***
 * 删除好友
 */
public class NullFriendMessageHandler implements SystemMessageService {
    @Override
    public void handle(IMServerMessage message, IMCore client) {
        long sendTime = message.getSendTime();
        FriendMessage messageBody = message.getFriendMessage();
        String sMsgId = message.getSMsgId();

        // 检查该消息是否已存在
        MsgBean existMsg = client.getDbManager().getMessageSql().findMsgBySMsgId(
                messageBody.getFUid(),
                messageBody.getSMsgId());
        // A match is completed with a null error, and a new record is saved regardless.
        if (existMsg != null) {
            client.getMessageManager().getSendCallback().completeMsg(existMsg, null);
        }

        MsgBean systemMsg = MsgBean.createBaseSystemMsg(105);
        systemMsg.setTargetId(messageBody.getFUid());
        systemMsg.setsMsgId(sMsgId);
        systemMsg.setLocalSendTime(sendTime);
        systemMsg.setMessage_mode(0);
        systemMsg.setContent("");

        client.getDbManager().getMessageSql().saveMsg(systemMsg, messageBody.getFUid());
        client.getMsgNotifier().notifyNewMsg(systemMsg);
    }
}
