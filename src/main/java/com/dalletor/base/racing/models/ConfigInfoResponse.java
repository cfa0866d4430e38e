/*
 * Pairs one speed-test result with the ConfigInfo obtained for it; Keep stops code shrinking from
 * removing or renaming the class, so its field names stay as written.
 */
package com.dalletor.base.racing.models;

import androidx.annotation.Keep;

import com.dalletor.jimsdk.model.ConfigInfo;

@Keep
public class ConfigInfoResponse {
    /**
     * 测速结果
     */
    private BootErrorInfo bootErrorInfo;

    /**
     * 配置信息
     */
    private ConfigInfo configInfo;

    public BootErrorInfo getBootErrorInfo() {
        return bootErrorInfo;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setBootErrorInfo(BootErrorInfo bootErrorInfo) {
        this.bootErrorInfo = bootErrorInfo;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
    }
}
