/*
 * Owns one Netty event loop thread that runs every connect and scheduled reconnect, so they happen
 * in order. connect stores the address and nodes and starts doConnect. A failed connect calls
 * reconnect, which waits the delay from IMCore, may swap the address for the racing winner, and
 * connects again. The connecting flag lets one attempt run at a time, and close sets closed so
 * later attempts stop. Received frames go to TCPReadHandler, which is given this client.
 */
package com.owen.im.internal.connect.core.client;

import android.text.TextUtils;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.InternalConfig;
import com.owen.im.internal.connect.core.handler.TCPReadHandler;
import com.owen.im.logger.SDKLogger;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.racing.RacingCache;
import com.owen.im.racing.model.NodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * The IM connection over TCP with Netty: varint32-length-prefixed IMMessage frames, read by
 * TCPReadHandler. A failed connect or a lost connection is retried after the reconnect delay until
 * close(), to the node that answers the health check first. One connect is under way at a time, and
 * the new connection replaces the previous one.
 */
public class TcpImClientImpl implements ImClient {
    private final InternalConfig config;
    private final IMCore imCore;
    private final PendingMessageManager pendingMessageManager = new PendingMessageManager();
    private final AckCallbackManager ackCallbackManager;
    private final MessageDispatcher messageDispatcher;
    /**
     * One thread: doConnect, the connect listener and the scheduled reconnects all run on it.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private volatile Channel channel;
    private volatile String address;
    /**
     * Own copy of the caller's nodes; an empty list means reconnects keep the last address.
     */
    private volatile List<NodeInfo> nodes = new ArrayList<>();
    private volatile boolean closed;
    /**
     * True from the start of an attempt until its connect result or its closed check, so reconnect
     * skips while an attempt is under way.
     */
    private final AtomicBoolean connecting = new AtomicBoolean();

    public TcpImClientImpl(InternalConfig config, IMCore imCore) {
        this.config = config;
        this.imCore = imCore;
        this.ackCallbackManager = new AckCallbackManager(imCore);
        this.messageDispatcher = new MessageDispatcher(imCore);
    }

    @Override
    public void connect(String address, List<? extends NodeInfo> nodes) {
        this.address = address;
        this.nodes = nodes == null ? new ArrayList<>() : new ArrayList<>(nodes);
        this.closed = false;
        // Set directly, not by compareAndSet, so an explicit connect starts even while another
        // attempt runs.
        connecting.set(true);
        group.execute(this::doConnect);
    }

    @Override
    public void close() {
        closed = true;
        Channel current = channel;
        if (current != null) {
            current.close();
        }
    }

    @Override
    public void reconnect(boolean immediately) {
        // Example: a failed connect clears connecting before calling here, so the compareAndSet
        // succeeds and one retry is scheduled; a second caller in that window returns.
        if (closed || address == null || !connecting.compareAndSet(false, true)) {
            return;
        }
        long delay = immediately ? 0 : imCore.getReconnectOption().delayMillis;
        group.schedule(() -> {
            if (!nodes.isEmpty()) {
                // Runs on the loop thread until racing returns; an empty answer keeps the current
                // address.
                String fastest = RacingCache.getInstance().startRacing(nodes);
                if (!TextUtils.isEmpty(fastest)) {
                    address = fastest;
                }
            }
            doConnect();
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void doConnect() {
        Channel previous = channel;
        if (previous != null) {
            // closed while this connect is under way, so its channelInactive does not reconnect
            previous.close();
        }
        // close came first, so the flag is cleared and a later connect or reconnect is not
        // blocked.
        if (closed) {
            connecting.set(false);
            return;
        }
        // The address must hold host:port, split at the last colon; for example, "h:9000" gives
        // host "h" and port 9000.
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon);
        int port = Integer.parseInt(address.substring(colon + 1));
        // The connect timeout comes from InternalConfig, 60000 ms unless set.
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.getTimeout())
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Inbound frames pass the varint32 frame decoder and the protobuf decoder
                        // before the read handler. Outbound messages are encoded, then
                        // length-prefixed.
                        ch.pipeline()
                                .addLast(new ProtobufVarint32FrameDecoder())
                                .addLast(new ProtobufDecoder(IMMessage.getDefaultInstance()))
                                .addLast(new ProtobufVarint32LengthFieldPrepender())
                                .addLast(new ProtobufEncoder())
                                .addLast(new TCPReadHandler(TcpImClientImpl.this));
                    }
                });
        bootstrap.connect(host, port).addListener((ChannelFuture future) -> {
            // Cleared before reconnect(false) below; otherwise its compareAndSet would fail and no
            // retry would be scheduled.
            connecting.set(false);
            if (future.isSuccess()) {
                channel = future.channel();
                SDKLogger.i("connected to " + address);
                // close arrived while connecting, so the new channel is closed at once.
                if (closed) {
                    channel.close();
                }
            } else {
                SDKLogger.e("connect to " + address + " failed: " + future.cause());
                reconnect(false);
            }
        });
    }

    @Override
    public void sendMessage(IMMessage message, boolean flush) {
        Channel current = channel;
        // With no channel yet or a lost one, the message is dropped, not queued.
        if (current == null || !current.isActive()) {
            SDKLogger.e("not connected, message not sent: " + message.getDataType());
            return;
        }
        // Without flush, the message waits in Netty's outbound buffer until a later flush.
        if (flush) {
            current.writeAndFlush(message);
        } else {
            current.write(message);
        }
    }

    @Override
    public AckCallbackManager getAckCallbackManager() {
        return ackCallbackManager;
    }

    @Override
    public PendingMessageManager getPendingMessageManager() {
        return pendingMessageManager;
    }

    @Override
    public MessageDispatcher getMessageDispatcher() {
        return messageDispatcher;
    }

    @Override
    public InternalConfig getConfig() {
        return config;
    }
}
