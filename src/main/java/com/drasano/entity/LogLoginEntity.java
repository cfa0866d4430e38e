/*
 * Plain holder for login details (account, token and device id), with no timestamp since it does
 * not extend LogBaseEntity.
 */
package com.drasano.entity;

/**
 * LogLoginEntity:用户登录对象
 */
public class LogLoginEntity {

    public String account;

    public String token;

    public String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
