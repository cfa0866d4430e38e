/*
 * Reads and writes chat messages in the message table. Rows are mapped to MsgBean by readMsg and
 * written from msgValues in COLUMNS order. Most queries match targetId IN (key, other), so one
 * call covers both keys a conversation is stored under; passing the same key twice searches only
 * that key. Every query goes through list or first, which close their cursor before returning.
 * saveMsg is the only write run in a transaction, because it pairs a delete with an insert.
 */
package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * DAO for the message table. A conversation's messages are those stored under its key or under the
 * other key it goes by (its group info key); lists come newest first. "msgId" arguments are the
 * client's message id (clientSeq).
 */
public class SqlMessage extends DBSql {
    /** Columns written by saveMsg, in the order of msgValues. */
    static final String COLUMNS = "targetId, clientSeq, sMsgId, fromUid, messageType, message_mode, content, preview, "
            + "status, translateStatus, meSend, fromGName, localSendTime, opTime";
    /**
     * There are fourteen placeholders, one per name in COLUMNS. A new column needs one more here
     * and a value at the same position in msgValues.
     */
    private static final String PLACEHOLDERS = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    /**
     * This size is used by the queries that take only a skip; the others take an explicit limit.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * id breaks ties between messages with equal localSendTime, so pages fetched with OFFSET keep
     * a stable order.
     */
    private static final String NEWEST_FIRST = " ORDER BY localSendTime DESC, id DESC";

    public SqlMessage(SQLiteDatabase db, IMCore imCore) {
        super(db, imCore);
    }

    public List<MsgBean> queryMessagesFrom(long skip, String key, String other) {
        // LIMIT and OFFSET are bound as strings because rawQuery takes only String arguments.
        // Example: skip 40 returns the 41st to 60th newest messages.
        return list("SELECT * FROM message WHERE targetId IN (?, ?)" + NEWEST_FIRST + " LIMIT ? OFFSET ?",
                key, other, String.valueOf(PAGE_SIZE), String.valueOf(skip));
    }

    /** Type 0 means every type. */
    public List<MsgBean> queryMessagesByType(long skip, long limit, String key, String other, int type) {
        // The type is bound twice: first compared with '0' to switch the filter off, then compared
        // with messageType. Example: type 0 makes the first test true and keeps every type, while
        // type 3 keeps only messageType 3.
        return list("SELECT * FROM message WHERE targetId IN (?, ?) AND (? = '0' OR messageType = ?)" + NEWEST_FIRST
                        + " LIMIT ? OFFSET ?",
                key, other, String.valueOf(type), String.valueOf(type), String.valueOf(limit), String.valueOf(skip));
    }

    public List<MsgBean> queryMessagesBySender(boolean fromMe, long skip, String key, String other) {
        // readMsg treats meSend 1 as true, so fromMe binds "1" and false binds "0".
        return list("SELECT * FROM message WHERE targetId IN (?, ?) AND meSend = ?" + NEWEST_FIRST + " LIMIT ? OFFSET ?",
                key, other, fromMe ? "1" : "0", String.valueOf(PAGE_SIZE), String.valueOf(skip));
    }

    /** Type 0 means every type; only the key itself is searched. */
    public List<MsgBean> queryHistoryMessages(long skip, long limit, String key, int type) {
        // Only targetId = key is matched, so messages stored under a group info key are not
        // returned.
        return list("SELECT * FROM message WHERE targetId = ? AND (? = '0' OR messageType = ?)" + NEWEST_FIRST
                + " LIMIT ? OFFSET ?", key, String.valueOf(type), String.valueOf(type), String.valueOf(limit), String.valueOf(skip));
    }

    /** Messages of the given type (empty: any) sent by the given users (empty: anyone). */
    public List<MsgBean> queryMessagesPaged(boolean isGroup, String key, String mType, String groupInfoKey,
                                            int offset, int limit, Set<String> uids) {
        // uidTest "IN" keeps only messages from the given senders. A null or empty set adds no
        // sender filter.
        return filtered(isGroup, key, mType, groupInfoKey, offset, limit, uids, "IN");
    }

    /** Messages of the given type (empty: any) not sent by the given users. */
    public List<MsgBean> queryMessagesFiltered(boolean isGroup, String key, String mType, String groupInfoKey,
                                               int offset, int limit, Set<String> uids) {
        // "NOT IN" drops messages from the given senders. A null or empty set adds no filter, so
        // every sender remains.
        return filtered(isGroup, key, mType, groupInfoKey, offset, limit, uids, "NOT IN");
    }

    private List<MsgBean> filtered(boolean isGroup, String key, String mType, String groupInfoKey,
                                   int offset, int limit, Set<String> uids, String uidTest) {
        // Arguments are added in the same order their placeholders are appended, and the bound SQL
        // relies on that order.
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM message WHERE targetId IN (?, ?)");
        args.add(key);
        // For a non-group, the key fills both slots, so IN (key, key) searches just the key.
        args.add(isGroup ? groupInfoKey : key);
        // An empty or null mType adds no type condition.
        if (!TextUtils.isEmpty(mType)) {
            sql.append(" AND messageType = ?");
            args.add(mType);
        }
        if (uids != null && !uids.isEmpty()) {
            // This appends one ? per uid; for example, three uids give fromUid IN (?, ?, ?). The
            // uids are then added in the set's iteration order, which IN does not depend on.
            sql.append(" AND fromUid ").append(uidTest).append(" (").append(TextUtils.join(", ", java.util.Collections.nCopies(uids.size(), "?"))).append(")");
            args.addAll(uids);
        }
        // LIMIT and OFFSET come last, matching the last two arguments added below.
        sql.append(NEWEST_FIRST).append(" LIMIT ? OFFSET ?");
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));
        return list(sql.toString(), args.toArray(new String[0]));
    }

    public MsgBean findMessage(String key, String msgId) {
        // Only the given key is searched, unlike the IN (key, other) lookups below.
        return first("SELECT * FROM message WHERE targetId = ? AND clientSeq = ?", key, msgId);
    }

    public MsgBean findLastMessage(String key, boolean isGroup, String groupInfoKey) {
        // Newest-first order with LIMIT 1 gives the most recent message across both keys, or null
        // when there is none.
        return first("SELECT * FROM message WHERE targetId IN (?, ?)" + NEWEST_FIRST + " LIMIT 1",
                key, isGroup ? groupInfoKey : key);
    }

    public MsgBean findMessageByCMsgId(String key, String cmsgId, boolean isGroup, String groupInfoKey) {
        return first("SELECT * FROM message WHERE targetId IN (?, ?) AND clientSeq = ?",
                key, isGroup ? groupInfoKey : key, cmsgId);
    }

    /** By the client's or the server's id. */
    public MsgBean findMessageByMsgId(String key, String msgId, boolean isGroup, String groupInfoKey) {
        // msgId is bound twice so one value can match either id column. The query has no ORDER BY,
        // so if several rows match, first returns whichever row SQLite yields first.
        return first("SELECT * FROM message WHERE targetId IN (?, ?) AND (clientSeq = ? OR sMsgId = ?)",
                key, isGroup ? groupInfoKey : key, msgId, msgId);
    }

    public MsgBean findMsgBySMsgId(String targetId, String sMsgId) {
        return first("SELECT * FROM message WHERE targetId = ? AND sMsgId = ?", targetId, sMsgId);
    }

    /** Stores the message under targetId, replacing one with the same client id or server id. */
    public void saveMsg(MsgBean msg, String targetId) {
        // targetId is set on the caller's bean before msgValues reads it, so the stored row and
        // the object agree.
        msg.setTargetId(targetId);
        // The delete and the insert share one transaction, so a failure in either rolls both back.
        runInTransaction(database, () -> {
            // A message with a server id first drops any row under this target with the same
            // server id. The INSERT OR REPLACE then handles conflicts on the table's unique
            // constraints.
            if (!TextUtils.isEmpty(msg.getsMsgId())) {
                execSql("DELETE FROM message WHERE targetId = ? AND sMsgId = ?", new Object[]{targetId, msg.getsMsgId()});
            }
            execSql("INSERT OR REPLACE INTO message (" + COLUMNS + ") VALUES (" + PLACEHOLDERS + ")", msgValues(msg));
            // A Callable must return a value; runInTransaction discards it.
            return null;
        });
    }

    public int updateStatus(String key, String msgId, int status) {
        // Returns the number of rows changed, which is 0 when no message under this key has that
        // clientSeq.
        return update("UPDATE message SET status = ? WHERE targetId = ? AND clientSeq = ?", status, key, msgId);
    }

    public int updateTranslateStatus(String key, String msgId, int translateStatus) {
        return update("UPDATE message SET translateStatus = ? WHERE targetId = ? AND clientSeq = ?", translateStatus, key, msgId);
    }

    public int updateTranslatedContent(String targetId, String clientSeq, String content, int translateStatus) {
        return update("UPDATE message SET translateContent = ?, translateStatus = ? WHERE targetId = ? AND clientSeq = ?",
                content, translateStatus, targetId, clientSeq);
    }

    public int updateContent(String key, String msgId, long opTime, String content, String preview, int status) {
        // opTime is a Number, so update binds it with bindLong; content and preview are bound as
        // strings, or as NULL when null.
        return update("UPDATE message SET opTime = ?, content = ?, preview = ?, status = ? WHERE targetId = ? AND clientSeq = ?",
                opTime, content, preview, status, key, msgId);
    }

    /**
     * Always returns a list, empty when nothing matches. Each row gets a fresh MsgBean, in the
     * query's order.
     */
    private List<MsgBean> list(String sql, String... args) {
        List<MsgBean> messages = new ArrayList<>();
        try (Cursor cursor = rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                messages.add(readMsg(cursor, new MsgBean()));
            }
        }
        return messages;
    }

    private MsgBean first(String sql, String... args) {
        try (Cursor cursor = rawQuery(sql, args)) {
            // Only the first row is read; it returns null when the query yields no rows.
            return cursor.moveToFirst() ? readMsg(cursor, new MsgBean()) : null;
        }
    }

    /**
     * The order must match COLUMNS exactly. SqlConversationLastMessage prepends peerUid to this
     * array, so the order matters there too.
     */
    static Object[] msgValues(MsgBean msg) {
        return new Object[]{msg.getTargetId(), msg.getClientSeq(), msg.getsMsgId(), msg.getFromUid(), msg.getMessageType(),
                msg.getMessage_mode(), msg.getContent(), msg.getPreview(), msg.getStatus(), msg.getTranslateStatus(),
                msg.isMeSend(), msg.getFromGName(), msg.getLocalSendTime(), msg.getOpTime()};
    }

    /**
     * The method is generic so a subclass such as ConversationLastMsgEntity comes back as its own
     * type. Columns are found by name, so the order of SELECT * does not matter, but a missing
     * column throws.
     */
    static <T extends MsgBean> T readMsg(Cursor cursor, T msg) {
        msg.setTargetId(DBCursor.getString(cursor, "targetId"));
        msg.setClientSeq(DBCursor.getString(cursor, "clientSeq"));
        msg.setsMsgId(DBCursor.getString(cursor, "sMsgId"));
        msg.setFromUid(DBCursor.getString(cursor, "fromUid"));
        msg.setMessageType(DBCursor.getInt(cursor, "messageType"));
        msg.setMessage_mode(DBCursor.getInt(cursor, "message_mode"));
        msg.setContent(DBCursor.getString(cursor, "content"));
        msg.setPreview(DBCursor.getString(cursor, "preview"));
        msg.setStatus(DBCursor.getInt(cursor, "status"));
        msg.setTranslateStatus(DBCursor.getInt(cursor, "translateStatus"));
        // Any meSend value other than 1 reads as false.
        msg.setMeSend(DBCursor.getInt(cursor, "meSend") == 1);
        msg.setFromGName(DBCursor.getString(cursor, "fromGName"));
        msg.setLocalSendTime(DBCursor.getLong(cursor, "localSendTime"));
        msg.setOpTime(DBCursor.getLong(cursor, "opTime"));
        return msg;
    }
}
