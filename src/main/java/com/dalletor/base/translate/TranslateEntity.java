/*
 * Holds one translation setting as plain fields. Each field is marked @Expose, so the Gson from
 * GsonUtils, which skips unmarked fields, writes and reads all six.
 */
package com.dalletor.base.translate;

import com.google.gson.annotations.Expose;

/**
 * A translation setting: whether translation is on, the channel and the language, and the
 * setting's id on the server.
 */
public class TranslateEntity {
    /**
     * False when absent from the JSON, so translation starts off.
     */
    @Expose
    private boolean openTranslate;
    /**
     * Code and display name of the translation channel, kept as a pair.
     */
    @Expose
    private String translateChannelCode;
    @Expose
    private String translateChannelName;
    /**
     * Code and display name of the target language, kept as a pair.
     */
    @Expose
    private String translateLanguageCode;
    @Expose
    private String translateLanguageName;
    /**
     * The setting's id on the server; 0 when absent from the JSON.
     */
    @Expose
    private long translateId;

    public boolean isOpenTranslate() {
        return openTranslate;
    }

    public void setOpenTranslate(boolean openTranslate) {
        this.openTranslate = openTranslate;
    }

    public String getTranslateChannelCode() {
        return translateChannelCode;
    }

    public void setTranslateChannelCode(String translateChannelCode) {
        this.translateChannelCode = translateChannelCode;
    }

    public String getTranslateChannelName() {
        return translateChannelName;
    }

    public void setTranslateChannelName(String translateChannelName) {
        this.translateChannelName = translateChannelName;
    }

    public String getTranslateLanguageCode() {
        return translateLanguageCode;
    }

    public void setTranslateLanguageCode(String translateLanguageCode) {
        this.translateLanguageCode = translateLanguageCode;
    }

    public String getTranslateLanguageName() {
        return translateLanguageName;
    }

    public void setTranslateLanguageName(String translateLanguageName) {
        this.translateLanguageName = translateLanguageName;
    }

    public long getTranslateId() {
        return translateId;
    }

    public void setTranslateId(long translateId) {
        this.translateId = translateId;
    }
}
