package com.hjq.http.config;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Stand-in for EasyHttp (not served by Maven Central): turns a response into the listener's type,
 * and any failure into the exception the listener gets.
 */
public interface IRequestHandler {
    Object requestSuccess(IRequestApi api, Response response, Type type) throws Exception;

    Exception requestFail(IRequestApi api, Exception e);
}
