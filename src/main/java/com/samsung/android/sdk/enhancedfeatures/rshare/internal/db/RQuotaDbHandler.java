package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Reads and writes the single row of the quota table in rshare.db, in process. The row is cached
 * as a Bundle until put or invalidateCache.
 */
public class RQuotaDbHandler {
    private static final String TABLE_QUOTA = "quota";

    private final SQLiteDatabase mDb;

    private Bundle mCache;

    private RQuotaDbHandler(Context context) {
        mDb = DBHelper.getInstance(context).getWritableDatabase();
    }

    public static RQuotaDbHandler open(Context context) {
        return new RQuotaDbHandler(context);
    }

    /**
     * A copy of the stored row, or null when the table is empty.
     */
    public synchronized Bundle get() {
        if (mCache == null) {
            Cursor c = mDb.query(TABLE_QUOTA, new String[]{"byte_usage", "byte_sending", "timestamp", "quota",
                    "uploaded_file_count"}, null, null, null, null, null);
            try {
                if (c.moveToFirst()) {
                    mCache = new Bundle();
                    mCache.putLong("byte_usage", c.getLong(0));
                    mCache.putLong("byte_sending", c.getLong(1));
                    mCache.putLong("timestamp", c.getLong(2));
                    mCache.putLong("quota", c.getLong(3));
                    mCache.putInt("uploaded_file_count", c.getInt(4));
                }
            } finally {
                c.close();
            }
        }
        return mCache == null ? null : new Bundle(mCache);
    }

    /**
     * Writes the keys the bundle holds into the row, creating it when there is none.
     */
    public synchronized void put(Bundle data) {
        ContentValues values = new ContentValues();
        for (String key : new String[]{"byte_usage", "byte_sending", "timestamp", "quota"}) {
            if (data.containsKey(key)) {
                values.put(key, data.getLong(key));
            }
        }
        if (data.containsKey("uploaded_file_count")) {
            values.put("uploaded_file_count", data.getInt("uploaded_file_count"));
        }
        if (mDb.update(TABLE_QUOTA, values, null, null) == 0) {
            mDb.insert(TABLE_QUOTA, null, values);
        }
        mCache = null;
    }

    public synchronized void delete() {
        mDb.delete(TABLE_QUOTA, null, null);
        mCache = null;
    }

    public synchronized void invalidateCache() {
        mCache = null;
    }
}
