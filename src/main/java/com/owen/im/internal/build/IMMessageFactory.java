/*
 * Builds outgoing chat messages stamped with a fresh id, the logged-in user as sender, and the
 * current time. The core is set once through init.
 */
package com.owen.im.internal.build;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMMessage;

import java.util.UUID;

/**
 * Builds the messages the user sends, from the logged-in user.
 */
public class IMMessageFactory {
    /**
     * Static and volatile, so a core set by init on one thread is seen by senders on others.
     */
    private static volatile IMCore imCore;

    public static void init(IMCore core) {
        imCore = core;
    }

    public static IMMessage createChatMessage(String to, ChatType chatType, String content) {
        // The id is a random UUID without dashes, which is 32 hex characters, and serves as the
        // client msgId for pending and stored messages. init and IMCore.login must come first for
        // the sender id.
        IMChatMessage chatMessage = IMChatMessage.newBuilder()
                .setMsgId(UUID.randomUUID().toString().replace("-", ""))
                .setFrom(imCore.getUserId())
                .setTo(to)
                .setToUid(to)
                .setCType(chatType)
                .setSendTime(System.currentTimeMillis())
                .setContent(content)
                .build();
        return IMMessage.newBuilder()
                .setDataType(IMMessage.DataType.IMChatMessage)
                .setChatMessage(chatMessage)
                .build();
    }
}
