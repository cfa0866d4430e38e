/*
 * Static helpers that read one column of the cursor's current row by name. getColumnIndexOrThrow
 * throws IllegalArgumentException when the column is missing.
 */
package com.owen.im.internal.connect.db;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by name.
 */
public class DBCursor {
    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
