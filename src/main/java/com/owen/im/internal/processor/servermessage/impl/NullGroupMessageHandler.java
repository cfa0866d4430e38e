/*
 * Records a server group-tip notice as a local system message in the group's chat, labelled with
 * the group's stored name. It completes any stored message with the same server id in that group
 * and resolves the group, falling back to a placeholder. It then saves the message against the
 * group id and notifies new-message listeners and then conversation listeners.
 */
package com.owen.im.internal.processor.servermessage.impl;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.processor.servermessage.SystemMessageService;
import com.owen.im.proto.message.GroupTipChatMessage;
import com.owen.im.proto.message.IMServerMessage;

/***
 * 删除群组
 */
public class NullGroupMessageHandler implements SystemMessageService {
    @Override
    public void handle(IMServerMessage message, IMCore client) {
        long sendTime = message.getSendTime();
        GroupTipChatMessage messageBody = message.getGroupTipChatMessage();
        String sMsgId = message.getSMsgId();

        // 检查该消息是否已存在
        MsgBean existMsg = client.getDbManager().getMessageSql().findMsgBySMsgId(
                messageBody.getGid(),
                message.getSMsgId());
        if (existMsg != null) {
            client.getMessageManager().getSendCallback().completeMsg(existMsg, null);
        }

        GroupEntity groupEntity = client.getDbManager().getGroupSql().getGroup(messageBody.getGid());
        // A group missing locally gets a placeholder that carries only the gid, so the save below
        // still has a target id.
        if (groupEntity == null) {
            groupEntity = new GroupEntity();
            groupEntity.setGroupId(messageBody.getGid());
        }

        MsgBean systemMsg = MsgBean.createBaseSystemMsg(217);
        systemMsg.setTargetId(messageBody.getGid());
        systemMsg.setsMsgId(sMsgId);
        systemMsg.setLocalSendTime(sendTime);
        systemMsg.setMessage_mode(1);
        // The name comes from the stored group, and on the placeholder no name was set.
        systemMsg.setFromGName(groupEntity.getGroupName());
        systemMsg.setContent("");

        client.getDbManager().getMessageSql().saveMsg(systemMsg, groupEntity.getGroupId());

        client.getMsgNotifier().notifyNewMsg(systemMsg);

        client.getMsgNotifier().notifyConversation(systemMsg, false);
    }
}
