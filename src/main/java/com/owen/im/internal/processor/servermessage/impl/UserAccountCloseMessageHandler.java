/*
 * Records a server account notice as a system message in the one-to-one chat keyed by the notice's
 * user id. It completes any stored message matching the notice, then saves a new system message
 * under that user id and announces it.
 */
package com.owen.im.internal.processor.servermessage.impl;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.processor.servermessage.SystemMessageService;
import com.owen.im.proto.message.IMServerMessage;
import com.owen.im.proto.message.UserAccountClose;

/***
 * 用户禁用
 */
public class UserAccountCloseMessageHandler implements SystemMessageService {
    @Override
    public void handle(IMServerMessage message, IMCore client) {
        // Any exception is printed and not rethrown, so the caller sees a normal return and the
        // steps after the failing one are skipped; for example, a failed save means no
        // notification.
        try {
            long sendTime = message.getSendTime();
            UserAccountClose messageBody = message.getUserAccountClose();
            String sMsgId = message.getSMsgId();

            // 检查该消息是否已存在
            MsgBean existMsg = client.getDbManager().getMessageSql().findMsgBySMsgId(
                    messageBody.getUserId(),
                    messageBody.getSMsgId());
            if (existMsg != null) {
                client.getMessageManager().getSendCallback().completeMsg(existMsg, null);
            }

            MsgBean systemMsg = MsgBean.createBaseSystemMsg(507);
            systemMsg.setsMsgId(sMsgId);
            systemMsg.setLocalSendTime(sendTime);
            systemMsg.setMessage_mode(0);
            systemMsg.setContent("");
            systemMsg.setTargetId(messageBody.getUserId());

            client.getDbManager().getMessageSql().saveMsg(systemMsg, messageBody.getUserId());

            client.getMsgNotifier().notifyNewMsg(systemMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
