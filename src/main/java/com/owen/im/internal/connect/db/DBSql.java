package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.transaction.DBTransaction;

/**
 * Base of the table helpers: the open database and the statements they run on it.
 */
public class DBSql extends DBTransaction {
    public final SQLiteDatabase database;
    public final IMCore imCore;

    public DBSql(SQLiteDatabase database, IMCore imCore) {
        this.database = database;
        this.imCore = imCore;
    }

    public Cursor rawQuery(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    public Cursor query(String table, String selection, String[] selectionArgs, String orderBy) {
        return database.query(table, null, selection, selectionArgs, null, null, orderBy);
    }

    public void execSql(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    /** Runs an UPDATE or DELETE with bound values and returns how many rows it changed. */
    public int update(String sql, Object... args) {
        try (SQLiteStatement statement = database.compileStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    statement.bindNull(i + 1);
                } else if (arg instanceof Boolean) {
                    statement.bindLong(i + 1, (Boolean) arg ? 1 : 0);
                } else if (arg instanceof Number) {
                    statement.bindLong(i + 1, ((Number) arg).longValue());
                } else {
                    statement.bindString(i + 1, arg.toString());
                }
            }
            return statement.executeUpdateDelete();
        }
    }

    /** Drops what the helper keeps in memory; the database closes after. */
    public void release() {
    }
}
