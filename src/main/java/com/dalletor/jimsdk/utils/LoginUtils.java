/*
 * Exposes one shared LoginManager through a singleton; its logout takes the same two steps
 * TokenExpireInterceptor takes on a 401.
 */
package com.dalletor.jimsdk.utils;

import android.content.Context;

import com.dalletor.jimsdk.http.HttpEngine;

public class LoginUtils {
    private static final LoginUtils INSTANCE = new LoginUtils();
    private final LoginManager loginManager = new LoginManager();

    public static LoginUtils getInstance() {
        return INSTANCE;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public static class LoginManager {
        /** Forgets the stored login and stops sending its token. */
        public void logout(Context context) {
            // Saving null is how the stored login is cleared.
            SpManager.getInstance().saveLoginModel(null);
            HttpEngine.removeToken();
        }
    }
}
