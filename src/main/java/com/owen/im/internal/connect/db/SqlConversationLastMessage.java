/*
 * Keeps a copy of each conversation's last message in its own table. The row layout is the message
 * table's columns with a leading peerUid, and it reuses SqlMessage's column list, value order and
 * row reader. Rows are saved whole, deleted by peer, and patched for send status or translation.
 * They are read back as ConversationLastMsgEntity.
 */
package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationLastMsgEntity;
import com.owen.im.internal.connect.db.model.MsgBean;

/**
 * DAO for the last message of each conversation, one row per peer.
 */
public class SqlConversationLastMessage extends DBSql {

    public SqlConversationLastMessage(SQLiteDatabase db, IMCore imCore) {
        super(db, imCore);
    }

    public void deleteByPeerUid(String peerUid) {
        execSql("DELETE FROM conversation_last_message WHERE peerUid = ?", new Object[]{peerUid});
    }

    public void saveLastMessage(ConversationLastMsgEntity entity) {
        // msgValues yields 14 values in SqlMessage.COLUMNS order. peerUid is placed at index 0, so
        // the 15 values line up with the 15 placeholders below.
        Object[] values = SqlMessage.msgValues(entity);
        Object[] row = new Object[values.length + 1];
        row[0] = entity.getPeerUid();
        System.arraycopy(values, 0, row, 1, values.length);
        execSql("INSERT OR REPLACE INTO conversation_last_message (peerUid, " + SqlMessage.COLUMNS + ") VALUES (?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
    }

    public int updateStatus(String peerUid, String msgId, int status) {
        // This matches on clientSeq, so msgId must be the client's id. It returns the number of
        // rows changed, which is 0 when this peer's last message has another id.
        return update("UPDATE conversation_last_message SET status = ? WHERE peerUid = ? AND clientSeq = ?", status, peerUid, msgId);
    }

    /** A null content changes only the translate status. */
    public int updateTranslation(String targetId, String clientSeq, String content, int translateStatus) {
        // Unlike updateStatus, both branches match on targetId rather than peerUid. With a null
        // content, translateContent is left as it was.
        if (content == null) {
            return update("UPDATE conversation_last_message SET translateStatus = ? WHERE targetId = ? AND clientSeq = ?",
                    translateStatus, targetId, clientSeq);
        }
        return update("UPDATE conversation_last_message SET translateContent = ?, translateStatus = ? WHERE targetId = ? AND clientSeq = ?",
                content, translateStatus, targetId, clientSeq);
    }

    public MsgBean findByPeerUid(String peerUid) {
        try (Cursor cursor = rawQuery("SELECT * FROM conversation_last_message WHERE peerUid = ?", new String[]{peerUid})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // readMsg fills only the MsgBean columns and peerUid is not among them, so it is set
            // from the argument.
            ConversationLastMsgEntity entity = SqlMessage.readMsg(cursor, new ConversationLastMsgEntity());
            entity.setPeerUid(peerUid);
            return entity;
        }
    }
}
