/*
 * Provides a base content provider whose query, insert, update, delete and getType methods are
 * empty defaults for subclasses to override, plus batch application inside one SQLite transaction.
 * Each applyBatch variant takes the shared database from DataBaseHelper and opens a transaction.
 * It sets a per-thread flag that applyingBatch() reports, then applies the operations in order
 * while collecting their distinct URIs. It commits only if every operation succeeds, and its
 * finally block clears the flag, ends the transaction and notifies observers of the collected
 * URIs. A SQLiteException is rethrown as OperationApplicationException.
 */
package com.samsung.android.coreapps.shop.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.samsung.android.coreapps.shop.database.DataBaseHelper;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class BaseContentProvider extends ContentProvider {

    private static final String TAG = BaseContentProvider.class.getSimpleName();

    protected BaseContentProvider() {
    }

    public static final int CODE_EXCEPTION_UNKNOWN = -1;
    public static final int CODE_EXCEPTION_NORMAL = -2;
    public static final int CODE_EXCEPTION_CONSTRANT = -3;
    public static final int CODE_EXCEPTION_FULL = -4;
    public static final int CODE_EXCEPTION_DISK_IO = -5;
    
    /**
     * Per-thread so a batch running on one binder thread does not change how calls arriving on
     * another thread behave; it holds null on threads that never ran a batch.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();    
 
    protected boolean applyingBatch() {
        // get() returns null on a thread that never set the flag, and unboxing that null would
        // throw NullPointerException, hence the null check before reading the value.
        return mApplyingBatch != null && mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Default implementations return null or 0; subclasses override the ones their URIs support.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());
        // A set, so each URI is notified once: three inserts into the same table URI produce a
        // single notifyChange.
        HashSet<Uri> uriSet = new HashSet<Uri>();
        if (!db.isOpen()) {
            ShopLog.d("applyBatch db is not opened ... fault case", TAG);
        }

        db.beginTransaction();
        int numOperation = operations.size();
        ContentProviderResult[] result = null;
        try {
            mApplyingBatch.set(true);
            result = new ContentProviderResult[numOperation];
            for (int i = 0; i < numOperation; i++) {
                // Passing the results array and index lets an operation use back-references, e.g.
                // operation 2 can read the row id inserted by operation 0.
                result[i] = operations.get(i).apply(this, result, i);
                uriSet.add(operations.get(i).getUri());
            }
            // Only reached when every operation succeeded; any exception skips it, so
            // endTransaction rolls the whole batch back.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            ShopLog.e(e, TAG);
            // Wrapping gives callers the checked exception this method declares; other runtime
            // exceptions propagate unchanged but still run the finally block.
            throw new OperationApplicationException(e);
        } finally {
            // Reset before leaving so a later call on the same pooled thread is not treated as
            // part of a batch.
            mApplyingBatch.set(false);
            try {
                // Commits or rolls back; the notification loop below runs after either outcome.
                db.endTransaction();
                Iterator<Uri> uriIterator = uriSet.iterator();
                while (uriIterator.hasNext()) {
                    getContext().getContentResolver().notifyChange(uriIterator.next(), null);
                }
            } catch (SQLiteException sqliteException) {
                ShopLog.e(sqliteException, TAG);
                throw new OperationApplicationException(sqliteException);
            }
        }
        return result;
    }
    
    /**
     * Same steps as applyBatch above, except that the caller decides through notify whether
     * observers are told of the changed URIs.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations, boolean notify) throws OperationApplicationException {
        SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());
        HashSet<Uri> uriSet = new HashSet<Uri>();
        if (!db.isOpen()) {
            ShopLog.d("applyBatch db is not opened ... fault case", TAG);
        }

        db.beginTransaction();
        int numOperation = operations.size();
        ContentProviderResult[] result = null;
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
                // When notify is false, the URI set is still built but then discarded.
                if(notify){
                    Iterator<Uri> uriIterator = uriSet.iterator();
                    while (uriIterator.hasNext()) {
                        getContext().getContentResolver().notifyChange(uriIterator.next(), null);
                    }
                }
            } catch (SQLiteException sqliteException) {
                ShopLog.e(sqliteException, TAG);
                throw new OperationApplicationException(sqliteException);
            }
        }
        return result;
    }
}
