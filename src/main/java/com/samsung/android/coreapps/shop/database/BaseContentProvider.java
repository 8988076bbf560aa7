/*
 * A content provider whose query, insert, update, delete and getType methods do nothing and return
 * null or 0. Its real work is applyBatch, which runs a list of operations inside one SQLite
 * transaction on the shared database from DataBaseHelper.getDbInstance and then notifies observers
 * once per distinct URI it touched. While a batch is running, a per-thread flag is set, so
 * provider code reached from those operations can call applyingBatch() to learn that it is inside
 * a batch.
 */
package com.samsung.android.coreapps.shop.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.ArrayList;
import java.util.HashSet;

public class BaseContentProvider extends ContentProvider {
    private static final String TAG = BaseContentProvider.class.getSimpleName();
    /**
     * Being a ThreadLocal, a batch running on one thread does not mark other threads as in a
     * batch. The value is null on a thread until applyBatch first sets it.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    protected BaseContentProvider() {
    }

    public static final int CODE_EXCEPTION_UNKNOWN = -1;
    public static final int CODE_EXCEPTION_NORMAL = -2;
    public static final int CODE_EXCEPTION_CONSTRANT = -3;
    public static final int CODE_EXCEPTION_FULL = -4;
    public static final int CODE_EXCEPTION_DISK_IO = -5;

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    protected boolean applyingBatch() {
        // The null check on get() is needed because the value is null on any thread that has never
        // run a batch, and unboxing null would throw.
        return mApplyingBatch != null && mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());
        // The set removes duplicates: three operations on the same URI lead to only one
        // notifyChange call.
        HashSet<Uri> uriSet = new HashSet<Uri>();
        // This only logs the closed database; the batch still goes ahead.
        if (!db.isOpen()) {
            ShopLog.d("applyBatch db is not opened ... fault case", TAG);
        }
        // beginTransaction is called before the try block, so if it fails, the finally block never
        // calls endTransaction for a transaction that was never opened.
        db.beginTransaction();
        ContentProviderResult[] result;
        int numOperation = operations.size();
        try {
            mApplyingBatch.set(true);
            result = new ContentProviderResult[numOperation];
            for (int i = 0; i < numOperation; i++) {
                // The results array is passed in so that operation i can use back-references to
                // the results of earlier operations at indexes below i.
                result[i] = operations.get(i).apply(this, result, i);
                uriSet.add(operations.get(i).getUri());
            }
            // The transaction is marked successful only after every operation has run. A
            // SQLiteException from any operation leaves it unmarked, so endTransaction rolls back
            // the whole batch.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            ShopLog.e(e, TAG);
            // The exception is rewrapped as the checked type this method declares. An
            // OperationApplicationException thrown by apply itself is not caught here; it passes
            // through the finally block unchanged.
            throw new OperationApplicationException(e);
        } finally {
            // The flag is reset in finally so that a failed batch does not leave this thread
            // marked as still applying.
            mApplyingBatch.set(false);
            try {
                db.endTransaction();
                // This also runs after a rollback. In that case it notifies the URIs of the
                // operations that completed before the failure, because a URI is added only after
                // its apply call returns.
                for (Uri uri : uriSet) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            } catch (SQLiteException e) {
                ShopLog.e(e, TAG);
            }
        }

        return result;
    }

    /**
     * Same steps as the overload above, except that passing false for bNotify skips every
     * notifyChange call after the transaction ends.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations,
            boolean bNotify) throws OperationApplicationException {
        final SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());
        HashSet<Uri> uriSet = new HashSet<Uri>();
        if (!db.isOpen()) {
            ShopLog.d("applyBatch db is not opened ... fault case", TAG);
        }
        db.beginTransaction();
        ContentProviderResult[] result;
        int numOperation = operations.size();
        try {
            mApplyingBatch.set(true);
            result = new ContentProviderResult[numOperation];
            for (int i = 0; i < numOperation; i++) {
                result[i] = operations.get(i).apply(this, result, i);
                uriSet.add(operations.get(i).getUri());
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            ShopLog.e(e, TAG);
            throw new OperationApplicationException(e);
        } finally {
            mApplyingBatch.set(false);
            try {
                db.endTransaction();
                if (bNotify) {
                    for (Uri uri : uriSet) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                }
            } catch (SQLiteException e) {
                ShopLog.e(e, TAG);
            }
        }

        return result;
    }

}
