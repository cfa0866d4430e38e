/*
 * Reads one group_info row by group id into a GroupEntity holding the id and name. It returns null
 * when the id has no row.
 */
package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.GroupEntity;

/**
 * DAO for the groups the user knows.
 */
public class SqlGroup extends DBSql {

    public SqlGroup(SQLiteDatabase db, IMCore imCore) {
        super(db, imCore);
    }

    public GroupEntity getGroup(String groupId) {
        try (Cursor cursor = rawQuery("SELECT * FROM group_info WHERE groupId = ?", new String[]{groupId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GroupEntity group = new GroupEntity();
            // groupId is copied from the argument; only groupName is read from the row.
            group.setGroupId(groupId);
            group.setGroupName(DBCursor.getString(cursor, "groupName"));
            return group;
        }
    }
}
