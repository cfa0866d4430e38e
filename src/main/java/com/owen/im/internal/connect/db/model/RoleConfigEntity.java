/*
 * A plain holder for a member role's settings: roleId, roleName, enName and the showRoleName flag,
 * each with a getter and setter. The boolean getter is named getShowRoleName, not isShowRoleName.
 */
package com.owen.im.internal.connect.db.model;

/**
 * A member role: its id, names, and whether its name shows beside the member.
 */
public class RoleConfigEntity {
    private String enName;
    private int roleId;
    private String roleName;
    private boolean showRoleName;

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public boolean getShowRoleName() {
        return showRoleName;
    }

    public void setShowRoleName(boolean showRoleName) {
        this.showRoleName = showRoleName;
    }
}
