package com.dalletor.jimsdk.http.interceptor;

import com.drasano.Logger;
import com.drasano.entity.LogHttpEntity;
import com.hjq.gson.factory.GsonFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts each answered request into the app log as a LogHttpEntity: method, URL, headers, status and
 * the start of the body.
 */
public class ResponseInterceptor implements Interceptor {
    private static final long BODY_LOG_LIMIT = 2048;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        LogHttpEntity entity = new LogHttpEntity();
        entity.setThreadName(Thread.currentThread().getName());
        entity.setHttpMethod(request.method());
        entity.setRequestUrl(request.url().toString());
        entity.setRequestHeaders(request.headers().toString());
        entity.setResponseCode(String.valueOf(response.code()));
        entity.setResponseBody(response.peekBody(BODY_LOG_LIMIT).string());
        Logger.log("http", GsonFactory.getSingletonGson().toJson(entity));
        return response;
    }

    /** Keeps nothing per server, so a server change has nothing to drop here. */
    public void release() {
    }
}
