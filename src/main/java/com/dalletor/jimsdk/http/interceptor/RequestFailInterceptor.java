package com.dalletor.jimsdk.http.interceptor;

import com.drasano.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs a request that got no answer, then lets the failure go on to the caller.
 */
public class RequestFailInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            Logger.warn("request failed, " + request.method() + " " + request.url() + ", e= " + e);
            throw e;
        }
    }
}
