/*
 * A plain holder for the group_info values SqlGroup reads: the group's id and name, with getters
 * and setters.
 */
package com.owen.im.internal.connect.db.model;

public class GroupEntity {
    private String groupId;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
