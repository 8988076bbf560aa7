/*
 * Reads and writes rows of the job table, keyed by intent name. The constructor opens a writable
 * database once, and every method except removeAll reuses that handle; removeAll goes through the
 * helper's clearTable instead. getJobs reads all rows through query(), sorted by ascending
 * priority, and turns each row into a Job, so rows with JOB_PRIORITY_HIGH (1) come back before
 * rows with JOB_PRIORITY_LOW (3).
 */
package com.samsung.android.coreapps.common.jobscheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class JobDBHandler {
    private final static String TAG = "JobDBHandler";

    private SQLiteDatabase mSQLiteDatabase;

    private JobDBHelper mCommonDBHdlper;

    public JobDBHandler(Context context) {
        mCommonDBHdlper = new JobDBHelper(context);
        mSQLiteDatabase = mCommonDBHdlper.getWritableDatabase();
    }

    /**
     * Intent name is the primary key, so SQLiteDatabase.insert does not replace an existing row
     * for the same intent: the insert fails and returns -1. That result is ignored, so registering
     * an intent a second time leaves the old row's period and priority in place.
     */
    public void addJob(String intent, long lastTime, long period, int priority) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(JobDBHelper.JOB.COLUMN_INTENT_NAME, intent);
        contentValues.put(JobDBHelper.JOB.COLUMN_LAST_TIME, lastTime);
        contentValues.put(JobDBHelper.JOB.COLUMN_PERIOD, period);
        contentValues.put(JobDBHelper.JOB.COLUMN_PRIORITY, priority);

        insert(contentValues);
    }

    public ArrayList<Job> getJobs() {
        ArrayList<Job> jobs = new ArrayList<>();

        Cursor cursor = query();
        // Each row becomes a new Job; an empty table gives an empty list. Column indexes are
        // looked up by name on every row.
        while (cursor.moveToNext()) {
            Job job = new Job();
            job.intentName = cursor.getString(cursor.getColumnIndex(JobDBHelper.JOB.COLUMN_INTENT_NAME));
            job.period = cursor.getLong(cursor.getColumnIndex(JobDBHelper.JOB.COLUMN_PERIOD));
            job.lastTime = cursor.getLong(cursor.getColumnIndex(JobDBHelper.JOB.COLUMN_LAST_TIME));
            job.priority = cursor.getInt(cursor.getColumnIndex(JobDBHelper.JOB.COLUMN_PRIORITY));

            jobs.add(job);
        }
        cursor.close();

        return jobs;
    }

    public void removeJob(String intent) {
        delete(intent);
    }

    public void removeAll() {
        mCommonDBHdlper.clearTable(JobDBHelper.TABLE_JOB);
    }

    /**
     * Both update methods match on intent name. An intent with no row updates zero rows and raises
     * no error.
     */
    public void updateLastTime(String intent, long time) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(JobDBHelper.JOB.COLUMN_LAST_TIME, time);

        update(intent, contentValues);
    }

    public void updatePeriod(String intent, long period) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(JobDBHelper.JOB.COLUMN_PERIOD, period);

        update(intent, contentValues);
    }

    private void insert(ContentValues contentValues) {
        mSQLiteDatabase.insert(JobDBHelper.TABLE_JOB, null, contentValues);
    }

    private void delete(String intent) {
        // The intent is passed as a bound argument rather than being concatenated into the SQL
        // text.
        String whereClause = JobDBHelper.JOB.COLUMN_INTENT_NAME + "=?";
        String[] whereArgs = {
                intent
        };
        mSQLiteDatabase.delete(JobDBHelper.TABLE_JOB, whereClause, whereArgs);
    }

    private void update(String intent, ContentValues contentValues) {
        String whereClause = JobDBHelper.JOB.COLUMN_INTENT_NAME + "=?";
        String[] whereArgs = {
                intent
        };
        mSQLiteDatabase.update(JobDBHelper.TABLE_JOB, contentValues, whereClause, whereArgs);
    }

    private Cursor query() {
        // Smaller numbers sort first. Rows with equal priority come back in no guaranteed order.
        String orderBy = JobDBHelper.JOB.COLUMN_PRIORITY + " ASC";

        return mSQLiteDatabase.query(JobDBHelper.TABLE_JOB, null, null, null, null, null, orderBy);
    }
}
