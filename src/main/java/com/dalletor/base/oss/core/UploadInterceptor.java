package com.dalletor.base.oss.core;

/**
 * A step of an upload: it may change the model, then hands it down the chain; the last step
 * uploads.
 */
public interface UploadInterceptor {
    UploadResult intercept(Chain chain) throws Exception;

    interface Chain {
        UploadModel model();

        UploadResult proceed(UploadModel model) throws Exception;
    }
}
