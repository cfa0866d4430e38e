/*
 * Applies numbered SQL scripts from the app's assets/sql folder to a database and remembers, per
 * user, the highest version applied. runUpgrades reads the stored index with getUpgradeIndex,
 * loads and splits the scripts with loadUpgradeSqls, executes the newer ones and records the
 * result with saveUpgradeIndex. The SQLiteOpenHelper version stays 1, so its own create and
 * upgrade hooks are empty.
 */
package com.owen.im.internal.connect.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.owen.im.logger.SDKLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 操作数据库的接口类
 */
public class DBHelper extends SQLiteOpenHelper {


    public DBHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads "<uid>_db_upgrade_index" from the "im_db_version" preferences, for example
     * "42_db_upgrade_index" for uid "42"; with no entry or a null context it gives 0, so every
     * script with a version above 0 counts as new.
     */
    public long getUpgradeIndex(Context context, String uid) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences("im_db_version", Context.MODE_PRIVATE);
        return sp.getLong(uid + "_" + "db_upgrade_index", 0);
    }

    /**
     * Each file under assets/sql is named by its version, for example "3.sql" gives version 3.
     * Lines are joined with line breaks, then split on ';'.
     */
    public final List<UpgradeSql> loadUpgradeSqls(Context context) {

        List<UpgradeSql> upgradeSqls = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        String[] sqlAssets = null;
        if(assetManager != null){
            try {
                sqlAssets = assetManager.list("sql");
                if (sqlAssets == null || sqlAssets.length == 0) {
                    SDKLogger.e("Failed to read SQL");
                }
                for (String sqlfile: sqlAssets) {

                    StringBuilder stringBuilder = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("sql/" + sqlfile)))) {
                        String sqlLine;
                        while ((sqlLine = reader.readLine()) != null) {
                            stringBuilder.append(sqlLine).append('\n');
                        }
                    }
                    // Each file name must be a number once ".sql" is removed, or parseLong throws
                    // NumberFormatException.
                    String version = sqlfile.replaceAll(".sql", "");
                    List<String> sqlList = new ArrayList<>();
                    if (stringBuilder.toString().contains(";")) {
                        // A blank piece, such as the line break after the last ';' or the middle
                        // of "a;;b", is kept and skipped later by runUpgrades.
                        sqlList = Arrays.asList(stringBuilder.toString().split(";"));
                    } else {
                        // A script with no ';' becomes a single statement.
                        sqlList.add(stringBuilder.toString());
                    }
                    upgradeSqls.add(new UpgradeSql(Long.parseLong(version), sqlList));
                }
            } catch (IOException e) {
                SDKLogger.e("getExecSQL error, e= " + e);
            }
        }

        return upgradeSqls;
    }


    /**
     * Runs, in version order, only the versions above the stored index, then stores the highest
     * version applied. If nothing ran, the old index is stored again.
     */
    public void runUpgrades(Context context, SQLiteDatabase db, String user) {
        long upgradeIndex = getUpgradeIndex(context, user);
        List<UpgradeSql> upgradeSqls = loadUpgradeSqls(context);
        // The assets list by name, which puts "10.sql" before "2.sql".
        upgradeSqls.sort((a, b) -> Long.compare(a.version, b.version));
        long newUpgradeIndex = upgradeIndex;
        for (int i = 0; i < upgradeSqls.size(); ++i) {
            // Example: stored index 2 and files 1, 2, 3 and 10 run 3 and then 10, and 10 is saved.
            if (upgradeSqls.get(i).version > upgradeIndex) {

                List<String> sqls = upgradeSqls.get(i).sql;
                if (sqls != null && !sqls.isEmpty()) {
                    for (String sql : sqls) {
                        // Blank pieces left by the ';' split are skipped; execSQL receives one
                        // statement per piece.
                        if (!TextUtils.isEmpty(sql.trim())) {
                            db.execSQL(sql);
                        }
                    }

                    if (upgradeSqls.get(i).version > newUpgradeIndex) {
                        newUpgradeIndex = upgradeSqls.get(i).version;
                    }
                }
            }
        }
        saveUpgradeIndex(context, user, newUpgradeIndex);
    }

    public void saveUpgradeIndex(Context context, String uid, long index) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("im_db_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(uid + "_" + "db_upgrade_index", index);
        // commit writes synchronously, so the new index is stored before runUpgrades returns; with
        // a null context nothing is saved and the same scripts run again on the next open.
        editor.commit();
    }

    /**
     * One script: the version parsed from its file name and its statements split on ';'.
     */
    public static class UpgradeSql {
        public long version;
        public List<String> sql;

        public UpgradeSql(long version, List<String> sql) {
            this.version = version;
            this.sql = sql;
        }
    }

}
