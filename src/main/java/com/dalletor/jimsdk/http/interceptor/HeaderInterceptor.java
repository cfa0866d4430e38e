/*
 * Copies a lazily built map of platform, app version and device id onto each outgoing request. The
 * map is built under the lock on first use and kept until reset() clears it.
 */
package com.dalletor.jimsdk.http.interceptor;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.owen.im.utils.DeviceInfoManage;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers that name the client to every request. They are made once; reset() makes them
 * again for the next request.
 */
public class HeaderInterceptor implements Interceptor {
    private Map<String, String> headers;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // header() replaces rather than adds, so a request that already sets one of these names
        // goes out with this value only.
        for (Map.Entry<String, String> header : headers().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }

    private synchronized Map<String, String> headers() {
        if (headers == null) {
            // A LinkedHashMap keeps insertion order, so the headers are applied in the order they
            // are put.
            headers = new LinkedHashMap<>();
            headers.put("platform", "android");
            headers.put("version", AppUtils.getAppVersionName());
            headers.put("deviceId", DeviceInfoManage.getDeviceId(Utils.getApp()));
        }
        return headers;
    }

    public synchronized void reset() {
        headers = null;
    }
}
