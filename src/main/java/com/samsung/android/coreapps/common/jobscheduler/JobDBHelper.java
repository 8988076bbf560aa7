/*
 * Owns the SQLite file that holds the job table. SQLiteOpenHelper calls onCreate the first time
 * the file is opened, which creates one table keyed by intent name; JOB supplies the column names
 * that JobDBHandler uses. An upgrade from version 1 does nothing.
 */
package com.samsung.android.coreapps.common.jobscheduler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JobDBHelper extends SQLiteOpenHelper {
    private static final String TAG            = "CommonDBDbHelper";

    private static final int    DB_VER         = 1;

    private static final String DB_FILE        = "agent_commondb.db";

    public static final String  TABLE_JOB         = "job";

    public JobDBHelper(Context context) {
        super(context, DB_FILE, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createJobTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row but keeps the table. The table name is concatenated into the SQL text,
        // not bound.
        db.execSQL("DELETE FROM " + table + ";");
    }

    private void createJobTable(SQLiteDatabase db) {
        // LONG gets NUMERIC affinity in SQLite, which still stores whole millisecond values as
        // integers. The primary key lets each intent name appear at most once.
        String sql = "CREATE TABLE " + TABLE_JOB + " (" +
                JOB.COLUMN_INTENT_NAME + " TEXT NOT NULL, " +
                JOB.COLUMN_LAST_TIME + " LONG, " +
                JOB.COLUMN_PERIOD + " LONG NOT NULL, " +
                JOB.COLUMN_PRIORITY + " INTEGER, " +
                "PRIMARY KEY (" +
                JOB.COLUMN_INTENT_NAME +
                " )" +
                ")";
        db.execSQL(sql);
    }

    public interface JOB {
        String COLUMN_INTENT_NAME = "intent";
        String COLUMN_LAST_TIME = "last_time";
        String COLUMN_PERIOD = "period";
        String COLUMN_PRIORITY = "priority";
    }
}
