package com.dalletor.jimsdk.http.interceptor;

import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.utils.SpManager;
import com.drasano.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The server answers 401 when the token has expired: the stored login and the token header are
 * then dropped, so the app asks for a new login.
 */
public class TokenExpireInterceptor implements Interceptor {
    private static final int TOKEN_EXPIRED = 401;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == TOKEN_EXPIRED) {
            Logger.warn("token expired, " + chain.request().url());
            SpManager.getInstance().saveLoginModel(null);
            HttpEngine.removeToken();
        }
        return response;
    }
}
