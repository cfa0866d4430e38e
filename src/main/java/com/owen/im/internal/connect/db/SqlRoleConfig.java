/*
 * Caches role configuration rows from the role_config table in a bounded in-memory map, and reads
 * and rewrites them through the DBSql base. A single lookup checks the cache first and fills it
 * when the database has the row. A bulk replacement clears the cache, rewrites the table inside a
 * transaction, then refills the cache from the new list. Cursor rows become entities through
 * readEntity and entities become insert arguments through toRowValues, so both must keep the same
 * four columns.
 */
package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.RoleConfigEntity;
import com.owen.im.logger.SDKLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SqlRoleConfig extends DBSql {
    /**
     * Holds at most 100 entries, since LruCache counts each entry as one by default, so a 150-item
     * replaceAll list keeps only the last 100 put and evicts the least recently used.
     */
    public final LruCache<Integer, RoleConfigEntity> entityCache =
            new LruCache<>(100);

    /**
     * Guards every read and write of entityCache, and because it is reentrant getRoleInfo can hold
     * it while getCached locks it again.
     */
    public final Lock cacheLock = new ReentrantLock();

    public SqlRoleConfig(SQLiteDatabase db, IMCore client) {
        super(db, client);
    }


    /**
     * 获取所有角色配置
     */
    public List<RoleConfigEntity> queryAll() {
        // Stays empty if the query throws, because it is reassigned only after readAllEntities
        // returns, so callers get an empty list rather than a partial one.
        List<RoleConfigEntity> entities = new ArrayList<>();
        try {
            String sql = "SELECT * FROM role_config";
            try (Cursor cursor = rawQuery(sql, null)) {
                if (cursor == null) {
                    return entities;
                }
                entities = readAllEntities(cursor);
            }
        } catch (Exception e) {
            SDKLogger.e("getAllRoleConfig error, e= " + e);
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * 获取角色信息
     */
    public RoleConfigEntity getRoleInfo(int roleId) {
        RoleConfigEntity entity;
        cacheLock.lock();
        try {
            entity = getCached(roleId);
        } finally {
            cacheLock.unlock();
        }
        if (entity != null) {
            return entity;
        }

        RoleConfigEntity result = null;
        try {
            String[] whereArgs = new String[]{String.valueOf(roleId)};
            String selection = "roleId = ?";
            try (Cursor cursor = query("role_config", selection, whereArgs, null)) {
                if (cursor == null) {
                    return null;
                }
                // Only the first matching row is read if several share the roleId.
                if (cursor.moveToFirst()) {
                    result = readEntity(cursor);
                }
            }
        } catch (Exception e) {
            SDKLogger.e("getRoleInfo error, e= " + e);
            e.printStackTrace();
        }

        // Only found rows are cached, so a roleId with no row queries the database again on every
        // call.
        if (result != null) {
            putCached(roleId, result);
        }

        return result;
    }

    /**
     * 完全替换角色配置数据（清空表并插入新数据）
     * @param configs 新的角色配置
     */
    public void replaceAll(List<RoleConfigEntity> configs) {

        // 1. 清除缓存
        clearCache();

        // Steps 2 and 4 run in one transaction, so a failed insert keeps the old rows.
        runInTransaction(database, () -> {
            // 2. 清空表中所有数据
            database.execSQL("DELETE FROM 'role_config'");
            // 4. 插入新数据
            return insertAll(configs);
        });

        // 3. 将新数据放入缓存
        for (RoleConfigEntity config : configs) {
            // The cache is filled once the rows are stored, so getRoleInfo serves these
            // entries from memory. A later duplicate roleId in the list overwrites an earlier one.
            putCached(config.getRoleId(), config);
        }
    }

    /**
     * 内部方法：批量插入数据（不处理缓存）
     */
    private Void insertAll(List<RoleConfigEntity> configs) throws Exception {
        // Arguments bind by position, so this column list must stay in the order toRowValues
        // builds: enName, roleId, roleName, showRoleName.
        String sql = "INSERT OR REPLACE INTO role_config (enName, roleId, roleName, showRoleName) " +
                "VALUES (?, ?, ?, ?)";
        
        for (RoleConfigEntity config : configs) {
            Object[] args = toRowValues(config);
            execSql(sql, args);
        }
        // Returns null only so the method can serve as the Void result of the lambda in
        // replaceAll.
        return null;
    }

    /**
     * 从缓存获取
     */
    public final RoleConfigEntity getCached(Integer roleId) {
        // A null key returns null without locking, since LruCache rejects null keys.
        if (roleId == null) return null;
        cacheLock.lock();
        try {
            return entityCache.get(roleId);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * 放入缓存
     */
    public final void putCached(Integer roleId, RoleConfigEntity entity) {
        // A null key or value is ignored, as LruCache.put rejects either.
        if (roleId == null || entity == null) return;
        cacheLock.lock();
        try {
            entityCache.put(roleId, entity);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        cacheLock.lock();
        try {
            entityCache.evictAll();
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * 从 Cursor 读取实体
     */
    public final RoleConfigEntity readEntity(Cursor cursor) {
        // A null or closed cursor yields null, and readAllEntities adds that null to its list as
        // is.
        if (cursor == null || cursor.isClosed()) return null;

        RoleConfigEntity entity = new RoleConfigEntity();
        entity.setEnName(DBCursor.getString(cursor, "enName"));
        entity.setRoleId(DBCursor.getInt(cursor, "roleId"));
        entity.setRoleName(DBCursor.getString(cursor, "roleName"));
        // Any stored value other than 1, such as 0 or 2, reads as false.
        entity.setShowRoleName(DBCursor.getInt(cursor, "showRoleName") == 1);
        return entity;
    }

    /**
     * 读取所有实体
     */
    public final List<RoleConfigEntity> readAllEntities(Cursor cursor) {
        List<RoleConfigEntity> entities = new ArrayList<>();
        if (cursor == null) return entities;

        // On an empty cursor moveToFirst leaves it after the last row, so the loop adds nothing
        // and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            entities.add(readEntity(cursor));
            cursor.moveToNext();
        }

        return entities;
    }

    /**
     * 将实体转换为数据库参数数组
     */
    public final Object[] toRowValues(RoleConfigEntity entity) {
        return new Object[]{
                entity.getEnName(),
                entity.getRoleId(),
                entity.getRoleName(),
                entity.getShowRoleName()
        };
    }
}
