/*
 * Drives the OIM object end to end against a local BackendServer over TCP. Each test connects as
 * u1, acts, then polls with waitFor until the server or the local database shows the effect. The
 * @Before connect and the @After disconnect bracket every test, so each test begins with one live
 * link. waitFor fails the test after 15 s instead of blocking.
 */
package com.owen.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.InternalConfig;
import com.owen.im.internal.connect.core.client.TcpImClientImpl;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.listener.MsgNotifier;
import com.owen.im.internal.processor.servermessage.impl.ChatMessageErrorHandler;
import com.owen.im.proto.message.ChatMessageError;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.FriendBlackMessage;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OIMTest {
    private BackendServer server;
    private final OIM oim = OIM.getInstance();

    @Before
    public void connect() throws Exception {
        server = BackendServer.start(0);
        oim.getConnectionManager().connect("127.0.0.1:" + server.tcpPort, null, "u1");
        // A test starts only once the server counts exactly one client, so no message is sent
        // before the link is up.
        waitFor(() -> server.connectedClients() == 1);
    }

    @After
    public void stop() {
        oim.getConnectionManager().disconnect();
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void sentMessageIsAckedAndStoredAsSent() throws Exception {
        List<String> acked = new CopyOnWriteArrayList<>();
        // The listener is added before sending, so an ack that arrives at once is still recorded.
        oim.getMessageManager().getSendCallback().addListener((msgId, error) -> acked.add(msgId));
        String msgId = oim.getMessageManager().sendText("u2", ChatType.SingleChat, "hi").getChatMessage().getMsgId();

        waitFor(() -> acked.contains(msgId));
        // Once the message is acked, its row for peer u2 has STATUS_SUCCESS and a server id, which
        // this server starts with s. The message is also no longer pending.
        MsgBean stored = oim.imCore.getDbManager().findMessage("u2", msgId);
        assertEquals(MsgBean.STATUS_SUCCESS, stored.getStatus());
        assertTrue(stored.getsMsgId().startsWith("s"));
        assertEquals(null, oim.getMessageManager().getPendingMessages().findMessage(msgId));

        // a late server error for it, no longer pending, changes nothing
        new ChatMessageErrorHandler().handle(IMServerMessage.newBuilder().setSMsgType(IMServerMessage.ServerMsgType.ChatMessageError)
                .setChatMessageError(ChatMessageError.newBuilder().setMsgId(msgId).setMessage("late")).build(), oim.imCore);
        assertEquals(MsgBean.STATUS_SUCCESS, oim.imCore.getDbManager().findMessage("u2", msgId).getStatus());
    }

    @Test
    public void relayedChatMessageIsAutoAckedAndStored() throws Exception {
        // A second IMCore with a bare TcpImClientImpl acts as u2, so the server relays a real chat
        // message to u1.
        IMCore other = new IMCore();
        other.init(RuntimeEnvironment.getApplication());
        TcpImClientImpl otherClient = new TcpImClientImpl(new InternalConfig.Builder().setTimeout(5000).build(), other);
        otherClient.connect("127.0.0.1:" + server.tcpPort, null);
        waitFor(() -> server.connectedClients() == 2);
        otherClient.sendMessage(IMMessage.newBuilder().setDataType(IMMessage.DataType.IMChatMessage)
                .setChatMessage(IMChatMessage.newBuilder().setMsgId("m1").setFrom("u2").setTo("u1").setToUid("u1")
                        .setCType(ChatType.SingleChat).setContent("hello u1")).build(), true);

        // The wait ends only when the server has received an IMChatMessageToACK for m1, which no
        // test code sends.
        waitFor(() -> server.received.stream().anyMatch(m -> m.getDataType() == IMMessage.DataType.IMChatMessageToACK
                && m.getChatMessageToACK().getAckMsgId().equals("m1")));
        otherClient.close();
        // The row is keyed by the peer u2 and the sender's msgId m1, and it must also be the last
        // message stored for u2.
        waitFor(() -> oim.imCore.getDbManager().findMessage("u2", "m1") != null);
        assertEquals("hello u1", oim.imCore.getDbManager().findLastMessage("u2").getContent());
    }

    @Test
    public void pushedFriendBlockIsStoredAndNotified() throws Exception {
        List<MsgBean> notified = new CopyOnWriteArrayList<>();
        List<ConversationEntity> changed = new CopyOnWriteArrayList<>();
        // Both listeners are added before the push. onConversation is left empty because only
        // onNewMsg and the conversation notifier are counted.
        oim.imCore.getMsgNotifier().addListener(new MsgNotifier.Listener() {
            @Override
            public void onNewMsg(MsgBean msg) {
                notified.add(msg);
            }

            @Override
            public void onConversation(MsgBean msg, boolean countUnread) {
            }
        });
        oim.imCore.getConversationNotifier().addListener((type, conversation) -> changed.add(conversation));
        server.push(IMServerMessage.newBuilder().setSMsgType(IMServerMessage.ServerMsgType.BlackFriend).setSMsgId("sys1")
                .setSendTime(7).setFriendBlackMessage(FriendBlackMessage.newBuilder().setFUid("u2").setType(1)).build());

        waitFor(() -> notified.size() == 1 && changed.size() == 1);
        MsgBean stored = oim.imCore.getDbManager().getMessageSql().findMsgBySMsgId("u2", "sys1");
        // Looked up by the server id sys1, the stored row has message type 106 and takes its local
        // send time from the pushed sendTime 7.
        assertEquals(106, stored.getMessageType());
        assertEquals(7, stored.getLocalSendTime());
    }

    @Test
    public void droppedConnectionIsReconnectedOnceAndDisconnectLeavesNone() throws Exception {
        server.pushMalformedFrame();
        // After the malformed frame the client count must drop to 0 and then return to 1.
        waitFor(() -> server.connectedClients() == 0);
        waitFor(() -> server.connectedClients() == 1);
        // The one-second pause then checks that no second connection has appeared. After
        // disconnect the count must reach 0.
        Thread.sleep(1000);
        assertEquals(1, server.connectedClients());
        oim.getConnectionManager().disconnect();
        waitFor(() -> server.connectedClients() == 0);
    }
}
