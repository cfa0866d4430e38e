package com.dalletor.jimsdk.model;

import com.dalletor.jimsdk.race.model.NodeInfo;

import java.util.List;

/**
 * What a boot found: the enterprise's OssInfo, the system config, and the TCP address to connect
 * to with the TCP nodes it was chosen from.
 */
public class BootInfo {
    private OssInfo ossInfo;
    private ConfigInfo configInfo;
    private String tcpAddress;
    private List<NodeInfo> tcpList;

    public OssInfo getOssInfo() {
        return ossInfo;
    }

    public void setOssInfo(OssInfo ossInfo) {
        this.ossInfo = ossInfo;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public String getTcpAddress() {
        return tcpAddress;
    }

    public void setTcpAddress(String tcpAddress) {
        this.tcpAddress = tcpAddress;
    }

    public List<NodeInfo> getTcpList() {
        return tcpList;
    }

    public void setTcpList(List<NodeInfo> tcpList) {
        this.tcpList = tcpList;
    }

    @Override
    public String toString() {
        return "BootInfo{ossInfo=" + ossInfo + ", configInfo=" + configInfo + ", tcpAddress='" + tcpAddress
                + "', tcpList=" + tcpList + '}';
    }
}
