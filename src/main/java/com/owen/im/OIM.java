/*
 * Entry point of the IM library: a lazily created singleton that holds one IMCore and the managers
 * built on it. initWithConfig must run before the manager getters return anything. It fills
 * missing config with defaults, hands the user config to IMCore, starts the core, attaches a TCP
 * client and then builds each manager around that same core. Token, base URL, HTTP client and user
 * options are pushed into IMCore or HttpClient through the setters.
 */
package com.owen.im;

import android.content.Context;

import com.owen.im.internal.ConnectionManager;
import com.owen.im.internal.ConversationManager;
import com.owen.im.internal.GroupInfoManager;
import com.owen.im.internal.GroupMemberManager;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.RoleConfigManager;
import com.owen.im.internal.build.IMMessageFactory;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.InternalConfig;
import com.owen.im.internal.connect.UserConfig;
import com.owen.im.internal.connect.core.client.TcpImClientImpl;
import com.owen.im.internal.connect.http.request.HttpClient;

import okhttp3.OkHttpClient;

public class OIM {
    /**
     * Created with the instance and never reassigned, so every manager built in initWithConfig
     * shares this core.
     */
    public final IMCore imCore = new IMCore();

    /**
     * Null until initWithConfig runs; calling it again replaces every manager with new ones on the
     * same core.
     */
    public ConnectionManager connectionManager;
    public ConversationManager conversationManager;
    public GroupInfoManager groupInfoManager;
    public MessageManager messageManager;
    public RoleConfigManager roleConfigManager;
    public GroupMemberManager groupMemberManager;

    public static volatile OIM instance;

    public static OIM getInstance() {
        // Double-checked locking: the volatile field lets the second null check inside the lock
        // see an instance published by another thread, so only one OIM is created.
        if (instance == null) {
            synchronized (OIM.class) {
                if (instance == null) {
                    instance = new OIM();
                }
            }
        }
        return instance;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }


    public String getUserId() {
        return imCore.getUserId();
    }

    public GroupInfoManager getGroupInfoManager() {
        return groupInfoManager;
    }

    public GroupMemberManager getGroupMemberManager() {
        return groupMemberManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public RoleConfigManager getRoleConfigManager() {
        return roleConfigManager;
    }

    public String getSessionId() {
        return imCore.getSessionId();
    }

    /**
     * 使用默认配置进行IM初始化
     */
    public void init(Context context) {
        // A bare builder leaves both configs null, so initWithConfig fills in both defaults.
        OIMConfig config = new OIMConfig.Builder().build();
        initWithConfig(context, config);
    }

    public void initWithConfig(Context context, OIMConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        // 如果内部配置未设置，则使用默认值
        if (config.getInternalConfig() == null) {
            // Default internal config with a timeout of 60 * 1000 = 60000; a config that already
            // carries an internal config keeps its own.
            config.setInternalConfig(new InternalConfig.Builder()
                    .setTimeout(60 * 1000)
                    .build());
        }
        // 如果用户配置未设置，则使用默认值
        if (config.getUserConfig() == null) {
            config.setUserConfig(new UserConfig.Builder().build());
        }

        // 配置到初始化流程
        imCore.setUserConfig(OIMConfig.extractUserConfig(config));
        // The user config is set before init, so the core starts with it.
        imCore.init(context);

        // The client reads the internal config, which is non-null at this point.
        TcpImClientImpl tcpImClient = new TcpImClientImpl(config.getInternalConfig(), imCore);
        imCore.setImClient(tcpImClient);

        // 初始化各个管理器
        conversationManager = new ConversationManager(imCore);
        // Order matters: conversationManager is built before connectionManager takes it, and
        // groupMemberManager before messageManager.
        connectionManager = new ConnectionManager(imCore, conversationManager);
        groupMemberManager = new GroupMemberManager(imCore);
        messageManager = new MessageManager(imCore, groupMemberManager);
        groupInfoManager = new GroupInfoManager(imCore);
        roleConfigManager = new RoleConfigManager(imCore);

        // 初始化消息工厂
        IMMessageFactory.init(imCore);
    }

    /**
     * 设置 token
     */
    public void setToken(String token) {
        imCore.setToken(token);
    }

    /**
     * 设置服务端 baseUrl
     */
    public void setBaseUrl(String baseUrl) {
        // HttpClient holds this statically, not per OIM instance.
        HttpClient.setBaseUrl(baseUrl);
    }

    /**
     * 设置自定义 OkHttpClient
     */
    public void setHttpClient(OkHttpClient httpClient) {
        HttpClient.setOkHttpClient(httpClient);
    }

    /**
     * 设置用户可配置的项
     */
    public void setUserConfig(UserConfig config) {
        // A null config is replaced with defaults, so the option getters below always run on a
        // non-null object.
        if (config == null) {
            config = new UserConfig.Builder().build();
        }
        imCore.setUserConfig(config);

        // Besides storing the config, its log and reconnect options are set on the core one by
        // one.
        imCore.setLogOption(config.getLogOption());
        imCore.setReconnectOption(config.getReconnectOption());
    }

    /**
     * OIM 配置类
     */
    public static class OIMConfig {
        public InternalConfig internalConfig;
        public UserConfig userConfig;

        /**
         * Copies the builder's fields; with a bare Builder both stay null.
         */
        public OIMConfig(Builder builder) {
            this.internalConfig = builder.internalConfig;
            this.userConfig = builder.userConfig;
        }

        /**
         * 构建器模式
         */
        public static class Builder {
            /**
             * Builder has no setters, so these public fields are the only way to give values
             * before build().
             */
            public InternalConfig internalConfig;
            public UserConfig userConfig;

            public OIMConfig build() {
                return new OIMConfig(this);
            }
        }

        /**
         * Static accessor used by initWithConfig; returns the same value as getUserConfig.
         */
        public static UserConfig extractUserConfig(OIMConfig config) {
            return config.userConfig;
        }

        public InternalConfig getInternalConfig() {
            return internalConfig;
        }

        public void setInternalConfig(InternalConfig internalConfig) {
            this.internalConfig = internalConfig;
        }

        public UserConfig getUserConfig() {
            return userConfig;
        }

        public void setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
        }
    }
}
