package com.dalletor.jimsdk.api;

import com.hjq.http.config.IRequestApi;

/**
 * Trades the stored token for a new one (answered as HttpData<String>).
 */
public class RefreshTokenApi implements IRequestApi {
    private String token;
    private String userUID;

    @Override
    public String getApi() {
        return "api/auth/refreshToken";
    }

    public RefreshTokenApi setToken(String token) {
        this.token = token;
        return this;
    }

    public RefreshTokenApi setUserUID(String userUID) {
        this.userUID = userUID;
        return this;
    }
}
