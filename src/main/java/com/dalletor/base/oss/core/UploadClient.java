/*
 * Holds the upload settings and the objects every uploader of one client shares: dispatcher,
 * interceptor list and ExchangeFinder. It is built through Builder, whose defaults are 10_000 for
 * both timeouts, two retries and empty lists. newUploader hands each model to
 * RealBaseUploader.createUploader.
 */
package com.dalletor.base.oss.core;

import com.dalletor.base.oss.core.internal.ExchangeFinder;
import com.dalletor.base.oss.core.internal.UploadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadClient {

    /**
     * 上传分发器
     */
    public UploadDispatcher dispatcher;

    /**
     * 拦截器
     */
    public List<UploadInterceptor> interceptors;

    /**
     * 监听器
     */
    public List<UploadCallback> callbacks;

    /**
     * 连接超时
     */
    public int connectTimeout;

    /**
     * 重连 次数
     */
    public int retryCount;

    /**
     * 写入超时
     */
    public int writeTimeout;

    /**
     * 交换器查找
     */
    public ExchangeFinder exchangeFinder;

    /**
     * Uses every Builder default, including a new dispatcher.
     */
    public UploadClient() {
        this(new Builder());
    }

    /**
     * The builder's dispatcher and lists are taken by reference, so interceptors added to the
     * builder after build() also reach this client, and two clients built from one builder share a
     * dispatcher. The ExchangeFinder is always new for each client.
     */
    public UploadClient(Builder builder) {
        this.dispatcher = Builder.getDispatcher(builder);
        this.connectTimeout = Builder.getConnectTimeout(builder);
        this.writeTimeout = Builder.getWriteTimeout(builder);
        this.retryCount = Builder.getRetryCount(builder);
        this.interceptors = Builder.getInterceptors(builder);
        this.callbacks = Builder.getCallbacks(builder);
        this.exchangeFinder = new ExchangeFinder();
    }


    public int getConnectTimeout() {
        return connectTimeout;
    }

    public UploadDispatcher getDispatcher() {
        return dispatcher;
    }

    public ExchangeFinder getExchangeFinder() {
        return exchangeFinder;
    }

    public List<UploadInterceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Besides creating the uploader, this registers it under the model's tag in this client's
     * ExchangeFinder.
     */
    public Uploader newUploader(UploadModel model) {
        return RealBaseUploader.createUploader(this, model);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public static class Builder {

        public UploadDispatcher dispatcher;

        public int connectTimeout;

        public int writeTimeout;

        public int retryCount;

        public List<UploadInterceptor> interceptors;

        public List<UploadCallback> callbacks;

        public Builder() {
            // Each Builder makes its own dispatcher, so clients from separate builders dispatch
            // uploads separately.
            this.dispatcher = new UploadDispatcher();
            this.connectTimeout = 10_000;
            this.writeTimeout = 10_000;
            this.retryCount = 2;
            this.interceptors = new ArrayList<>();
            // A CopyOnWriteArrayList, so it can be iterated while other threads add to it.
            this.callbacks = new CopyOnWriteArrayList<>();
        }

        public static UploadDispatcher getDispatcher(Builder builder) {
            return builder.dispatcher;
        }

        public static int getConnectTimeout(Builder builder) {
            return builder.connectTimeout;
        }

        public static int getWriteTimeout(Builder builder) {
            return builder.writeTimeout;
        }

        public static int getRetryCount(Builder builder) {
            return builder.retryCount;
        }

        /**
         * Returns the raw list, the same object the builder keeps.
         */
        public static List getInterceptors(Builder builder) {
            return builder.interceptors;
        }

        public static List getCallbacks(Builder builder) {
            return builder.callbacks;
        }

        /**
         * Interceptors run in the order added, all before the upload interceptor that runChain
         * appends at the end.
         */
        public UploadClient.Builder addInterceptor(UploadInterceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public UploadClient build() {
            return new UploadClient(this);
        }

        public UploadClient.Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public UploadClient.Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public UploadClient.Builder setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }
    }
}
