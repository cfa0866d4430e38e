/*
 * Starts file uploads through one shared UploadClient and fans the results out to registered
 * listeners on the main thread. The constructor reads the storage settings once from the boot info
 * in SpManager and builds the client with a FileEncryptInterceptor. For config type "0", upload()
 * enqueues a model right away. For any other type it first asks StsTokenApi for temporary
 * credentials and copies them, with the stored bucket, end point and region, into the model. Every
 * client event passes through the shared callback, which reposts it to mainHandler, so callers
 * learn results only from their UploadListener and never from a return value.
 */
package com.dalletor.base.oss;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.dalletor.base.http.api.StsTokenApi;
import com.dalletor.base.oss.core.UploadClient;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;
import com.dalletor.base.oss.core.internal.UploadCallback;
import com.dalletor.base.oss.interceptor.FileEncryptInterceptor;
import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.http.HttpListener;
import com.dalletor.jimsdk.http.SimpleHttpCallback;
import com.dalletor.jimsdk.http.core.HttpData;
import com.dalletor.jimsdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件上传管理类
 */
public class UploadManager {

    /**
     * Filled once by the constructor; for config type "4", region stays null. These values are
     * copied into each model only on the credential path of upload().
     */
    public String bucketName;
    public String endPoint;
    public String region;
    public String configType;
    /**
     * Set only when config type is "4" and a custom put domain is configured; objectUrl uses it as
     * the URL base when customDomainEnabled is also true.
     */
    public String customDomainGet;

    public boolean customDomainEnabled;

    // 上次分发进度回调的时间，用于限制回调频率
    public long lastProgressTime;

    /**
     * The one callback handed to every enqueued upload. Events can arrive on executor threads, so
     * each method only reposts the work to the main looper, where the notify helpers walk
     * listeners.
     */
    public UploadCallback callback = new UploadCallback() {

        private void notifyFailureListeners(String tag, Exception error) {
            for (UploadListener listener : listeners) {
                listener.onFailure(tag, error);
            }
        }

        private void notifyProgress(String tag, long progress, long total) {
            for (UploadListener listener : listeners) {
                listener.onProgress(tag, progress, total);
            }
        }

        private void notifyStart(String tag) {
            for (UploadListener listener : listeners) {
                listener.onStart(tag);
            }
        }

        private void notifySuccess(String tag, UploadResult uploadResult) {
            for (UploadListener listener : listeners) {
                listener.onSuccess(tag, uploadResult);
            }
        }

        @Override
        public void onFailure(String tag, Exception error) {
            postRunnable(() -> notifyFailureListeners(tag, error));

        }

        @Override
        public void onSuccess(String tag, UploadResult uploadResult) {
            postRunnable(() -> notifySuccess(tag, uploadResult));
        }

        @Override
        public void onProgress(String tag, long progress, long total) {
            // Progress is dropped unless more than 50 ms have passed since the last event sent.
            // For example, if the last one went at 1000, an event at 1040 is dropped, and one at
            // 1051 is posted and becomes the new mark. The mark is shared by all tags, so
            // concurrent uploads throttle each other, and a last event close behind the previous
            // one is not delivered.
            if (System.currentTimeMillis() - lastProgressTime > 50) {
                lastProgressTime = System.currentTimeMillis();
                postRunnable(() -> notifyProgress(tag, progress, total));
            }
        }

        @Override
        public void onStart(String tag) {
            postRunnable(() -> notifyStart(tag));
        }
    };

    public UploadClient client;
    public List<UploadListener> listeners = new ArrayList<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is initialised on the first call, so the constructor, and with it the boot
     * info lookup, runs then and only once, under the JVM's class-initialisation lock.
     */
    public static UploadManager getInstance() {
        return UploadManager.InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public static final UploadManager INSTANCE = new UploadManager();
    }

    /**
     * No duplicate check: a listener added twice gets every event twice, and removeListener takes
     * out one copy per call.
     */
    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    private void deliverFailure(String tag, Exception error) {
        for (UploadListener listener : listeners) {
            listener.onFailure(tag, error);
        }
    }

    public final void postFailure(String tag, Exception error) {
        postRunnable(() -> deliverFailure(tag, error));
    }

    public final void postRunnable(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The tag names the upload in every listener event and keys its Exchange, and type picks the
     * OssPathFactory prefix. An empty source or tag gives an asynchronous onFailure rather than an
     * exception.
     */
    public void upload(String source, int type, String tag) {
        if (TextUtils.isEmpty(source)) {
            postFailure(tag, new IllegalArgumentException("The path is null or empty"));
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            postFailure(tag, new IllegalArgumentException("The tag is null or empty"));
            return;
        }
        String name;
        // Type "0" sets no credentials, bucket or end point on the model, and the object name is
        // the createPath result alone.
        if (this.configType.equals("0")) {
            name = OssPathFactory.createPath(this.configType, type);
            UploadModel.Builder builder = new UploadModel.Builder()
                    .setPath(source)
                    .setTag(tag)
                    .setConfigType(this.configType)
                    .setObjectName(name);
            builder.putExtra("type", type);
            UploadModel model = builder.build();
            client.newUploader(model).enqueue(callback);
        } else {
            // Every other type fetches fresh STS credentials on each call, so nothing is enqueued
            // until that request returns.
            StsTokenApi stsTokenApi = new StsTokenApi();
            HttpEngine.requestPost(ApplicationLifecycle.getInstance(), stsTokenApi, new SimpleHttpCallback<HttpData<StsTokenApi.STSTokenResult>>(new HttpListener<>()) {
                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                    postFailure(tag, new IllegalArgumentException("sts  onFail 接口獲取失敗" + e.getMessage()));
                }
                @Override
                public void onSucceed(HttpData<StsTokenApi.STSTokenResult> stsTokenResultHttpData) {
                    super.onSucceed(stsTokenResultHttpData);
                    if (stsTokenResultHttpData.getData() == null) {
                        postFailure(tag, new IllegalArgumentException("sts token is null"));
                        return;
                    }
                    // 處理數據
                    StsTokenApi.STSTokenResult result = stsTokenResultHttpData.getData();
                    String timeBased = OssPathFactory.createPath(configType, type);
                    File file = new File(source);
                    // The object name is the prefix plus the encoded time and file name: at 12345
                    // ms, "a.jpg" gives prefix + encode("12345a.jpg"). Repeated uploads of one
                    // name therefore differ unless they fall in the same millisecond.
                    String encodedName = StringUtils.encode(System.currentTimeMillis() + file.getName());
                    String nameWithExtension = timeBased + encodedName;
                    UploadModel.Builder builder = new UploadModel.Builder()
                            .setPath(source)
                            .setTag(tag)
                            .setObjectName(nameWithExtension);
                    builder.putExtra("type", type);
                    UploadModel model = builder.build();
                    StsTokenApi.STSTokenResult.CredentialsBean credentials = result.getCredentials();
                    // Set after build(). accessKeyId, the secret, the token, bucket and end point
                    // are the fields that hasMissingConfig checks.
                    model.setAccessKeyId(credentials.getAccessKeyId())
                            .setBucketName(bucketName)
                            .setEndPoint(endPoint)
                            .setRegion(region)
                            .setAccessKeySecret(credentials.getAccessKeySecret())
                            .setSecurityToken(credentials.getSecurityToken())
                            .setExpiration(credentials.getExpiration())
                            .setConfigType(configType)
                            .setCustomDomainEnabled(customDomainEnabled)
                            .setCustomDomainGet(customDomainGet);
                    client.newUploader(model).enqueue(callback);
                }
            });
        }
    }


    private UploadManager() {
        this.configType = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_config_type();
        // For "4", a non-empty custom put domain replaces the end point and turns the custom
        // domain on; otherwise the plain end point is used with it off.
        if (this.configType.equals("4")) {
            this.bucketName = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_obs_bucket_name();
            String endPoint = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_obs_custom_domain_put();
            if (TextUtils.isEmpty(endPoint)) {
                this.endPoint = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_obs_end_point();
                this.customDomainEnabled = false;
            } else {
                this.endPoint = endPoint;
                this.customDomainGet = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_obs_custom_domain_get();
                this.customDomainEnabled = true;
            }
        } else {
            this.endPoint = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_config_end_point();
            this.bucketName = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_config_bucket_name();
            this.region = SpManager.getInstance().getBootInfo().getConfigInfo().getOss_config_region_id();
        }

        // 15_000 replaces the builder's 10_000 defaults. FileEncryptInterceptor runs in runChain
        // before the upload interceptor appended last.
        client = new UploadClient.Builder()
                .setWriteTimeout(15_000)
                .setConnectTimeout(15_000)
                .setRetryCount(2)
                .addInterceptor(new FileEncryptInterceptor())
                .build();
    }
}
