/*
 * A signed PUT passes here if it carries any security token that api/oss/stsToken has issued, and
 * its Authorization signature is never checked, unlike a real object store, which rejects a
 * request whose signature does not match the secret key.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the app's backend, which can't be had: one program on 127.0.0.1 that answers the
 * app's HTTP calls from the request and its data file (backend.json, where ${PORT} and ${TCP_PORT}
 * become its own ports), and serves the IM protocol on a TCP port: it acks each chat message,
 * relays it to the other connected clients, and can push server messages. Anything PUT is stored
 * under its path, as object storage, and can be read back with GET, as can an uploaded app log
 * under logs/<log name>.
 * Run alone: see README.
 */
public final class BackendServer {
    private static final String SECRET_KEY = md5("secretKey");
    private static final Gson GSON = new Gson();

    public final int port;
    public final int tcpPort;
    private final HttpServer http;
    private final NioEventLoopGroup tcpGroup = new NioEventLoopGroup(1);
    private final Channel tcp;
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    /** Every IMMessage a client sent, in order. */
    public final BlockingQueue<IMMessage> received = new LinkedBlockingQueue<>();
    private final JsonObject data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Object storage: what was PUT, by "bucket/object" path. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Set<String> securityTokens = ConcurrentHashMap.newKeySet();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        tcp = new ServerBootstrap().group(tcpGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HealthAnswer(), new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(IMMessage.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(), new ImHandler());
                    }
                }).bind("127.0.0.1", 0).syncUninterruptibly().channel();
        this.port = http.getAddress().getPort();
        this.tcpPort = ((InetSocketAddress) tcp.localAddress()).getPort();
        String file = System.getProperty("backend.data", "stubs/host/server/backend.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                .replace("${PORT}", String.valueOf(this.port)).replace("${TCP_PORT}", String.valueOf(tcpPort));
        data = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> token : data.getAsJsonObject("tokens").entrySet()) {
            tokens.put(token.getKey(), token.getValue().getAsString());
        }
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        clients.close();
        tcp.close();
        tcpGroup.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS);
    }

    public int connectedClients() {
        return clients.size();
    }

    /** Sends a server message to every connected client. */
    public void push(IMServerMessage message) {
        clients.writeAndFlush(IMMessage.newBuilder().setDataType(IMMessage.DataType.IMServerMessage)
                .setServerMessage(message).build());
    }

    /** Sends every connected client one frame that is no IMMessage. */
    public void pushMalformedFrame() {
        clients.writeAndFlush(Unpooled.wrappedBuffer(new byte[]{7}));
    }

    /** The IM port also answers an HTTP GET (the node health check) with 200. */
    private static class HealthAnswer extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ByteBuf bytes = (ByteBuf) msg;
            if (bytes.readableBytes() >= 4 && bytes.toString(bytes.readerIndex(), 4, StandardCharsets.US_ASCII).equals("GET ")) {
                bytes.release();
                ctx.writeAndFlush(Unpooled.copiedBuffer("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok",
                        StandardCharsets.US_ASCII)).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            ctx.pipeline().remove(this);
            ctx.fireChannelRead(msg);
        }
    }

    private class ImHandler extends SimpleChannelInboundHandler<IMMessage> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            clients.add(ctx.channel());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, IMMessage message) {
            received.add(message);
            if (message.getDataType() != IMMessage.DataType.IMChatMessage) {
                return;
            }
            IMChatMessage chat = message.getChatMessage().toBuilder()
                    .setSMsgId("s" + UUID.randomUUID().toString().replace("-", "")).build();
            ctx.writeAndFlush(IMMessage.newBuilder().setDataType(IMMessage.DataType.IMChatMessageACK)
                    .setChatMessageAck(IMChatMessageACK.newBuilder().setAckMsgId(chat.getMsgId())
                            .setMsgId(chat.getMsgId()).setSMsgId(chat.getSMsgId()).setSendTime(System.currentTimeMillis()))
                    .build());
            IMMessage relayed = message.toBuilder().setChatMessage(chat).build();
            for (Channel client : clients) {
                if (client != ctx.channel()) {
                    client.writeAndFlush(relayed);
                }
            }
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend on " + server.baseUrl() + ", tcp 127.0.0.1:" + server.tcpPort);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestMethod().equals("PUT")) {
            // a signed PUT (the STS types) must carry a security token issued by api/oss/stsToken
            if (exchange.getRequestHeaders().containsKey("Authorization") && exchange.getRequestHeaders().entrySet().stream()
                    .noneMatch(h -> h.getKey().toLowerCase().endsWith("security-token") && securityTokens.contains(h.getValue().get(0)))) {
                send(exchange, 403, "security token missing");
                return;
            }
            objects.put(path, bytes);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(new String(bytes, StandardCharsets.ISO_8859_1)) + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        if (objects.containsKey(path)) {
            exchange.sendResponseHeaders(200, objects.get(path).length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(objects.get(path));
            }
            return;
        }
        String body = new String(bytes, StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        try {
            if (path.startsWith("api/")) {
                String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
                String sign = exchange.getRequestHeaders().getFirst("sign");
                if (timestamp == null || !md5(timestamp + "/" + path + SECRET_KEY).equals(sign)) {
                    envelope(exchange, 403, 403, "bad sign", JsonNull.INSTANCE);
                    return;
                }
                api(exchange, path, request);
            } else if (path.matches("ale/com_[^/]+/navpoint")) {
                String id = path.substring("ale/com_".length(), path.indexOf("/navpoint"));
                JsonElement enterprise = data.getAsJsonObject("enterprises").get(id);
                send(exchange, 200, enterprise != null ? enterprise.toString() : "{\"idExist\":false}");
            } else if (path.equals("ip")) {
                send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.equals("health") || path.equals("zlcpig")) {
                send(exchange, 200, "ok");
            } else {
                send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            envelope(exchange, 500, 500, String.valueOf(e), JsonNull.INSTANCE);
        }
    }

    private void api(HttpExchange exchange, String path, JsonObject request) throws IOException {
        switch (path) {
            case "api/system/config":
                envelope(exchange, 200, 200, "ok", data.get("config"));
                break;
            case "api/auth/refreshToken": {
                String uid = string(request, "userUID");
                if (uid.isEmpty() || !string(request, "token").equals(tokens.get(uid))) {
                    envelope(exchange, 401, 401, "token expired", JsonNull.INSTANCE);
                    return;
                }
                String token = "token-" + UUID.randomUUID();
                tokens.put(uid, token);
                envelope(exchange, 200, 200, "ok", GSON.toJsonTree(token));
                break;
            }
            case "api/oss/stsToken": {
                JsonObject credentials = data.getAsJsonObject("sts").deepCopy();
                String securityToken = UUID.randomUUID().toString();
                securityTokens.add(securityToken);
                credentials.addProperty("securityToken", securityToken);
                credentials.addProperty("expiration", Instant.now().plusSeconds(3600).toString());
                JsonObject result = new JsonObject();
                result.add("credentials", credentials);
                envelope(exchange, 200, 200, "ok", result);
                break;
            }
            case "api/translate/to":
                if (string(request, "uId").isEmpty() || string(request, "translateChannelCode").isEmpty()) {
                    envelope(exchange, 200, 400, "uId and translateChannelCode are required", JsonNull.INSTANCE);
                    return;
                }
                envelope(exchange, 200, 200, "ok", GSON.toJsonTree(
                        "[" + string(request, "translateLanguageCode") + "] " + string(request, "content")));
                break;
            case "api/translate/config":
                envelope(exchange, 200, 200, "ok", GSON.toJsonTree("saved " + string(request, "chatId")));
                break;
            case "api/user/roleAuthority": {
                JsonElement role = data.getAsJsonObject("roles").get(string(request, "userUid"));
                envelope(exchange, 200, 200, "ok", role == null ? JsonNull.INSTANCE : role);
                break;
            }
            case "api/log/upload":
                objects.put("logs/" + string(request, "logName"), string(request, "content").getBytes(StandardCharsets.UTF_8));
                envelope(exchange, 200, 200, "ok", GSON.toJsonTree(string(request, "logName")));
                break;
            case "api/group/activeConfiguration":
                envelope(exchange, 200, 200, "ok", data.get("groupActiveConfiguration"));
                break;
            default:
                envelope(exchange, 404, 404, "no such api: " + path, JsonNull.INSTANCE);
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void envelope(HttpExchange exchange, int status, int code, String msg, JsonElement payload) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", payload);
        envelope.addProperty("serverTime", System.currentTimeMillis());
        send(exchange, status, envelope.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
