package com.dalletor.base.oss.core.internal.minio;

import com.dalletor.base.oss.core.UploadClient;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;
import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.model.ConfigInfo;

import io.minio.MinioClient;

/**
 * Uploads to the server's own MinIO storage (config type "0"), without credentials, to the end
 * point, bucket and region of the stored system config.
 */
public class MinioUploader extends MinioS3Uploader {

    public MinioUploader(UploadClient client, UploadModel model) {
        super(client, model);
    }

    /** Takes the storage from the stored config; no credentials are needed. */
    @Override
    public void onPrepare() {
        ConfigInfo config = SpManager.getInstance().getBootInfo().getConfigInfo();
        model.setEndPoint(config.getOss_config_end_point())
                .setBucketName(config.getOss_config_bucket_name())
                .setRegion(config.getOss_config_region_id());
    }

    @Override
    public UploadResult putObject(UploadModel model) throws Exception {
        return put(MinioClient.builder().endpoint(model.getEndPoint()), model);
    }
}
