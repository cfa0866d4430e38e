package com.dalletor.jimsdk.api;

import com.hjq.http.config.IRequestApi;

/**
 * Sends one written app log, its header line and recent lines, under its log name (answered as
 * HttpData<String>).
 */
public class LogUploadApi implements IRequestApi {
    private String logName;
    private String content;

    @Override
    public String getApi() {
        return "api/log/upload";
    }

    public LogUploadApi setLogName(String logName) {
        this.logName = logName;
        return this;
    }

    public LogUploadApi setContent(String content) {
        this.content = content;
        return this;
    }
}
