/*
 * Carries the header data for a log file. The constructor fills device model and SDK level from
 * android.os.Build, while creation time, app version, uuid and session key stay null until their
 * setters are called.
 */
package com.drasano.entity;

import android.os.Build;

public class LogFileHeaderEntity {

    public String deviceModel; // 设备型号
    public String createTime; // 创建日志文件日期
    public String sdkVersion; // SDK Version(Build.VERSION.SDK_INT)
    public String appVersion; // 客户端版本号
    public String uuid;
    public String sessionKey;

    public LogFileHeaderEntity() {

        // Manufacturer M and model N give "M-N".
        deviceModel = Build.MANUFACTURER + "-" + Build.MODEL;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
