/*
 * Runs queries, inserts, updates, deletes and batches against the contact agent SQLite database,
 * passing table names and clauses straight through. Query, update and delete build their SQL with
 * SQLBuilder, while insert goes to the database directly. The batch methods run a list of
 * CustomCPO operations in one transaction and return one long per operation, in list order.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;

import java.util.ArrayList;

public class CAgentProvider {

    private static final String TAG = CAgentProvider.class.getSimpleName();
    /**
     * The shared connection from ContactAgentDbHelper.getInstance, so every provider works on the
     * same database.
     */
    private SQLiteDatabase db;

    public CAgentProvider(Context context) {
        db = ContactAgentDbHelper.getInstance(context);
    }

    public Cursor query(String table, String[] projection, String whereClause,
                        String[] whereArgs, String sortOrder) {
        CLog.i("DB query : " + table , TAG);

        SQLBuilder builder = new SQLBuilder().table(table);
        return builder.where(whereClause, whereArgs).query(db, projection, sortOrder);
    }

    public long insert(String table, ContentValues values) {
        CLog.i("DB insert : " + table, TAG);
        // insertOrThrow raises SQLException on failure instead of returning -1, so callers see the
        // error.
        return db.insertOrThrow(table, null, values);
    }

    public int update(String table, ContentValues values,
                      String whereClause, String[] whereArgs) {
        CLog.i("DB update : " + table, TAG);
        SQLBuilder builder = new SQLBuilder().table(table).where(whereClause, whereArgs);
        return builder.update(db, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int rowsUpdated = 0;

        CLog.i("DB delete : " + table.toString(), TAG);
        SQLBuilder builder = new SQLBuilder().table(table);
        if (builder != null) {
            rowsUpdated = builder.where(whereClause, whereArgs).delete(db);
        }
        return rowsUpdated;
    }

    /**
     * If any operation throws, setTransactionSuccessful is skipped and endTransaction rolls back
     * the whole batch, so the array is never returned.
     */
    public long[] applyBatch(final ArrayList<CustomCPO> customCPOs) {
        long[] result = new long [customCPOs.size()];
        db.beginTransaction();
        try {

            for (int i = 0; i < customCPOs.size(); i++) {
                final CustomCPO cpo = customCPOs.get(i);
                result[i] = cpo.apply(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Each operation also gets the shared result array, so it can read the values returned by
     * earlier operations. Slots for later operations still hold 0.
     */
    public long[] applyBatchWithBackReference(final ArrayList<CustomCPO> customCPOs) {
        long[] result = new long [customCPOs.size()];
        db.beginTransaction();
        try {

            for (int i = 0; i < customCPOs.size(); i++) {
                final CustomCPO cpo = customCPOs.get(i);
                result[i] = cpo.apply(db, result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public void bulkInsert(String table, ContentValues[] contentValues) {
        db.beginTransaction();
        try {
            // insert returns -1 on failure instead of throwing, so one failed row does not roll
            // back the rest, and the row ids are discarded.
            for (ContentValues sync : contentValues) {
                db.insert(table, null, sync);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applied on its own, outside any transaction opened here.
     */
    public void execute(CustomCPO cpo) {
        cpo.apply(db);
    }
}
