package com.dalletor.jimsdk.http.core;

import com.hjq.http.config.IRequestServer;

/**
 * The server every API path is resolved against.
 */
public class RequestServer implements IRequestServer {
    private final String baseUrl;

    public RequestServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getHost() {
        return baseUrl;
    }
}
