/*
 * Records a server group-tip notice as a local system message in the group's chat. It completes
 * any stored message with the same server id in that group. It then builds a system message
 * targeted at the group and saves it against the group id. Finally it notifies new-message
 * listeners and then conversation listeners, in that order.
 */
package com.owen.im.internal.processor.servermessage.impl;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.processor.servermessage.SystemMessageService;
import com.owen.im.proto.message.GroupTipChatMessage;
import com.owen.im.proto.message.IMServerMessage;

/***
 * 禁言
 */
public class MemberGroupForbidMessageHandler implements SystemMessageService {
    @Override
    public void handle(IMServerMessage message, IMCore client) {
        long sendTime = message.getSendTime();
        GroupTipChatMessage messageBody = message.getGroupTipChatMessage();
        String sMsgId = message.getSMsgId();

        // 检查该消息是否已存在
        MsgBean existMsg = client.getDbManager().getMessageSql().findMsgBySMsgId(
                messageBody.getGid(),
                message.getSMsgId());
        // Finding a match does not stop handling, and a new system message is still saved.
        if (existMsg != null) {
            client.getMessageManager().getSendCallback().completeMsg(existMsg, null);
        }

        MsgBean systemMsg = MsgBean.createBaseSystemMsg(218);
        systemMsg.setTargetId(messageBody.getGid());
        systemMsg.setsMsgId(sMsgId);
        systemMsg.setLocalSendTime(sendTime);
        systemMsg.setMessage_mode(1);
        systemMsg.setContent("");

        GroupEntity groupEntity = client.getDbManager().getGroupSql().getGroup(messageBody.getGid());
        // A group missing locally gets a placeholder that carries only the gid, so the save below
        // still has a target id.
        if (groupEntity == null) {
            groupEntity = new GroupEntity();
            groupEntity.setGroupId(messageBody.getGid());
        }

        client.getDbManager().getMessageSql().saveMsg(systemMsg, groupEntity.getGroupId());

        client.getMsgNotifier().notifyNewMsg(systemMsg);

        client.getMsgNotifier().notifyConversation(systemMsg, false);
    }
}
