package com.dalletor.jimsdk.http.exception;

import com.dalletor.jimsdk.http.core.HttpData;

/**
 * The server answered, but with an error code; the answer is kept.
 */
public class ResultException extends Exception {
    private final HttpData<?> httpData;

    public ResultException(String message, HttpData<?> httpData) {
        super(message);
        this.httpData = httpData;
    }

    public HttpData<?> getHttpData() {
        return httpData;
    }
}
