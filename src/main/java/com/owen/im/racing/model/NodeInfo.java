package com.owen.im.racing.model;

/**
 * A server node: its IP or host, with the port when it has one, and the group it races in (lower
 * first).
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
