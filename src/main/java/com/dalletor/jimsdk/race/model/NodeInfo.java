package com.dalletor.jimsdk.race.model;

/**
 * One node of an endpoint list: an IP or host, optionally with a port, and the group it races in.
 */
public class NodeInfo {
    private String ip;
    private int sort;

    public String getIp() {
        return ip;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public String toString() {
        return "NodeInfo{ip='" + ip + "', sort=" + sort + '}';
    }
}
