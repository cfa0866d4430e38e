/*
 * Turns a relative file path into a full URL by prefixing SpManager's base URL. This happens only
 * once setConfigInfo has stored a non-null ConfigInfo; before that, paths pass through unchanged.
 */
package com.dalletor.jimsdk.utils;

import com.dalletor.jimsdk.model.ConfigInfo;

public class NetFilePathConvertor {
    public static volatile NetFilePathConvertor instance;
    public ConfigInfo configInfo;

    public static NetFilePathConvertor getInstance() {
        if (instance == null) {
            synchronized (NetFilePathConvertor.class) {
                if (instance == null) {
                    instance = new NetFilePathConvertor();
                }
            }
        }
        return instance;
    }

    public String resolvePath(String originUrl) {
        if (configInfo == null) {
            return originUrl;
        }
        // Joins the strings directly, adding no separator: base "X/" and "a.png" give "X/a.png".
        return SpManager.getInstance().getBaseUrl() + originUrl;
    }

    public void setConfigInfo(ConfigInfo info) {
        this.configInfo = info;
    }
}
