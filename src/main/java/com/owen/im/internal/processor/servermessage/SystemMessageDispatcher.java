/*
 * Routes each incoming server message, together with the IMCore, to the one handler object
 * registered for its type. The handlers are created once in the constructor and only read
 * afterwards, so each message of a type goes to the same instance. A type with no entry is dropped
 * without any call or error.
 */
package com.owen.im.internal.processor.servermessage;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.processor.servermessage.impl.BlackFriendMessageHandler;
import com.owen.im.internal.processor.servermessage.impl.ChatMessageErrorHandler;
import com.owen.im.internal.processor.servermessage.impl.MemberGroupForbidMessageHandler;
import com.owen.im.internal.processor.servermessage.impl.MemberNoGroupMessageHandler;
import com.owen.im.internal.processor.servermessage.impl.NullFriendMessageHandler;
import com.owen.im.internal.processor.servermessage.impl.NullGroupMessageHandler;
import com.owen.im.internal.processor.servermessage.impl.UserAccountCloseMessageHandler;
import com.owen.im.proto.message.IMServerMessage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Routes a server message to the handler of its type; read receipts are acks and handled on
 * reading, other types have no handler.
 */
public class SystemMessageDispatcher {
    /**
     * An EnumMap keyed by message type holds one reusable handler per type; a second put for the
     * same type would replace the first.
     */
    private final Map<IMServerMessage.ServerMsgType, SystemMessageService> handlers =
            new EnumMap<>(IMServerMessage.ServerMsgType.class);

    public SystemMessageDispatcher() {
        handlers.put(IMServerMessage.ServerMsgType.BlackFriend, new BlackFriendMessageHandler());
        handlers.put(IMServerMessage.ServerMsgType.NullFriend, new NullFriendMessageHandler());
        handlers.put(IMServerMessage.ServerMsgType.MemberNoGroup, new MemberNoGroupMessageHandler());
        handlers.put(IMServerMessage.ServerMsgType.MemberGroupForbid, new MemberGroupForbidMessageHandler());
        handlers.put(IMServerMessage.ServerMsgType.NullGroup, new NullGroupMessageHandler());
        handlers.put(IMServerMessage.ServerMsgType.ChatMessageError, new ChatMessageErrorHandler());
        handlers.put(IMServerMessage.ServerMsgType.UserAccountClose, new UserAccountCloseMessageHandler());
    }

    public void dispatch(IMServerMessage message, IMCore imCore) {
        // The map returns null for an unregistered type, and also for a null type, so such a
        // message is ignored instead of failing.
        SystemMessageService handler = handlers.get(message.getSMsgType());
        if (handler != null) {
            handler.handle(message, imCore);
        }
    }
}
