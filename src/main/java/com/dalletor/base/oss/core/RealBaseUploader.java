/*
 * Base for the storage-specific uploaders and the place where a queued upload actually runs.
 * createUploader picks a subclass from the model's config type and registers it in the client's
 * ExchangeFinder. enqueue wraps the callback in an AsyncCall and hands it to the client's
 * dispatcher. On an executor thread, AsyncCall calls runChain, which passes the model through the
 * client's interceptors and then Upload2SeverInterceptor, turning any thrown exception into one
 * onFailure. Subclasses supply putObject, and objectUrl builds the stored object's URL.
 */
package com.dalletor.base.oss.core;

import android.text.TextUtils;

import com.dalletor.base.oss.core.internal.Exchange;
import com.dalletor.base.oss.core.internal.NamedRunnable;
import com.dalletor.base.oss.core.internal.RealUploadInterceptorChain;
import com.dalletor.base.oss.core.internal.Upload2SeverInterceptor;
import com.dalletor.base.oss.core.internal.UploadCallback;
import com.dalletor.base.oss.core.internal.ali.AliUploader;
import com.dalletor.base.oss.core.internal.huawei.HuaweiUploader;
import com.dalletor.base.oss.core.internal.minio.MinioS3Uploader;
import com.dalletor.base.oss.core.internal.minio.MinioUploader;
import com.dalletor.base.oss.core.internal.qcloud.QCloudUploader;
import com.dalletor.jimsdk.utils.StringUtils;
import com.drasano.Logger;

import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class RealBaseUploader implements Uploader {

    public final UploadClient client;

    public final UploadModel model;

    public UploadCallback callback;

    public RealBaseUploader(UploadClient client, UploadModel model) {
        this.client = client;
        this.model = model;
    }

    /**
     * Types "1" to "4" get their own subclass, and every other value, "0" included, falls to
     * MinioUploader. A null config type makes the string switch throw NullPointerException.
     */
    public static RealBaseUploader createUploader(UploadClient client, UploadModel model) {
        RealBaseUploader uploader;
        switch (model.getConfigType()) {
            case "1":
                uploader = new AliUploader(client, model);
                break;
            case "2":
                uploader = new MinioS3Uploader(client, model);
                break;
            case "3":
                uploader = new QCloudUploader(client, model);
                break;
            case "4":
                uploader = new HuaweiUploader(client, model);
                break;
            default:
                uploader = new MinioUploader(client, model);
                break;
        }

        // Registration happens here, before enqueue, so the Exchange exists under the tag even if
        // the uploader is never enqueued.
        client.getExchangeFinder().put(model.getTag(), new Exchange(uploader, model));
        return uploader;
    }

    /**
     * Runs before the upload: storages that take STS credentials need them and the bucket and end
     * point.
     */
    public void onPrepare() {
        if (hasMissingConfig()) {
            throw new IllegalArgumentException("storage config or credentials missing for " + model.getTag());
        }
    }

    public String getTag() {
        return model.getTag();
    }

    @Override
    public void enqueue(UploadCallback callback) {
        this.callback = callback;
        this.client.getDispatcher().enqueue(new AsyncCall(callback));
    }

    @Override
    public Uploader clone() {
        return null;
    }

    public final class AsyncCall extends NamedRunnable {

        public final UploadCallback callback;

        public AsyncCall(UploadCallback callback) {
            super("Uploader %s ", RealBaseUploader.this.getTag());

            this.callback = callback;
        }

        @Override
        public void execute() throws Exception {
            runChain();
        }

        public void enqueue(ExecutorService executorService) {
            // 提交成功后由 run() 结束时通知分发器
            boolean submitted = false;
            try {
                executorService.execute(this);
                submitted = true;
            } catch (RejectedExecutionException e) {
                // A rejected submit becomes an InterruptedIOException with the rejection as cause,
                // reported on the submitting thread.
                InterruptedIOException ioException = new InterruptedIOException("executor rejected");
                ioException.initCause(e);
                this.callback.onFailure(model.getTag(), ioException);
            } finally {
                if (!submitted) {
                    client.getDispatcher().finished(this);
                }
            }
        }

        @Override
        public void run() {
            // Executor threads are reused, so the thread's name is set for this run and restored
            // in finally.
            String oldName = Thread.currentThread().getName();
            Thread.currentThread().setName(this.name);

            try {
                execute();
            } catch (Exception e) {
                Logger.errorTag("RealBaseUploader", "AsyncCall execute error, tag= " + model.getTag() + ", error= " + e);
                this.callback.onFailure(model.getTag(), e);
            } finally {
                Thread.currentThread().setName(oldName);

                client.getDispatcher().finished(this);
            }
        }
    }

    public void runChain() throws Exception {
        // A fresh list for each run: the client's interceptors in the order added, then
        // Upload2SeverInterceptor last, with the chain starting at index 0.
        List<UploadInterceptor> interceptors = new ArrayList<>();
        interceptors.addAll(client.getInterceptors());

        interceptors.add(new Upload2SeverInterceptor(this.client));

        RealUploadInterceptorChain chain = new RealUploadInterceptorChain(interceptors, 0, this.model);
        chain.proceed(this.model);
    }

    /**
     * Null when the string does not parse as a URI, and also when it parses but has no scheme.
     */
    public String extractScheme(String urlString) {
        try {
            return new URI(urlString).getScheme();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the string fails to parse or has no host part, as with a relative path.
     */
    public String extractHost(String urlString) {
        try {
            return new URI(urlString).getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isEmptyString(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * True when any of the five values is null or empty; region and expiration are not checked.
     * Models from UploadManager's type "0" path carry none of them, so for those it returns true.
     */
    public boolean hasMissingConfig() {
        return isEmptyString(this.model.getAccessKeyId())
                || isEmptyString(this.model.getAccessKeySecret())
                || isEmptyString(this.model.getSecurityToken())
                || isEmptyString(this.model.getBucketName())
                || isEmptyString(this.model.getEndPoint());
    }

    /**
     * Puts the model's file into the storage at its object name and says where it is now. Each kind
     * of storage has its uploader; progress goes to the callback.
     */
    public UploadResult putObject(UploadModel model) throws Exception {
        throw new UnsupportedOperationException("no storage for config type " + model.getConfigType());
    }

    /**
     * The URL of the object: under the custom domain when there is one, else endPoint/bucket/object,
     * with the object name encoded as the storages' SDKs send it.
     */
    public String objectUrl(UploadModel model) {
        // Needs both the flag and a non-empty get domain; with the flag on and no get domain, the
        // end point form is used.
        if (model.isCustomDomainEnabled() && !isEmptyString(model.getCustomDomainGet())) {
            return model.getCustomDomainGet() + "/" + encodedObjectName(model);
        }
        return model.getEndPoint() + "/" + model.getBucketName() + "/" + encodedObjectName(model);
    }

    /** The object name as a URL path: each character but letters, digits, "-_.*~" and "/" percent-encoded. */
    public String encodedObjectName(UploadModel model) {
        // After encoding, "+" becomes "%20", and "%7E" and "%2F" are turned back into "~" and "/",
        // so slashes in the name still separate path segments.
        return StringUtils.encode(model.getObjectName()).replace("+", "%20").replace("%7E", "~").replace("%2F", "/");
    }
}
