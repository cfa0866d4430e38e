package com.dalletor.base.oss;

import com.dalletor.base.oss.core.UploadResult;

/**
 * Hears the uploads of UploadManager, on the main thread, by their tags.
 */
public interface UploadListener {
    void onStart(String tag);

    void onProgress(String tag, long progress, long total);

    void onSuccess(String tag, UploadResult result);

    void onFailure(String tag, Exception error);
}
