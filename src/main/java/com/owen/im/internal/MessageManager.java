/*
 * Sends text through the shared TCP client and takes in received chat messages from the
 * dispatcher. Both paths turn the protobuf message into a MsgBean, store it under a conversation
 * id, and update that conversation's last message. The constructor registers this manager with
 * IMCore, so the dispatcher and the ack path can reach it.
 */
package com.owen.im.internal;

import com.owen.im.internal.build.IMMessageFactory;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.client.PendingMessageManager;
import com.owen.im.internal.connect.db.DBManager;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMMessage;

/**
 * Sends chat messages and takes in the ones received: each is stored in the user's database, and
 * received ones are announced with their conversation updated.
 */
public class MessageManager {
    private final IMCore imCore;
    private final SendCallback sendCallback;

    public MessageManager(IMCore imCore, GroupMemberManager groupMemberManager) {
        this.imCore = imCore;
        this.sendCallback = new SendCallback(imCore);
        // Building this manager is what makes IMCore.getMessageManager non-null.
        imCore.setMessageManager(this);
    }

    public SendCallback getSendCallback() {
        return sendCallback;
    }

    public PendingMessageManager getPendingMessages() {
        return imCore.getImClient().getPendingMessageManager();
    }

    /** Sends a text message and returns it; it stays pending until the server acks it. */
    public IMMessage sendText(String to, ChatType chatType, String content) {
        IMMessage message = IMMessageFactory.createChatMessage(to, chatType, content);
        // The message is stored as sending and made pending before the write, so the ack's
        // completion finds both the row and the pending entry.
        MsgBean msg = toMsgBean(message.getChatMessage(), true);
        msg.setStatus(MsgBean.STATUS_SENDING);
        store(msg, to);
        getPendingMessages().add(message);
        // When the client is not connected, the write is dropped with a log, and the message stays
        // pending and stored as sending.
        imCore.getImClient().sendMessage(message, true);
        return message;
    }

    /** A chat message from the server: stored under its sender, or under its group. */
    public void onReceive(IMChatMessage chatMessage) {
        // Example: a group message to G from A is stored under G, and a one-to-one message from A
        // is stored under A.
        String targetId = chatMessage.getCType() == ChatType.GroupChat ? chatMessage.getTo() : chatMessage.getFrom();
        MsgBean msg = toMsgBean(chatMessage, false);
        msg.setStatus(MsgBean.STATUS_SUCCESS);
        store(msg, targetId);
        imCore.getMsgNotifier().notifyNewMsg(msg);
        imCore.getMsgNotifier().notifyConversation(msg, true);
    }

    private void store(MsgBean msg, String targetId) {
        DBManager db = imCore.getDbManager();
        // Without an open database nothing is stored, but callers still send or announce the
        // message.
        if (db == null || !db.isOpen()) {
            return;
        }
        db.getMessageSql().saveMsg(msg, targetId);
        ConversationEntity conversation = db.getConversationSql().getConversation(targetId);
        // First message with this peer: a new conversation is keyed by its id.
        if (conversation == null) {
            conversation = new ConversationEntity();
            conversation.setPeerUid(targetId);
        }
        db.updateConversationLastMessage(conversation, msg);
    }

    private MsgBean toMsgBean(IMChatMessage chatMessage, boolean meSend) {
        MsgBean msg = new MsgBean();
        msg.setClientSeq(chatMessage.getMsgId());
        msg.setsMsgId(chatMessage.getSMsgId());
        msg.setFromUid(chatMessage.getFrom());
        msg.setContent(chatMessage.getContent());
        msg.setMeSend(meSend);
        // 1 marks a group message, and 0 marks any other chat type.
        msg.setMessage_mode(chatMessage.getCType() == ChatType.GroupChat ? 1 : 0);
        msg.setLocalSendTime(chatMessage.getSendTime());
        return msg;
    }
}
