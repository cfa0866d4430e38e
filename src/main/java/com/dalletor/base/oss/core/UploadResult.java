package com.dalletor.base.oss.core;

/**
 * Where an uploaded file now is: its object name and the URL to fetch it.
 */
public class UploadResult {
    private final String objectName;
    private final String url;

    public UploadResult(String objectName, String url) {
        this.objectName = objectName;
        this.url = url;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getUrl() {
        return url;
    }
}
