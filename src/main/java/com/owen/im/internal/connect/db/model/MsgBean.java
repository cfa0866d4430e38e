/*
 * A mutable holder for one message row. Its fields mirror SqlMessage.COLUMNS, which msgValues
 * writes and readMsg fills one for one. createBaseSystemMsg builds a local system message with a
 * fresh client id, success status and the current time. It leaves targetId unset; saveMsg sets it
 * when storing.
 */
package com.owen.im.internal.connect.db.model;

import java.util.UUID;

/**
 * A stored chat or system message. clientSeq is the id the sending client gave it (the chat
 * message's msgId), sMsgId the id the server gave it; targetId is the peer or group it belongs to.
 */
public class MsgBean {
    /**
     * These are the values stored in status; the updateStatus methods of SqlMessage and
     * SqlConversationLastMessage write them.
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;

    private String targetId;
    private String clientSeq;
    /**
     * saveMsg deletes an older row by this id only when it is non-empty.
     */
    private String sMsgId;
    private String fromUid;
    private int messageType;
    private int message_mode;
    private String content;
    private String preview;
    private int status;
    private int translateStatus;
    /**
     * readMsg reads this back as true only when the column holds 1.
     */
    private boolean meSend;
    private String fromGName;
    /**
     * This is the primary sort key of SqlMessage's newest-first lists. createBaseSystemMsg sets it
     * in epoch milliseconds.
     */
    private long localSendTime;
    private long opTime;

    /** A system message of the given type, already delivered. */
    public static MsgBean createBaseSystemMsg(int sysType) {
        // Only messageType, clientSeq, status and localSendTime are set. Every other field keeps
        // its default of null, 0 or false.
        MsgBean msg = new MsgBean();
        msg.messageType = sysType;
        // A random UUID with its dashes removed gives a 32-character hex string, so a new system
        // message's clientSeq does not collide with another's in practice.
        msg.clientSeq = UUID.randomUUID().toString().replace("-", "");
        // It is marked successful at once, so it never shows as sending or failed.
        msg.status = STATUS_SUCCESS;
        msg.localSendTime = System.currentTimeMillis();
        return msg;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(String clientSeq) {
        this.clientSeq = clientSeq;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public void setsMsgId(String sMsgId) {
        this.sMsgId = sMsgId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessage_mode() {
        return message_mode;
    }

    public void setMessage_mode(int message_mode) {
        this.message_mode = message_mode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public boolean isMeSend() {
        return meSend;
    }

    public void setMeSend(boolean meSend) {
        this.meSend = meSend;
    }

    public String getFromGName() {
        return fromGName;
    }

    public void setFromGName(String fromGName) {
        this.fromGName = fromGName;
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    public long getOpTime() {
        return opTime;
    }

    public void setOpTime(long opTime) {
        this.opTime = opTime;
    }
}
