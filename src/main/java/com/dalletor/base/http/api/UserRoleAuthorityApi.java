package com.dalletor.base.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * What the user's role allows.
 */
public class UserRoleAuthorityApi implements IRequestApi {
    private String userUid;

    @Override
    public String getApi() {
        return "api/user/roleAuthority";
    }

    public UserRoleAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /** The role, and whether it may upload files in chats and see the team. */
    public static class UserRoleAuthorityBean {
        private int roleId;
        private boolean uploadFile;
        private boolean showTeam;
    }
}
