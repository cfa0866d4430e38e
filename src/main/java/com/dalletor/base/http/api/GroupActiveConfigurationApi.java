package com.dalletor.base.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The server's settings for group activity.
 */
public class GroupActiveConfigurationApi implements IRequestApi {
    @Override
    public String getApi() {
        return "api/group/activeConfiguration";
    }

    /** Whether inactive group members are flagged, and after how many days. */
    public static class Result {
        private boolean open;
        private int days;
    }
}
