package com.dalletor.base.utils;

import com.dalletor.jimsdk.utils.HttpsManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP client for third-party services such as object storage. They don't take the
 * enterprise's client certificate, so the client gets HttpsManager's default SSL setup; init()
 * makes it again after the enterprise HTTPS setup changed.
 */
public class ThirdPartHttpsUtil {
    private static OkHttpClient client;

    public static synchronized void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpsManager.getInstance().applyDefaultSsl(builder);
        client = builder.build();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            init();
        }
        return client;
    }
}
