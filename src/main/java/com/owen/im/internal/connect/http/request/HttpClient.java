package com.owen.im.internal.connect.http.request;

import okhttp3.OkHttpClient;

/**
 * The HTTP server and client the IM SDK shares with the app's HTTP engine, for its HTTP calls.
 */
public class HttpClient {
    private static volatile String baseUrl;
    private static volatile OkHttpClient okHttpClient;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }
}
