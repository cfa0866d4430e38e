/*
 * Netty inbound handler that treats each object read as an IMMessage, matches acknowledgements
 * against the client's pending messages and forwards every message with a data type to the
 * client's dispatcher. Chat acks and read receipts both end in dispatchAck; read receipts are
 * first rebuilt as an IMChatMessageACK by buildAck. Incoming single and group chat messages are
 * answered with an IMChatMessageToACK from buildAckMessage before dispatch. A lost channel or a
 * caught exception closes the channel and calls client.reconnect(false).
 */
package com.owen.im.internal.connect.core.handler;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.hjq.gson.factory.GsonFactory;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.logger.SDKLogger;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMChatMessageToACK;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;
import com.owen.im.proto.message.MsgHaveReadMessage;
import com.owen.im.utils.DeviceInfoManage;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.UUID;

public class TCPReadHandler extends ChannelInboundHandlerAdapter {

    public final String tag = "『TCPReadHandler』";
    /**
     * Shared with the connection: supplies the pending-message lookup, ack callbacks, sending, the
     * dispatcher, config and reconnect.
     */
    public ImClient client;

    public TCPReadHandler(ImClient client) {
        this.client = client;
    }

    /**
     * Hands an ack to the ack callback manager with the pending message it confirms; returns
     * silently when that message wasn't found or the client or manager is missing.
     */
    public final void dispatchAck(IMMessage ackMessage, IMChatMessageACK chatMessageACK) {
        if (ackMessage == null || client == null || client.getAckCallbackManager() == null) {
            return;
        }


        client.getAckCallbackManager().onAck(ackMessage, chatMessageACK);

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // super passes the event on down the pipeline first; the channel is then closed and
        // reconnect(false) asks the client for a new connection.
        super.channelInactive(ctx);
        SDKLogger.e("TCPReadHandler channelInactive()  当前channel已失效准备关闭当前channel并重连");
        Channel channel = ctx.channel();
        if (channel != null) {
            channel.close();
            ctx.close();
        }
        SDKLogger.d("当前channel已失效准备重连.........");
        //进行重连操作
        client.reconnect(false);

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        // The cast needs every object reaching this handler to be an IMMessage; anything else
        // throws ClassCastException.
        IMMessage message = (IMMessage) msg;
        SDKLogger.d(String.format("收到消息，消息内容：%s", message));

        //数据类型
        if (message.getDataType() == null) {
            SDKLogger.logCustomOnlyTest(tag, "IMMessage: " + "message.getDataType() == null");
            return;
        }
        SDKLogger.logCustomOnlyTest(tag, GsonFactory.getSingletonGson().toJson(message));
        //数据类型
        IMMessage.DataType dataType = message.getDataType();

        if (dataType == IMMessage.DataType.IMChatMessageACK) {
            IMChatMessageACK chatMessageAck = message.getChatMessageAck();
            String cMsgId = chatMessageAck.getAckMsgId();
            // The ackMsgId is looked up among pending messages; a null result makes dispatchAck
            // drop the ack.
            IMMessage localMessage = client.getPendingMessageManager().findMessage(cMsgId);
            dispatchAck(localMessage, chatMessageAck);
        }
        if (dataType == IMMessage.DataType.IMServerMessage) {
            IMServerMessage serverMessage = message.getServerMessage();
            //服务器消息
            if (serverMessage != null && serverMessage.getSMsgType() == IMServerMessage.ServerMsgType.MsgHaveReadMessage) {
                MsgHaveReadMessage msgHaveReadMessage = serverMessage.getMsgHaveReadMessage();
                //服务器回执的当前的消息id
                String cMsgId = msgHaveReadMessage.getCMsgId();
                IMMessage localMessage = client.getPendingMessageManager().findMessage(cMsgId);
                //为了统一 构建一条ACK消息
                IMChatMessageACK ack = buildAck(cMsgId, msgHaveReadMessage.getMsgId(), serverMessage.getSendTime());
                dispatchAck(localMessage, ack);
            }
        }


        if (dataType == IMMessage.DataType.IMChatMessage) {
            IMChatMessage chatMessage = message.getChatMessage();

            ChatType cType = chatMessage.getCType();
            if (cType == ChatType.SingleChat || cType == ChatType.GroupChat) {

                // Single and group chat messages are acknowledged before dispatch, through
                // client.sendMessage with true.
                IMMessage ackMessage = buildAckMessage(chatMessage);
                //服务器已收到消息 构建回执消息，表示当前用户已收到消息
                SDKLogger.d("收到消息后回复的ack：" + ackMessage);
                client.sendMessage(ackMessage, true);
            }

        }

        // Acks and receipts handled above also end here.
        client.getMessageDispatcher().dispatch(message);

    }


    public final String generateMsgId() {
        return UUID.randomUUID().toString().toLowerCase().replace("-", "");
    }

    /**
     * 构建ack确认消息
     */
    public final IMChatMessageACK buildAck(String msgId, String sMsgId, long sendTime) {
        // Both ackMsgId and msgId are set to the same msgId argument; sMsgId carries the second
        // argument.
        return IMChatMessageACK.newBuilder()
                .setAckMsgId(msgId)
                .setMsgId(msgId)
                .setSMsgId(sMsgId)
                .setSendTime(sendTime)
                .build();
    }

    public final IMMessage buildAckMessage(IMChatMessage baseMessage) {
        // From and to are swapped relative to the received message, so the reply goes from its
        // recipient back to its sender; a 'to' of six characters or fewer, such as "abc123", falls
        // back to toUid.
        String from = baseMessage.getTo();
        if (TextUtils.isEmpty(from) || from.length() <= 6) {
            from = baseMessage.getToUid();
        }
        // The reply gets a fresh msgId, while ackMsgId and sMsgId point at the message being
        // confirmed; cType is SingleChat for both chat types.
        IMChatMessageToACK chatMessageToAck = IMChatMessageToACK.newBuilder()
                .setMsgId(generateMsgId())
                .setAckMsgId(baseMessage.getMsgId())
                .setSMsgId(baseMessage.getSMsgId())
                .setFrom(from)
                .setTo(baseMessage.getFrom())
                .setCType(ChatType.SingleChat)
                .setToSource(buildToSource())
                .build();
        IMMessage message = IMMessage.newBuilder()
                .setDataType(IMMessage.DataType.IMChatMessageToACK)
                .setChatMessageToACK(chatMessageToAck)
                .build();

        return message;
    }


    public final String buildToSource() {
        // Prefers the configured device id and falls back to DeviceInfoManage when it is empty;
        // device id "d1" gives "ANDROID_d1".
        String deviceId = client.getConfig().getDeviceId();

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfoManage.getDeviceId(Utils.getApp());
        }
        return "ANDROID" + "_" + deviceId;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Same close and reconnect(false) sequence as channelInactive, after super passes the
        // exception to the next handler.
        super.exceptionCaught(ctx, cause);
        SDKLogger.e("当前连接异常，TCPReadHandler exceptionCaught() 异常原因:" + cause.toString() + "\n" + "准备重连");
        Channel channel = ctx.channel();
        if (channel != null) {
            channel.close();
            ctx.close();
        }

        //进行重连操作
        SDKLogger.e("\u5f53\u524d\u957f\u8fde\u63a5\u5f02\u5e38\uff0c\u51c6\u5907\u91cd\u8fde\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
        client.reconnect(false);

    }
}
