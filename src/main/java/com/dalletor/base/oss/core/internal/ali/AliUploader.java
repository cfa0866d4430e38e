/*
 * Puts one file into an OSS bucket. Each call builds a fresh OSS client from the model's end point
 * and temporary credentials, with the upload client's timeouts, then uploads the file from its
 * local path under the model's object name. It returns that name with objectUrl(model).
 */
package com.dalletor.base.oss.core.internal.ali;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.Utils;
import com.dalletor.base.oss.core.RealBaseUploader;
import com.dalletor.base.oss.core.UploadClient;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;

import java.io.IOException;

/**
 * Uploads to Aliyun OSS with the STS credentials, through the OSS Android SDK.
 */
public class AliUploader extends RealBaseUploader {

    public AliUploader(UploadClient client, UploadModel model) {
        super(client, model);
    }

    @Override
    public UploadResult putObject(UploadModel model) throws Exception {
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(client.getConnectTimeout());
        configuration.setSocketTimeout(client.getWriteTimeout());
        // The SDK's own retries are off, so retries come only from the interceptor that calls
        // putObject on I/O errors and attempts are not multiplied.
        configuration.setMaxErrorRetry(0);
        OSSClient oss = new OSSClient(Utils.getApp(), model.getEndPoint(),
                new OSSStsTokenCredentialProvider(model.getAccessKeyId(), model.getAccessKeySecret(), model.getSecurityToken()),
                configuration);
        PutObjectRequest request = new PutObjectRequest(model.getBucketName(), model.getObjectName(), model.getPath());
        request.setProgressCallback((putRequest, currentSize, totalSize) -> callback.onProgress(model.getTag(), currentSize, totalSize));
        try {
            oss.putObject(request);
        } catch (ClientException e) {
            // Wrapped as IOException so the calling step retries client-side failures; the SDK's
            // service errors are not caught here and end the upload without a retry.
            throw new IOException(e.getMessage(), e);
        }
        return new UploadResult(model.getObjectName(), objectUrl(model));
    }
}
