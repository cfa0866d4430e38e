/*
 * Holds the SDK's shared parts and is passed to the managers and the client, so they share state
 * through it. init must run before login, because login opens the database with the context and
 * the DBManager made in init. The client and the message manager are attached later by their
 * setters, and until then their getters return null.
 */
package com.owen.im.internal.connect;

import android.content.Context;

import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.internal.connect.db.DBManager;
import com.owen.im.internal.listener.ConversationNotifier;
import com.owen.im.internal.listener.MsgNotifier;
import com.owen.im.logger.SDKLogger;

import java.util.UUID;

/**
 * The IM SDK's shared state: settings, token, the TCP client, the user's database, the message
 * manager and the notifiers. Settings and token may be set before init.
 */
public class IMCore {
    private final MsgNotifier msgNotifier = new MsgNotifier();
    private final ConversationNotifier conversationNotifier = new ConversationNotifier();
    private volatile String token;
    private volatile String userId;
    private volatile String sessionId;
    /**
     * The default comes from an empty UserConfig builder: 3000 ms before a reconnect.
     */
    private UserConfig.ReconnectOption reconnectOption = new UserConfig.Builder().build().getReconnectOption();
    private Context context;
    private ImClient imClient;
    private DBManager dbManager;
    private MessageManager messageManager;

    public void init(Context context) {
        // The application context is kept instead of the caller's, so an Activity is not held.
        this.context = context.getApplicationContext();
        this.dbManager = new DBManager(this);
    }

    /** Opens the user's database and starts a new session for the user. */
    public void login(String userId) {
        this.userId = userId;
        // Each login gets a new random session id, even for the same user.
        this.sessionId = UUID.randomUUID().toString();
        dbManager.openDatabase(context, userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserConfig(UserConfig userConfig) {
        // Applies both options. The log flag is static in SDKLogger, so it holds beyond this core.
        setLogOption(userConfig.getLogOption());
        setReconnectOption(userConfig.getReconnectOption());
    }

    public void setLogOption(UserConfig.LogOption logOption) {
        SDKLogger.setLogTraffic(logOption.logTraffic);
    }

    public UserConfig.ReconnectOption getReconnectOption() {
        return reconnectOption;
    }

    public void setReconnectOption(UserConfig.ReconnectOption reconnectOption) {
        // The TCP client reads this on each reconnect, so a change applies to the next retry.
        this.reconnectOption = reconnectOption;
    }

    public ImClient getImClient() {
        return imClient;
    }

    public void setImClient(ImClient imClient) {
        this.imClient = imClient;
    }

    public DBManager getDbManager() {
        return dbManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public void setMessageManager(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    public MsgNotifier getMsgNotifier() {
        return msgNotifier;
    }

    public ConversationNotifier getConversationNotifier() {
        return conversationNotifier;
    }
}
