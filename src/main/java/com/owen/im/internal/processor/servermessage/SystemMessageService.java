package com.owen.im.internal.processor.servermessage;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.proto.message.IMServerMessage;

/**
 * Handles one kind of server message.
 */
public interface SystemMessageService {
    void handle(IMServerMessage message, IMCore client);
}
