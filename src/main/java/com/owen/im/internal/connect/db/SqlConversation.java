/*
 * Stores and reads conversation rows keyed by peerUid, using the SQL helpers inherited from DBSql.
 * saveConversation writes peerUid, lastMsgId and dialogTime, and getConversation reads those same
 * three back, so this class leaves the entity's lastMessage field unset.
 */
package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;

/**
 * DAO for the conversation table, one row per peer or group.
 */
public class SqlConversation extends DBSql {

    public SqlConversation(SQLiteDatabase db, IMCore imCore) {
        super(db, imCore);
    }

    public void saveConversation(ConversationEntity conversation) {
        // INSERT OR REPLACE replaces any row that conflicts on a unique constraint instead of
        // failing.
        execSql("INSERT OR REPLACE INTO conversation (peerUid, lastMsgId, dialogTime) VALUES (?, ?, ?)",
                new Object[]{conversation.getPeerUid(), conversation.getLastMsgId(), conversation.getDialogTime()});
    }

    public ConversationEntity getConversation(String peerUid) {
        try (Cursor cursor = rawQuery("SELECT * FROM conversation WHERE peerUid = ?", new String[]{peerUid})) {
            // When no row exists for the peer, the method returns null rather than an empty
            // entity.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ConversationEntity conversation = new ConversationEntity();
            // peerUid comes from the argument, not from the cursor.
            conversation.setPeerUid(peerUid);
            conversation.setLastMsgId(DBCursor.getString(cursor, "lastMsgId"));
            conversation.setDialogTime(DBCursor.getLong(cursor, "dialogTime"));
            return conversation;
        }
    }
}
