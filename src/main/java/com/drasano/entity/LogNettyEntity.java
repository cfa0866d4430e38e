/*
 * Log record for a connection event that adds the remote address and an integer status to the
 * shared fields; connectionStatus stays 0 until set.
 */
package com.drasano.entity;

/**
 * LogNettyEntity:netty对象
 */
public class LogNettyEntity extends LogBaseEntity {

    /**
     * 连接地址
     */
    public String remoteAddress;
    /**
     * 连接状态
     */
    public int connectionStatus;

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
