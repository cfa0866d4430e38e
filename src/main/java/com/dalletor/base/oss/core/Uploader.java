package com.dalletor.base.oss.core;

import com.dalletor.base.oss.core.internal.UploadCallback;

/**
 * One upload, run on the client's dispatcher.
 */
public interface Uploader {
    void enqueue(UploadCallback callback);

    Uploader clone();
}
