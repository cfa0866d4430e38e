package com.dalletor.jimsdk.http.core;

import com.google.gson.annotations.Expose;

/**
 * The server's JSON envelope: a code (200 is success), a message, the data and the server's time.
 */
public class HttpData<T> {
    @Expose
    private int code;
    @Expose
    private String msg;
    @Expose
    private T data;
    @Expose
    private long serverTime;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public long getServerTime() {
        return serverTime;
    }
}
