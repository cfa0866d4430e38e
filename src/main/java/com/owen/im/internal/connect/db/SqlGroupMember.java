package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.owen.im.internal.connect.IMCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which keys are groups the user is a member of, and the group info key each group's messages are
 * also stored under. A key that is no such group is its own group info key. Lookups are cached
 * until release().
 */
public class SqlGroupMember extends DBSql {
    private final Map<String, String> groupInfoKeys = new ConcurrentHashMap<>();

    public SqlGroupMember(SQLiteDatabase db, IMCore imCore) {
        super(db, imCore);
    }

    public boolean isGroup(String key) {
        return !lookUp(key).isEmpty();
    }

    public String getGroupInfoKey(String key) {
        String groupInfoKey = lookUp(key);
        return groupInfoKey.isEmpty() ? key : groupInfoKey;
    }

    /** The key's group info key, or "" when the key is no group. */
    private String lookUp(String key) {
        return groupInfoKeys.computeIfAbsent(key, k -> {
            try (Cursor cursor = rawQuery("SELECT groupInfoKey FROM group_member WHERE groupId = ?", new String[]{k})) {
                return cursor.moveToFirst() ? cursor.getString(0) : "";
            }
        });
    }

    @Override
    public void release() {
        groupInfoKeys.clear();
    }
}
