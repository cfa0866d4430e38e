/*
 * Holds one user's SQLite database and the table helpers built on it, and combines them into
 * message and conversation operations. openDatabase closes any open database, opens the per-user
 * file from resolveDbPath, applies asset upgrades through DBHelper and then builds the helpers;
 * closeDatabase releases and clears them again, and isOpen checks only the database field. Writes
 * that touch both the message table and the conversation last-message table are wrapped in
 * runInTransaction or callInTransaction from DBTransaction. Conversation last messages are
 * rewritten by updateConversationLastMessage, fed from the message table by syncLastMessage or
 * from the stored copy by refreshConversation.
 */
package com.owen.im.internal.connect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hjq.gson.factory.GsonFactory;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.ConversationLastMsgEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.db.transaction.DBTransaction;
import com.owen.im.logger.SDKLogger;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class DBManager extends DBTransaction {

    /**
     * Null while closed; isOpen looks only at this field.
     */
    public SQLiteDatabase database;

    public DBHelper dbHelper;
    /**
     * Table helpers built in openDatabase around the same database; they are null before that and
     * after closeDatabase, so any query before openDatabase fails on them.
     */
    public SqlMessage messageSql;
    public SqlConversation conversationSql;
    public SqlGroup groupSql;
    public SqlGroupMember groupMemberSql;

    public SqlConversationLastMessage conversationLastMessageSql;
    public SqlRoleConfig roleConfigSql;

    /**
     * Passed to every table helper.
     */
    public IMCore imCore;

    public DBManager(IMCore imCore) {
        this.imCore = imCore;
    }

    /**
     * 创建数据库及打开数据库的方法
     *
     * @param uid 操作数据库对应那个用户
     */
    public synchronized boolean openDatabase(Context context, String uid) {
        // Example: files dir "/data/app/files" and uid "u1" give
        // "/data/app/files/owen_im/u1/imdb".
        String path = resolveDbPath(context, uid);

        // Closing first lets a second call, such as after switching users, drop the previous
        // user's helper and tables before the new ones replace them.
        closeDatabase();

        if (!TextUtils.isEmpty(path)) {
            dbHelper = new DBHelper(context, path);
            database = dbHelper.getWritableDatabase();
            // Upgrades run on the writable database before any table helper is built, so the
            // helpers start on the upgraded schema.
            dbHelper.runUpgrades(context, database, uid);

            messageSql = new SqlMessage(database, imCore);
            conversationSql = new SqlConversation(database, imCore);
            groupSql = new SqlGroup(database, imCore);
            groupMemberSql = new SqlGroupMember(database, imCore);
            conversationLastMessageSql = new SqlConversationLastMessage(database, imCore);
            roleConfigSql = new SqlRoleConfig(database, imCore);


        }

        SDKLogger.i("open db, path is " + path + ", result is " + isOpen());

        return true;
    }

    public synchronized void closeDatabase() {


        if (dbHelper != null) {

            // releaseSqls dereferences the helper fields, so it has to run before they are set to
            // null.
            releaseSqls();

            messageSql = null;
            conversationSql = null;
            groupSql = null;
            groupMemberSql = null;
            conversationLastMessageSql = null;
            roleConfigSql = null;

            database = null;
            // The field is cleared before the helper closes, so isOpen reports false from here on.
            dbHelper.close();

            dbHelper = null;
        }

        SDKLogger.i("closeDB, result is " + isOpen());
    }

    public synchronized boolean isOpen() {
        return (database != null);
    }

    public final void updateConversationInTx(final ConversationEntity conversation, final ConversationLastMsgEntity lastConversationEntity) {
        // Wraps updateConversation in DBTransaction's runInTransaction on the current database;
        // the Callable's null result is discarded.
        runInTransaction(database, new Callable() {
            @Override
            public Object call() throws Exception {
                return updateConversation(conversation, lastConversationEntity);
            }
        });

    }

    private Void updateConversation(ConversationEntity conversation, ConversationLastMsgEntity lastConversationEntity) throws Exception {
        // Nothing is written unless the conversation has a peer uid. A null last message deletes
        // the stored last-message row for that peer; otherwise the row is given the conversation's
        // peer uid before saving, so both rows share the same key.
        if (conversation != null && !TextUtils.isEmpty(conversation.getPeerUid())) {

            getConversationSql().saveConversation(conversation);

            if (lastConversationEntity == null) {
                getConversationLastMessageSql().deleteByPeerUid(conversation.getPeerUid());
            } else {
                lastConversationEntity.setPeerUid(conversation.getPeerUid());
                getConversationLastMessageSql().saveLastMessage(lastConversationEntity);
            }
        }
        return null;
    }


    public List<MsgBean> loadMessagesForPeerTx(final long skip, final String key) {
        return (List) callInTransaction(database, new Callable() {
            @Override
            public Object call() throws Exception {
                return loadMessagesForPeer(key, skip);
            }
        });
    }

    private List loadMessagesForPeer(String key, long skip) throws Exception {
        // getGroupInfoKey derives a second key from the peer key, and the message query takes
        // both.
        String other = groupMemberSql.getGroupInfoKey(key);
        return messageSql.queryMessagesFrom(skip, key, other);
    }

    public List<MsgBean> loadMessagesByTypeTx(final long skip, final long limit, final String key, final int type) {
        return (List) callInTransaction(database, new Callable() {
            @Override
            public Object call() throws Exception {
                return loadMessagesByType(key, type, skip, limit);
            }
        });
    }

    private List loadMessagesByType(String key, int type, long skip, long limit) throws Exception {
        String other = groupMemberSql.getGroupInfoKey(key);
        List msgList;
        // Any type of 0 or below is queried as 0; for example -1 queries with 0.
        if (type > 0) {
            msgList = messageSql.queryMessagesByType(skip, limit, key, other, type);
        } else {

            msgList = messageSql.queryMessagesByType(skip, limit, key, other, 0);
        }
        return msgList;
    }

    public List<MsgBean> loadMessagesByFlag(final boolean fromMe, final long skip, final String key) {
        return (List) callInTransaction(database, new Callable() {
            @Override
            public Object call() throws Exception {
                return queryMessagesByFlag(key, fromMe, skip);
            }
        });
    }

    private List queryMessagesByFlag(String key, boolean fromMe, long skip) throws Exception {
        String other = groupMemberSql.getGroupInfoKey(key);
        return messageSql.queryMessagesBySender(fromMe, skip, key, other);
    }


    public int markTranslatedAsync(final String key, final String msgId) {
        runInTransaction(database, new Callable() {
            @Override
            public Object call() throws Exception {
                return markTranslated(key, msgId);
            }
        });
        return 0;
    }

    private Void markTranslated(String key, String msgId) throws Exception {
        // Only a message sent by this user, with message type 0 or 10 and translate status 1, gets
        // status 3; any other message, or none found, is left as is.
        MsgBean message = messageSql.findMessage(key, msgId);
        if (message != null
                && message.isMeSend()
                && (message.getMessageType() == 0 || message.getMessageType() == 10)
                && message.getTranslateStatus() == 1) {
            messageSql.updateTranslateStatus(key, msgId, 3);
        }

        return null;
    }


    public MsgBean findLastMessage(String key) {
        // The find methods all ask the group-member table whether the key is a group and for its
        // group info key before querying messages.
        boolean isGroup = groupMemberSql.isGroup(key);
        String groupInfoKey = groupMemberSql.getGroupInfoKey(key);
        return messageSql.findLastMessage(key, isGroup, groupInfoKey);
    }


    public MsgBean findMessage(String key, String cmsgId) {
        boolean isGroup = groupMemberSql.isGroup(key);
        String groupInfoKey = groupMemberSql.getGroupInfoKey(key);
        return messageSql.findMessageByCMsgId(key, cmsgId, isGroup, groupInfoKey);
    }

    public MsgBean findMessageByKey(String key, String msgId) {
        boolean isGroup = groupMemberSql.isGroup(key);
        String groupInfoKey = groupMemberSql.getGroupInfoKey(key);
        return messageSql.findMessageByMsgId(key, msgId, isGroup, groupInfoKey);
    }

    public List<MsgBean> queryHistoryMessages(long skip, long limit, final String key, int type) {
        // Same rule as loadMessagesByType: types of 0 or below become 0.
        return type > 0 ? messageSql.queryHistoryMessages(skip, limit, key, type) : messageSql.queryHistoryMessages(skip, limit, key, 0);
    }

    public List<MsgBean> queryMessagesPaged(String myImId, String mType, int offset, int limit, Set<String> uids) {

        // isGroup and the group info key come from myImId, the same way findMessage derives them
        // from its key.
        boolean isGroup = groupMemberSql.isGroup(myImId);
        String groupInfoKey = groupMemberSql.getGroupInfoKey(myImId);


        return messageSql.queryMessagesPaged(isGroup, myImId, mType, groupInfoKey, offset, limit, uids);
    }

    public List<MsgBean> queryMessagesFiltered(String myImId, String mType, int offset, int limit, Set<String> uids) {
        boolean isGroup = groupMemberSql.isGroup(myImId);
        String groupInfoKey = groupMemberSql.getGroupInfoKey(myImId);
        return messageSql.queryMessagesFiltered(isGroup, myImId, mType, groupInfoKey, offset, limit, uids);

    }


    public synchronized int updateMessageStatus(final String myImId, final String msgId, final int status) {
        return (int) callInTransaction(database, new Callable() {
            @Override
            public Object call() throws Exception {
                return updateMessageStatusTx(myImId, msgId, status);
            }
        });
    }


    private Integer updateMessageStatusTx(String myImId, String msgId, int status) throws Exception {
        // The last-message copy is updated first; the value returned comes from the message
        // table's update alone.
        conversationLastMessageSql.updateStatus(myImId, msgId, status);
        return messageSql.updateStatus(myImId, msgId, status);
    }


    public void updateMessageTranslateStatus(MsgBean message) {
        // Both tables are keyed by target id and client seq; the last-message copy gets null as
        // content, unlike updateTranslatedContent, which passes the message's content.
        messageSql.updateTranslateStatus(message.getTargetId(), message.getClientSeq(), message.getTranslateStatus());

        conversationLastMessageSql.updateTranslation(message.getTargetId(), message.getClientSeq(), null, message.getTranslateStatus());
    }

    public void updateTranslatedContent(MsgBean msg) {
        messageSql.updateTranslatedContent(msg.getTargetId(), msg.getClientSeq(), msg.getContent(), msg.getTranslateStatus());

        conversationLastMessageSql.updateTranslation(msg.getTargetId(), msg.getClientSeq(), msg.getContent(), msg.getTranslateStatus());
    }

    public synchronized int updateMessageContent(final String myImId, final String msgId, long opTime, final String content, String preview, int status) {
        return (int) callInTransaction(database, new Callable() {
            @Override
            public Object call() throws Exception {
                return updateMessageContentTx(myImId, msgId, status, opTime, content, preview);
            }
        });
    }


    private Integer updateMessageContentTx(String myImId, String msgId, int status, long opTime, String content, String preview) throws Exception {
        // Only the status is copied to the last-message row; content, preview and opTime go to the
        // message table alone.
        conversationLastMessageSql.updateStatus(myImId, msgId, status);
        return messageSql.updateContent(myImId, msgId, opTime, content, preview, status);
    }


    public SqlConversation getConversationSql() {
        return conversationSql;
    }

    public SqlGroup getGroupSql() {
        return groupSql;
    }

    public SqlGroupMember getGroupMemberSql() {
        return groupMemberSql;
    }

    public SqlMessage getMessageSql() {
        return messageSql;
    }

    public SqlConversationLastMessage getConversationLastMessageSql() {
        return conversationLastMessageSql;
    }

    public SqlRoleConfig getRoleConfigSql() {
        return roleConfigSql;
    }

    public final String resolveDbPath(Context context, String myImId) {
        // Each uid gets its own directory; a failed mkdirs is only logged and the path is still
        // returned.
        String path = String.format("%s/%s/%s", context.getFilesDir().getAbsolutePath(), "owen_im", myImId);
        File dbDirFile = new File(path);
        if (!dbDirFile.exists()) {
            if (!dbDirFile.mkdirs()) {
                SDKLogger.e("create db path fail");
            }
        }

        return String.format("%s/%s", path, "imdb");
    }


    public void releaseSqls() {
        messageSql.release();
        groupMemberSql.release();
        roleConfigSql.release();
    }

    public void syncLastMessage(ConversationEntity entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getPeerUid())) {
            // Takes the latest message from the message table, unlike refreshConversation, which
            // reads the stored last-message copy.
            MsgBean message = findLastMessage(entity.getPeerUid());
            updateConversationLastMessage(entity, message);
        }
    }


    public void updateConversationLastMessage(ConversationEntity entity, MsgBean message) {
        if (entity == null || TextUtils.isEmpty(entity.getPeerUid())) {
            return;
        }

        // Without a message the conversation's last message fields are cleared and its
        // last-message row is deleted through updateConversation.
        if (message == null) {
            entity.setLastMsgId(null);
            entity.setLastMessage(null);
            updateConversationInTx(entity, null);
            return;
        }

        entity.setLastMessage(message);
        // The conversation takes the message's sMsgId as its last id and its local send time as
        // the dialog time.
        entity.setLastMsgId(message.getsMsgId());
        entity.setDialogTime(message.getLocalSendTime());
        String lastMsgDataJson = GsonFactory.getSingletonGson().toJson(message);
        // The MsgBean is converted through JSON, so only fields whose serialized names match those
        // of ConversationLastMsgEntity carry over.
        ConversationLastMsgEntity lastMsg = GsonFactory.getSingletonGson().fromJson(lastMsgDataJson, ConversationLastMsgEntity.class);

        updateConversationInTx(entity, lastMsg);
    }


    public void refreshConversation(ConversationEntity conversation) {
        if (conversation != null && !TextUtils.isEmpty(conversation.getPeerUid())) {
            // The stored copy goes through updateConversationLastMessage, rewriting the
            // conversation and its last-message row from it; a null result clears them.
            MsgBean lastMsg = getConversationLastMessageSql().findByPeerUid(conversation.getPeerUid());
            updateConversationLastMessage(conversation, lastMsg);
        }
    }


}
