package com.owen.im.internal.connect.db.transaction;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

/**
 * Runs work in a database transaction: it commits when the work returns and rolls back when it
 * throws. A checked exception comes out wrapped in an unchecked one. Transactions nest.
 */
public class DBTransaction {

    public <T> void runInTransaction(SQLiteDatabase db, Callable<T> callable) {
        callInTransaction(db, callable);
    }

    public <T> T callInTransaction(SQLiteDatabase db, Callable<T> callable) {
        db.beginTransaction();
        try {
            T result = callable.call();
            db.setTransactionSuccessful();
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }
}
