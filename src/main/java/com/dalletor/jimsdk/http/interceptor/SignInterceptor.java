package com.dalletor.jimsdk.http.interceptor;

import com.owen.im.utils.DeviceUtil;
import com.owen.im.utils.MD5Util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each request: "sign" is the MD5 of the "timestamp" header, the URL path and the app's
 * secret key, so the server can tell the app's requests.
 */
public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = MD5Util.md5(timestamp + request.url().encodedPath() + DeviceUtil.getSecretKey());
        return chain.proceed(request.newBuilder()
                .header("timestamp", timestamp)
                .header("sign", sign)
                .build());
    }
}
