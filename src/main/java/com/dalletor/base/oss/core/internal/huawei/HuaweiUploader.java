/*
 * Puts one file into an OBS bucket. Each call builds a fresh OBS client from the model's end point
 * and temporary credentials, with the upload client's timeouts, uploads the local file under the
 * model's object name, and closes the client. It returns the name with objectUrl(model).
 */
package com.dalletor.base.oss.core.internal.huawei;

import com.dalletor.base.oss.core.RealBaseUploader;
import com.dalletor.base.oss.core.UploadClient;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.model.PutObjectRequest;

import java.io.File;

/**
 * Uploads to Huawei OBS with the STS credentials, through the OBS Java SDK.
 */
public class HuaweiUploader extends RealBaseUploader {

    public HuaweiUploader(UploadClient client, UploadModel model) {
        super(client, model);
    }

    @Override
    public UploadResult putObject(UploadModel model) throws Exception {
        ObsConfiguration configuration = new ObsConfiguration();
        configuration.setEndPoint(model.getEndPoint());
        // HTTPS only when the end point's scheme is exactly https; any other scheme, or none,
        // allows plain HTTP.
        configuration.setHttpsOnly("https".equals(extractScheme(model.getEndPoint())));
        configuration.setPathStyle(true);
        configuration.setConnectionTimeout(client.getConnectTimeout());
        configuration.setSocketTimeout(client.getWriteTimeout());
        configuration.setMaxErrorRetry(0);
        // try-with-resources closes the client even when putObject throws.
        try (ObsClient obs = new ObsClient(model.getAccessKeyId(), model.getAccessKeySecret(), model.getSecurityToken(), configuration)) {
            PutObjectRequest request = new PutObjectRequest(model.getBucketName(), model.getObjectName(), new File(model.getPath()));
            request.setProgressListener(status -> callback.onProgress(model.getTag(), status.getTransferredBytes(), status.getTotalBytes()));
            obs.putObject(request);
        }
        return new UploadResult(model.getObjectName(), objectUrl(model));
    }
}
