/*
 * Puts one file into S3-compatible storage through the MinIO client. putObject starts a builder
 * with the model's end point and temporary credentials and hands it to put. put adds the region
 * and an HTTP client with the upload client's timeouts, then streams the file with progress
 * reports and returns the object name with objectUrl(model).
 */
package com.dalletor.base.oss.core.internal.minio;

import com.dalletor.base.oss.core.RealBaseUploader;
import com.dalletor.base.oss.core.UploadClient;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;
import com.dalletor.base.oss.core.internal.ProgressInputStream;
import com.dalletor.base.utils.ThirdPartHttpsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.credentials.StaticProvider;

/**
 * Uploads to S3-compatible storage (MinIO) with the STS credentials, through the MinIO Java SDK.
 */
public class MinioS3Uploader extends RealBaseUploader {

    public MinioS3Uploader(UploadClient client, UploadModel model) {
        super(client, model);
    }

    @Override
    public UploadResult putObject(UploadModel model) throws Exception {
        MinioClient.Builder builder = MinioClient.builder()
                .endpoint(model.getEndPoint())
                .credentialsProvider(new StaticProvider(model.getAccessKeyId(), model.getAccessKeySecret(), model.getSecurityToken()));
        // put is package-visible and takes a builder, so code in this package can start from
        // another builder and reuse the rest of the upload.
        return put(builder, model);
    }

    /** Puts the file with a client built from the builder, with the upload client's timeouts. */
    UploadResult put(MinioClient.Builder builder, UploadModel model) throws Exception {
        // An empty region is not set, so the builder keeps whatever region it already had.
        if (!isEmptyString(model.getRegion())) {
            builder.region(model.getRegion());
        }
        MinioClient minio = builder.httpClient(ThirdPartHttpsUtil.getClient().newBuilder()
                .connectTimeout(client.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(client.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .build()).build();
        File file = new File(model.getPath());
        // file.length() gives both the progress total and the known object size, and partSize -1
        // lets the client choose parts from that size; the stream closes when the put ends, even
        // on failure.
        try (InputStream in = new ProgressInputStream(new FileInputStream(file), file.length(), callback, model.getTag())) {
            minio.putObject(PutObjectArgs.builder()
                    .bucket(model.getBucketName())
                    .object(model.getObjectName())
                    .stream(in, file.length(), -1)
                    .build());
        }
        return new UploadResult(model.getObjectName(), objectUrl(model));
    }
}
