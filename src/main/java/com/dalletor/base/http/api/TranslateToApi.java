/*
 * Describes one translation request: each setter fills one field (content, channel code, language
 * code or user id) and returns the same object, so a caller chains them before sending.
 */
package com.dalletor.base.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Translates a text through a channel into a language (answered as HttpData<String>).
 */
public class TranslateToApi implements IRequestApi {
    private String content;
    private String translateChannelCode;
    private String translateLanguageCode;
    /**
     * No field is checked; any setter never called leaves its field null.
     */
    private String uId;

    @Override
    public String getApi() {
        return "api/translate/to";
    }

    public TranslateToApi setContent(String content) {
        this.content = content;
        return this;
    }

    public TranslateToApi setTranslateChannelCode(String translateChannelCode) {
        this.translateChannelCode = translateChannelCode;
        return this;
    }

    public TranslateToApi setTranslateLanguageCode(String translateLanguageCode) {
        this.translateLanguageCode = translateLanguageCode;
        return this;
    }

    public TranslateToApi setUId(String uId) {
        this.uId = uId;
        return this;
    }
}
