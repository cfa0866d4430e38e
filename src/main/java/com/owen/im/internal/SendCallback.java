/*
 * Completes a sent message in a fixed order: it drops the message from the pending map, records
 * the server's id on an ack, sets the stored status, then calls every listener with the client
 * msgId. acked, completeMessage and completeMsg differ only in where they take the target and the
 * id from.
 */
package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.DBManager;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.exception.TimeErrorException;
import com.owen.im.proto.message.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ends the sending of a message: it leaves the pending messages, its stored status becomes sent or
 * failed, and the listeners hear of it (error null: sent).
 */
public class SendCallback {
    private final IMCore imCore;
    /**
     * Copy-on-write, so listeners may be added while a completion iterates.
     */
    private final List<OnSendListener> listeners = new CopyOnWriteArrayList<>();

    public SendCallback(IMCore imCore) {
        this.imCore = imCore;
    }

    public void addListener(OnSendListener listener) {
        listeners.add(listener);
    }

    /** The server acked the message under its own id sMsgId. */
    public void acked(IMMessage message, String sMsgId) {
        // The target is the message's to field, the same id sendText stored it under.
        finish(message.getChatMessage().getTo(), message.getChatMessage().getMsgId(), sMsgId, null);
    }

    public void completeMessage(IMMessage message, TimeErrorException error) {
        if (message != null) {
            finish(message.getChatMessage().getTo(), message.getChatMessage().getMsgId(), null, error);
        }
    }

    public void completeMsg(MsgBean message, TimeErrorException error) {
        finish(message.getTargetId(), message.getClientSeq(), null, error);
    }

    private void finish(String targetId, String msgId, String sMsgId, TimeErrorException error) {
        imCore.getImClient().getPendingMessageManager().remove(msgId);
        DBManager db = imCore.getDbManager();
        if (db != null && db.isOpen()) {
            MsgBean stored = db.getMessageSql().findMessage(targetId, msgId);
            // Only an ack carries sMsgId, and the row is saved with it before its status changes.
            if (stored != null && sMsgId != null) {
                stored.setsMsgId(sMsgId);
                db.getMessageSql().saveMsg(stored, targetId);
            }
            db.updateMessageStatus(targetId, msgId, error == null ? MsgBean.STATUS_SUCCESS : MsgBean.STATUS_FAILED);
        }
        // Listeners run even without an open database, on the thread that completed the message.
        for (OnSendListener listener : listeners) {
            listener.onComplete(msgId, error);
        }
    }

    public interface OnSendListener {
        void onComplete(String msgId, Exception error);
    }
}
