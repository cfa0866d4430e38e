package com.dalletor.base.translate;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * The translation settings of one chat, by user id.
 */
public class TranslateChatEntity {
    @Expose
    private Map<String, TranslateEntity> translateMap;

    public Map<String, TranslateEntity> getTranslateMap() {
        return translateMap;
    }

    public void setTranslateMap(Map<String, TranslateEntity> translateMap) {
        this.translateMap = translateMap;
    }
}
