package com.dalletor.jimsdk.http.model;

/**
 * The logged-in user and the token the server gave.
 */
public class LoginModel {
    private String token;
    private String userUID;
    private String userName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserUID() {
        return userUID;
    }

    public String getUserName() {
        return userName;
    }
}
