/*
 * Provides two process-wide SQLiteOpenHelper singletons, one for a file database and one for an
 * unnamed in-memory database, both with the same schema. A new database is created and then run
 * through the same upgrade steps from version 1. It therefore reaches the same tables as one
 * upgraded from an older version.
 */
package com.samsung.android.coreapps.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.coreapps.common.util.FLog;

/**
 * DB helper class managing SQLite.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Values for getInstance's dbType; any other value makes it return null.
     */
    public static final int FILE_DB = 0;
    public static final int MEMORY_DB = 1;

    public static final String DB_USER = "fm.db";
    public static final String DB_TABLE_USER = "user";

    public static final String DB_COLUMN_MSISDN = "msisdn";
    public static final String DB_COLUMN_MASKINGDUID = "maskingduid";
    public static final String DB_COLUMN_UPDATETIME = "update_time";

    /**
     * Passed to the base helper; raising it makes existing databases run onUpgrade.
     */
    private static final int DB_VERSION = 3;

    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish fully built instances.
     */
    private static volatile DBHelper mInstanceFile = null;
    private static volatile DBHelper mInstanceMemory = null;

    private DBHelper(Context ctx, String dbName) {
        super(ctx, dbName, null, DB_VERSION);
    }

    /**
     * create and get the instance of DBHelper.

     * @param ctx Context
     * @return DBHelper instance
     */
    public static DBHelper getInstance(Context ctx, int dbType) {
        DBHelper rtnDBHelper = null;

        // The context is used only on the first call per type; later calls return the cached
        // helper whatever context they pass.
        if (dbType == FILE_DB) {
            if (mInstanceFile == null) {
              synchronized (DBHelper.class) {
                  if (mInstanceFile == null) {
                      mInstanceFile = new DBHelper(ctx, DB_USER);
                  }
              }
            }
            rtnDBHelper = mInstanceFile;

        } else if (dbType == MEMORY_DB) {
            if (mInstanceMemory == null) {
                synchronized (DBHelper.class) {
                    if (mInstanceMemory == null) {
                        // A null name makes SQLiteOpenHelper open an in-memory database.
                        mInstanceMemory = new DBHelper(ctx, null);
                    }
                }
            }
            rtnDBHelper = mInstanceMemory;

        }

        return rtnDBHelper;
    }

    /**
     * callback on creating database.

     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createUserTable(db);
        // Starting at step 1 gives a new database the message_profile table and a re-created user
        // table.
        upgradeDatabase(1, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FLog.d("onUpgrade. oldVersion: " + oldVersion + ", newVersion: " + newVersion, TAG);
        upgradeDatabase(oldVersion, db);
    }

    private void createUserTable(SQLiteDatabase db) {
        // maskingduid is the primary key, so each masked duid has one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_USER + "("
            + DB_COLUMN_MASKINGDUID + " NUMBER NOT NULL PRIMARY KEY, "
            + DB_COLUMN_MSISDN + " TEXT, "
            + DB_COLUMN_UPDATETIME + " NUMBER, UNIQUE(" + DB_COLUMN_MASKINGDUID + "));");
    }

    /**
     * Steps fall through: version 1 creates the profile table and moves on to the version 2 step,
     * which drops and re-creates the user table and so discards its rows. A version of 3 or more
     * runs neither step. The transaction rolls back a partial upgrade.
     */
    private void upgradeDatabase(int oldVersion, SQLiteDatabase db) {
        FLog.d("upgradeDatabase. oldVersion: " + oldVersion + ", newVersion: " + DB_VERSION, TAG);
        db.beginTransaction();
        try {
            if (oldVersion == 1) {
                FLog.d("upgradeDatabase. create message_profile table.", TAG);
                MessageProfileTable.create(db);
                oldVersion++;
            }
            if (oldVersion == 2) {
                FLog.d("upgradeDatabase. delete user table.", TAG);
                db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_USER);
                createUserTable(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
