package com.dalletor.base.http.api;

/**
 * The app update check; its answer is the newest version the server offers.
 */
public class AppUpdateApi {

    public static class UpdateResult {
        private String versionNumber;
        private boolean forceUpdate;

        public String getVersionNumber() {
            return versionNumber;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }
    }
}
