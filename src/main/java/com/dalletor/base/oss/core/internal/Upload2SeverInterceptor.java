package com.dalletor.base.oss.core.internal;

import com.dalletor.base.oss.core.RealBaseUploader;
import com.dalletor.base.oss.core.UploadClient;
import com.dalletor.base.oss.core.UploadInterceptor;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;

import java.io.IOException;

/**
 * The last step: the uploader registered under the model's tag puts the file into the storage,
 * tried again on I/O errors up to the client's retry count, and reports start and success.
 */
public class Upload2SeverInterceptor implements UploadInterceptor {
    private final UploadClient client;

    public Upload2SeverInterceptor(UploadClient client) {
        this.client = client;
    }

    @Override
    public UploadResult intercept(Chain chain) throws Exception {
        UploadModel model = chain.model();
        Exchange exchange = client.getExchangeFinder().get(model.getTag());
        if (exchange == null) {
            throw new IllegalStateException("no upload under tag " + model.getTag());
        }
        RealBaseUploader uploader = exchange.uploader;
        try {
            uploader.callback.onStart(model.getTag());
            uploader.onPrepare();
            for (int attempt = 0; ; attempt++) {
                try {
                    UploadResult result = uploader.putObject(model);
                    uploader.callback.onSuccess(model.getTag(), result);
                    return result;
                } catch (IOException e) {
                    if (attempt >= client.getRetryCount()) {
                        throw e;
                    }
                }
            }
        } finally {
            client.getExchangeFinder().remove(model.getTag());
        }
    }
}
