/*
 * An immutable pair of app-facing options, built through a Builder that only supplies defaults:
 * traffic logging off and a 3000 ms reconnect delay. IMCore applies them through setUserConfig.
 */
package com.owen.im.internal.connect;

/**
 * Settings the app may change: logging of the raw traffic, and how long to wait before
 * reconnecting.
 */
public class UserConfig {
    private final LogOption logOption;
    private final ReconnectOption reconnectOption;

    private UserConfig(Builder builder) {
        this.logOption = builder.logOption;
        this.reconnectOption = builder.reconnectOption;
    }

    public LogOption getLogOption() {
        return logOption;
    }

    public ReconnectOption getReconnectOption() {
        return reconnectOption;
    }

    public static class Builder {
        private LogOption logOption = new LogOption(false);
        private ReconnectOption reconnectOption = new ReconnectOption(3000);

        public UserConfig build() {
            return new UserConfig(this);
        }
    }

    public static class LogOption {
        /**
         * Passed to SDKLogger as its traffic logging flag.
         */
        public final boolean logTraffic;

        public LogOption(boolean logTraffic) {
            this.logTraffic = logTraffic;
        }
    }

    public static class ReconnectOption {
        /**
         * The wait before a scheduled reconnect, in milliseconds; 0 is used instead when a
         * reconnect is immediate.
         */
        public final long delayMillis;

        public ReconnectOption(long delayMillis) {
            this.delayMillis = delayMillis;
        }
    }
}
