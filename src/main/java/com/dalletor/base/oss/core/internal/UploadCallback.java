package com.dalletor.base.oss.core.internal;

import com.dalletor.base.oss.core.UploadResult;

/**
 * Events of one upload, by its tag, on the thread that raised them.
 */
public interface UploadCallback {
    void onStart(String tag);

    void onProgress(String tag, long progress, long total);

    void onSuccess(String tag, UploadResult result);

    void onFailure(String tag, Exception error);
}
