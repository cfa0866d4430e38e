/*
 * Carries one chat's translation settings to api/translate/config: a channel, language and on/off
 * value for the chat side, a matching set prefixed self for the user's own side, plus chat id,
 * user id, a translate id and a config type. Each setter stores one field and returns the object
 * so calls chain, and none checks its value.
 */
package com.dalletor.base.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Stores a chat's translation settings, the chat's and the user's own, on the server.
 */
public class UploadTranslateConfigApi implements IRequestApi {
    private String channelCode;
    private String channelName;
    /**
     * A long, so it stays 0 when setTranslateId is never called, while the String fields stay
     * null.
     */
    private long translateId;
    private String languageName;
    private String languageCode;
    /**
     * Stored as an int, not a boolean; this class fixes no range, so any int passes through.
     */
    private int openTranslate;
    private String chatId;
    /**
     * The self fields mirror the four chat-side fields above, one for one, for the user's own
     * settings.
     */
    private String selfChannelCode;
    private String selfChannelName;
    private String selfLanguageName;
    private String selfLanguageCode;
    private int selfOpenTranslate;
    /**
     * Like openTranslate, an int left at 0 when unset; its meaning is whatever the caller passes.
     */
    private int configType;
    private String uId;

    @Override
    public String getApi() {
        return "api/translate/config";
    }

    public UploadTranslateConfigApi setChannelCode(String channelCode) {
        this.channelCode = channelCode;
        return this;
    }

    public UploadTranslateConfigApi setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public UploadTranslateConfigApi setTranslateId(long translateId) {
        this.translateId = translateId;
        return this;
    }

    public UploadTranslateConfigApi setLanguageName(String languageName) {
        this.languageName = languageName;
        return this;
    }

    public UploadTranslateConfigApi setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public UploadTranslateConfigApi setOpenTranslate(int openTranslate) {
        this.openTranslate = openTranslate;
        return this;
    }

    public UploadTranslateConfigApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public UploadTranslateConfigApi setSelfChannelCode(String selfChannelCode) {
        this.selfChannelCode = selfChannelCode;
        return this;
    }

    public UploadTranslateConfigApi setSelfChannelName(String selfChannelName) {
        this.selfChannelName = selfChannelName;
        return this;
    }

    public UploadTranslateConfigApi setSelfLanguageName(String selfLanguageName) {
        this.selfLanguageName = selfLanguageName;
        return this;
    }

    public UploadTranslateConfigApi setSelfLanguageCode(String selfLanguageCode) {
        this.selfLanguageCode = selfLanguageCode;
        return this;
    }

    public UploadTranslateConfigApi setSelfOpenTranslate(int selfOpenTranslate) {
        this.selfOpenTranslate = selfOpenTranslate;
        return this;
    }

    public UploadTranslateConfigApi setConfigType(int configType) {
        this.configType = configType;
        return this;
    }

    public UploadTranslateConfigApi setUId(String uId) {
        this.uId = uId;
        return this;
    }
}
