package com.owen.im.internal.connect.db.model;

/**
 * The last message of a conversation, stored under the conversation's peer.
 */
public class ConversationLastMsgEntity extends MsgBean {
    private String peerUid;

    public String getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(String peerUid) {
        this.peerUid = peerUid;
    }
}
