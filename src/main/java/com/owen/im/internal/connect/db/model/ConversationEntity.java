/*
 * A plain holder for a conversation row. peerUid, lastMsgId and dialogTime are the columns
 * SqlConversation writes, while lastMessage is kept only in memory.
 */
package com.owen.im.internal.connect.db.model;

/**
 * A conversation with a peer or group: its last message and when it last changed.
 */
public class ConversationEntity {
    private String peerUid;
    private String lastMsgId;
    private long dialogTime;
    /**
     * transient keeps this field out of Java serialization; SqlConversation neither saves nor
     * reads it.
     */
    private transient MsgBean lastMessage;

    public String getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(String peerUid) {
        this.peerUid = peerUid;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public long getDialogTime() {
        return dialogTime;
    }

    public void setDialogTime(long dialogTime) {
        this.dialogTime = dialogTime;
    }

    public MsgBean getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MsgBean lastMessage) {
        this.lastMessage = lastMessage;
    }
}
