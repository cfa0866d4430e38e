package com.owen.im.internal.connect;

/**
 * Settings of the TCP client: the connect timeout, and the device id the client names itself with
 * (none: the device's own).
 */
public class InternalConfig {
    private final int timeout;
    private final String deviceId;

    private InternalConfig(Builder builder) {
        this.timeout = builder.timeout;
        this.deviceId = builder.deviceId;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public static class Builder {
        private int timeout = 60 * 1000;
        private String deviceId;

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public InternalConfig build() {
            return new InternalConfig(this);
        }
    }
}
