/*
 * Tests DBManager and its SQL helpers on a SQLite database under Robolectric, opened for user u1
 * before each test and closed after. message() saves a sent MsgBean under peer "peer" and returns
 * it, so a test can change it and save it again. Upgrade progress is kept in the im_db_version
 * preferences, under the user id followed by _db_upgrade_index.
 */
package com.owen.im.internal.connect.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.db.model.RoleConfigEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DBManager db;

    @Before
    public void open() {
        db = new DBManager(new IMCore());
        db.openDatabase(context, "u1");
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    private MsgBean message(String clientSeq, String sMsgId, long time) {
        MsgBean msg = new MsgBean();
        msg.setClientSeq(clientSeq);
        msg.setsMsgId(sMsgId);
        msg.setContent("hello " + clientSeq);
        msg.setMeSend(true);
        msg.setLocalSendTime(time);
        db.getMessageSql().saveMsg(msg, "peer");
        return msg;
    }

    @Test
    public void schemaComesFromTheAssetOnceAndDataSurvivesReopening() {
        message("c1", "s1", 1);
        // The stored upgrade index for u1 must be 1 after the open, and the row saved before
        // closing must still read back after reopening.
        assertEquals(1, context.getSharedPreferences("im_db_version", Context.MODE_PRIVATE).getLong("u1_db_upgrade_index", 0));
        db.closeDatabase();
        db.openDatabase(context, "u1");
        assertEquals("hello c1", db.getMessageSql().findMsgBySMsgId("peer", "s1").getContent());
    }

    @Test
    public void upgradesRunInVersionOrderWithStatementsSpreadOverLines() throws Exception {
        // The script names 2 and 10 sort one way as text and the other way as numbers. Run in text
        // order, 10.sql would alter note before 2.sql creates it, and it would fail.
        Path apk = Files.createTempFile("sql", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk.toFile()))) {
            out.putNextEntry(new ZipEntry("assets/sql/2.sql"));
            out.write("CREATE TABLE note (id INTEGER PRIMARY KEY);\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("assets/sql/10.sql"));
            // This ALTER spans two lines, so it runs only if statements are read up to their
            // semicolon rather than line by line.
            out.write("ALTER TABLE note\nADD COLUMN text TEXT;\n".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.toString())).build();
        // Only getAssets is overridden, so DBHelper reads the scripts from the zip. The
        // ContextWrapper still passes preference requests to the app context, where the u9 index
        // is checked.
        Context withAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // A null path gives an in-memory database, kept apart from u1's.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        new DBHelper(withAssets, null).runUpgrades(withAssets, database, "u9");
        // The insert succeeds only if both scripts ran, and the stored index then equals 10, the
        // highest script number.
        database.execSQL("INSERT INTO note (id, text) VALUES (1, 'a')");
        assertEquals(10, context.getSharedPreferences("im_db_version", Context.MODE_PRIVATE).getLong("u9_db_upgrade_index", 0));
    }

    @Test
    public void savedMessageIsFoundBySMsgIdByMsgIdAsLastAndByType() {
        message("c1", "s1", 1);
        message("c2", "s2", 2);
        // Saving c2/s2 a second time still leaves two rows for peer, as the count below shows.
        message("c2", "s2", 2);
        assertEquals("c1", db.getMessageSql().findMsgBySMsgId("peer", "s1").getClientSeq());
        assertEquals("c2", db.findMessageByKey("peer", "s2").getClientSeq());
        assertEquals("s1", db.findMessage("peer", "c1").getsMsgId());
        assertEquals("c2", db.findLastMessage("peer").getClientSeq());
        assertEquals(2, db.loadMessagesForPeerTx(0, "peer").size());

        // c3 is saved by message() and then saved again with type 106. The counts of three that
        // follow show the second save changes the row rather than adding one.
        MsgBean blocked = message("c3", "s3", 3);
        blocked.setMessageType(106);
        db.getMessageSql().saveMsg(blocked, "peer");
        // Type 0 returns all three rows and type 106 returns only c3, so 0 applies no type filter
        // in either query.
        assertEquals(3, db.queryHistoryMessages(0, 20, "peer", 0).size());
        assertEquals(3, db.loadMessagesByTypeTx(0, 20, "peer", 0).size());
        assertEquals("c3", db.loadMessagesByTypeTx(0, 20, "peer", 106).get(0).getClientSeq());
        assertEquals(1, db.queryHistoryMessages(0, 20, "peer", 106).size());
    }

    @Test
    public void statusAndContentUpdatesReachMessageAndLastMessageRows() {
        MsgBean msg = message("c1", "s1", 1);
        ConversationEntity conversation = new ConversationEntity();
        conversation.setPeerUid("peer");
        // This sets both the conversation's lastMsgId, here s1, and a last-message row for peer,
        // which the updates below must also change.
        db.updateConversationLastMessage(conversation, msg);
        assertEquals("s1", db.getConversationSql().getConversation("peer").getLastMsgId());

        // Each update returns 1, the number of message rows changed, and also carries the new
        // status into the last-message row.
        assertEquals(1, db.updateMessageStatus("peer", "c1", MsgBean.STATUS_FAILED));
        assertEquals(MsgBean.STATUS_FAILED, db.findMessage("peer", "c1").getStatus());
        assertEquals(MsgBean.STATUS_FAILED, db.getConversationLastMessageSql().findByPeerUid("peer").getStatus());

        assertEquals(1, db.updateMessageContent("peer", "c1", 5, "edited", "ed", MsgBean.STATUS_SUCCESS));
        assertEquals("edited", db.findMessage("peer", "c1").getContent());
        assertEquals(MsgBean.STATUS_SUCCESS, db.getConversationLastMessageSql().findByPeerUid("peer").getStatus());

        // A null message clears both the last-message row and the conversation's lastMsgId.
        db.updateConversationLastMessage(conversation, null);
        assertNull(db.getConversationLastMessageSql().findByPeerUid("peer"));
        assertNull(db.getConversationSql().getConversation("peer").getLastMsgId());
    }

    @Test
    public void roleConfigReplaceAllServesCacheAndTable() {
        RoleConfigEntity owner = new RoleConfigEntity();
        owner.setRoleId(1);
        owner.setRoleName("Owner");
        owner.setShowRoleName(true);
        RoleConfigEntity member = new RoleConfigEntity();
        member.setRoleId(2);
        member.setRoleName("Member");
        db.getRoleConfigSql().replaceAll(Arrays.asList(owner, member));

        assertEquals(2, db.getRoleConfigSql().queryAll().size());
        // After clearCache, Owner and its showRoleName flag are read back from the table, and the
        // unknown id 3 gives null.
        db.getRoleConfigSql().clearCache();
        RoleConfigEntity read = db.getRoleConfigSql().getRoleInfo(1);
        assertEquals("Owner", read.getRoleName());
        assertTrue(read.getShowRoleName());
        assertNull(db.getRoleConfigSql().getRoleInfo(3));

        // a replacement whose insert fails leaves the table and the reads as they were
        RoleConfigEntity renamed = new RoleConfigEntity();
        renamed.setRoleId(1);
        renamed.setRoleName("Admin");
        // renamed comes before the null entry, so Owner survives only if the whole replacement is
        // undone when the null entry fails.
        assertThrows(NullPointerException.class, () -> db.getRoleConfigSql().replaceAll(Arrays.asList(renamed, null)));
        assertEquals(2, db.getRoleConfigSql().queryAll().size());
        assertEquals("Owner", db.getRoleConfigSql().getRoleInfo(1).getRoleName());
    }
}
