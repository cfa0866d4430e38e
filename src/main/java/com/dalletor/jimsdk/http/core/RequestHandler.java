package com.dalletor.jimsdk.http.core;

import android.app.Application;

import com.dalletor.jimsdk.http.exception.ResultException;
import com.google.gson.JsonParseException;
import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the server's JSON envelope into the listener's type. An envelope whose code is not 200
 * becomes a ResultException carrying it; a body that is no envelope fails with the HTTP status.
 */
public class RequestHandler implements IRequestHandler {
    private static final int SUCCESS = 200;

    /** Parsing needs nothing of the application. */
    public RequestHandler(Application application) {
    }

    @Override
    public Object requestSuccess(IRequestApi api, Response response, Type type) throws Exception {
        String body;
        try (ResponseBody responseBody = response.body()) {
            body = responseBody == null ? "" : responseBody.string();
        }
        Object result;
        try {
            result = GsonFactory.getSingletonGson().fromJson(body, type);
        } catch (JsonParseException e) {
            throw new IOException("HTTP " + response.code() + " from " + api.getApi() + ": " + e.getMessage(), e);
        }
        if (result instanceof HttpData) {
            HttpData<?> data = (HttpData<?>) result;
            if (data.getCode() != SUCCESS) {
                throw new ResultException(data.getMsg(), data);
            }
        } else if (!response.isSuccessful() || result == null) {
            throw new IOException("HTTP " + response.code() + " from " + api.getApi());
        }
        return result;
    }

    @Override
    public Exception requestFail(IRequestApi api, Exception e) {
        return e;
    }
}
