/*
 * Thin data-access layer over one SQLiteDatabase handle, obtained in the constructor from
 * DataBaseHelper. Single-table reads and writes go through SQLBuilder, which turns a selection and
 * its arguments into the where clause. Batches of CustomCPO operations run inside one transaction,
 * so they commit or roll back together. clearLocalDB removes sticker files on disk before deleting
 * rows from the two shop tables.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.DataBaseHelper;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.SQLBuilder;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.util.ArrayList;

public class ShopProvider {
    
    private final static String TAG = ShopProvider.class.getSimpleName();
    /**
     * Set once in the constructor; every method below reads and writes through this one handle.
     */
    private SQLiteDatabase db;

    public int delete(String table, String selection, String[] selectionArgs) {
        ShopLog.d("DB delete : " + table.toString(), TAG);
        int result = 0;

        SQLBuilder builder = new SQLBuilder().table(table);
        
        if (builder != null) {
            result = builder.where(selection, selectionArgs)
                    .delete(db);
        }

        return result;
    }

    public long insert(String table, ContentValues values) {
        ShopLog.d("DB insert : " + table, TAG);

        long result = -1;
        // Returns the new row id; on failure insertOrThrow throws SQLException rather than
        // returning -1, so the error reaches the caller.
        result = db.insertOrThrow(table, null, values);

        return result;
    }

    public ShopProvider(Context context) {
        ShopLog.d("onCreate()", TAG);
        db = DataBaseHelper.getDbInstance(context);
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        ShopLog.d("DB query : " + table, TAG);

        Cursor cursor;
        SQLBuilder builder = new SQLBuilder().table(table);

        // The caller owns the returned cursor and must close it, for example with
        // IoUtils.closeCursorQuietly.
        cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        return cursor;
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        ShopLog.d("DB update : " + table, TAG);

        int result = 0;
        SQLBuilder builder = new SQLBuilder().table(table).where(where, whereArgs);
        result = builder.update(db, values);

        return result;
    }

    /**
     * Runs each operation in order and stores its return value at the same index. The whole array
     * goes to every operation, so operation i can read the results of operations 0..i-1, while
     * later slots are still 0. Any exception skips setTransactionSuccessful, so endTransaction
     * rolls back all earlier operations and the exception propagates.
     */
    public long[] applyBatch(ArrayList<CustomCPO> operations) {
        long[] result = new long[operations.size()];

        db.beginTransaction();
        try {
            for (int i = 0; i < operations.size(); i++) {
                result[i] = operations.get(i).apply(db, result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Same ordered loop, shared result array and all-or-nothing transaction as applyBatch.
     */
    public long[] applyBatchWithBackReference(ArrayList<CustomCPO> operations) {
        long[] result = new long[operations.size()];
        db.beginTransaction();
        try {
            for (int i = 0; i < operations.size(); i++) {
                result[i] = operations.get(i).apply(db, result);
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
            for (ContentValues value : contentValues) {
                // insert returns -1 instead of throwing when a row fails, so a bad row is skipped
                // and the others still commit; row ids are not kept.
                db.insert(table, null, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    public void execute(CustomCPO cpo) {
        // Runs a single operation with no transaction opened here and drops its result.
        cpo.apply(db);
    }
    
    public void clearLocalDB(Context context, ArrayList<String> myStickerIds) {
        
        File rootFolder = StickerHelper.getStickerRootDirectory(context);
        
        // Files are removed first, then rows of the two tables are deleted with no selection.
        deleteFolder(rootFolder, myStickerIds);

        delete("contents_list", null, null);
        delete("sticker_item", null, null);
        
    }
    
    /**
     * Depth-first removal. A child directory whose name is not in myStickerIds is recursed into;
     * every other child, including a directory named by an id, gets a single delete(), which File
     * only honours for files and empty directories. For example, with ids ["12"], root/34/ is
     * emptied and removed, a non-empty root/12/ stays, and root itself then stays because it is
     * not empty.
     */
    private static void deleteFolder(File file, ArrayList<String> myStickerIds) {
        ShopLog.d("deleteForlder. file = " + file.getAbsolutePath(), TAG);

        if (file.exists()) {
            // listFiles returns null for a plain file or on an I/O error; in that case nothing
            // here is deleted, not even the file itself.
            File[] childFileList = file.listFiles();
            if (childFileList != null) {
                for (File childfile : childFileList) {
                    if((childfile.isDirectory()) && (!myStickerIds.contains(childfile.getName()) )) {
                        deleteFolder(childfile, myStickerIds);
                    }
                    else {
                        childfile.delete();
                    }
                }
                file.delete();
            }
        }
    }    

}
