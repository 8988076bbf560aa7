/*
 * Queues database work onto a single background thread and delivers each result back to the
 * handler that asked for it. A start* method fills an Operation, and start stamps it with the
 * caller, token, event and cookie, then posts it to the shared worker, which is created on first
 * use. The worker executes it through run, stores the result in the same Operation and sends it
 * back as a message. handleMessage then dispatches it to the matching on*Complete hook for
 * subclasses to override. Because one worker thread serves every instance, operations run one at a
 * time in the order they were posted.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

/**
 * Asynchronous access to rshare.db in the manner of AsyncQueryHandler: each start* call runs on
 * one shared worker thread against RShareApplication.getRShareDbHandler(), not on a content
 * provider, and its on*Complete callback runs on this handler's looper with the caller's token and
 * cookie. The ContentResolver argument is kept for the callers' signatures only.
 */
public class RQueryHandler extends Handler {
    private static final String TAG = RQueryHandler.class.getSimpleName();

    /**
     * Event codes select the operation in run and the callback in handleMessage. They travel in
     * Operation.event, and the reply message also carries the event as arg1.
     */
    private static final int EVENT_QUERY = 1;
    private static final int EVENT_INSERT = 2;
    private static final int EVENT_UPDATE = 3;
    private static final int EVENT_DELETE = 4;
    private static final int EVENT_BULK_INSERT = 5;
    private static final int EVENT_APPLY_BATCH = 6;

    /**
     * Shared by every instance and created on first use by getWorker, so all requests from all
     * handlers go through one thread.
     */
    private static Handler sWorker;

    /**
     * One request and, once run, its result.
     */
    private static final class Operation {
        /**
         * One Operation object travels to the worker and back: result is written on the worker
         * thread and read on the reply thread.
         */
        RQueryHandler replyTo;
        int token;
        int event;
        Object cookie;
        Uri uri;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String orderBy;
        ContentValues values;
        ContentValues[] valuesArray;
        ArrayList<ContentProviderOperation> operations;
        Object result;
    }

    /**
     * Without a looper argument, Handler() binds to the calling thread's looper, so callbacks
     * return on the thread that built this handler, and that thread must have a looper.
     */
    public RQueryHandler(ContentResolver cr) {
        super();
    }

    public RQueryHandler(ContentResolver cr, Looper looper) {
        super(looper);
    }

    /**
     * synchronized so that concurrent first calls create only one HandlerThread and one worker.
     */
    private static synchronized Handler getWorker() {
        if (sWorker == null) {
            HandlerThread thread = new HandlerThread("RShareQueryWorker");
            thread.start();
            sWorker = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // A RuntimeException from the database is logged and becomes a null result, so
                    // the caller still gets its callback instead of the worker thread dying.
                    Operation op = (Operation) msg.obj;
                    try {
                        op.result = run(op);
                    } catch (RuntimeException e) {
                        RLog.e("operation " + op.event + " failed: " + e, TAG);
                        op.result = null;
                    }
                    // The token becomes msg.what and the event arg1, but handleMessage reads the
                    // event from the Operation itself.
                    Message reply = op.replyTo.obtainMessage(op.token, op.event, 0, op);
                    reply.sendToTarget();
                }
            };
        }
        return sWorker;
    }

    private static Object run(Operation op) {
        RShareDbHandler db = RShareApplication.getRShareDbHandler();
        switch (op.event) {
            case EVENT_QUERY:
                // Calling getCount on the worker makes the query execute there, so the first read
                // on the reply thread does not have to run it.
                Cursor cursor = db.query(op.uri, op.projection, op.selection, op.selectionArgs, op.orderBy);
                if (cursor != null) {
                    cursor.getCount();
                }
                return cursor;
            case EVENT_INSERT:
                return db.insert(op.uri, op.values);
            case EVENT_UPDATE:
                return db.update(op.uri, op.values, op.selection, op.selectionArgs);
            case EVENT_DELETE:
                return db.delete(op.uri, op.selection, op.selectionArgs);
            case EVENT_BULK_INSERT:
                return db.bulkInsert(op.uri, op.valuesArray);
            case EVENT_APPLY_BATCH:
                // A failing batch is logged and reported as a null results array.
                try {
                    return db.applyBatch(op.operations);
                } catch (OperationApplicationException e) {
                    RLog.e("applyBatch failed: " + e, TAG);
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Fills the routing fields. The worker ignores the message's what and uses only msg.obj.
     */
    private void start(int token, int event, Object cookie, Operation op) {
        op.replyTo = this;
        op.token = token;
        op.event = event;
        op.cookie = cookie;
        Handler worker = getWorker();
        worker.sendMessage(worker.obtainMessage(token, op));
    }

    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String orderBy) {
        Operation op = new Operation();
        op.uri = uri;
        op.projection = projection;
        op.selection = selection;
        op.selectionArgs = selectionArgs;
        op.orderBy = orderBy;
        start(token, EVENT_QUERY, cookie, op);
    }

    public void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
        Operation op = new Operation();
        op.uri = uri;
        op.values = values;
        start(token, EVENT_INSERT, cookie, op);
    }

    public void startBulkInsert(int token, Object cookie, Uri uri, ContentValues[] values) {
        Operation op = new Operation();
        op.uri = uri;
        op.valuesArray = values;
        start(token, EVENT_BULK_INSERT, cookie, op);
    }

    public void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        Operation op = new Operation();
        op.uri = uri;
        op.values = values;
        op.selection = selection;
        op.selectionArgs = selectionArgs;
        start(token, EVENT_UPDATE, cookie, op);
    }

    public void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        Operation op = new Operation();
        op.uri = uri;
        op.selection = selection;
        op.selectionArgs = selectionArgs;
        start(token, EVENT_DELETE, cookie, op);
    }

    /**
     * The authority is not used: every operation goes to rshare.db.
     */
    public void startApplyBatch(int token, Object cookie, String authority,
                                ArrayList<ContentProviderOperation> operations) {
        Operation op = new Operation();
        op.operations = operations;
        start(token, EVENT_APPLY_BATCH, cookie, op);
    }

    /**
     * These hooks do nothing by default; subclasses override only the ones for the operations they
     * start.
     */
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    protected void onBulkInsertComplete(int token, Object cookie, Integer result) {
    }

    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    protected void onDeleteComplete(int token, Object cookie, int result) {
    }

    protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
    }

    /**
     * Delivers a finished operation to its callback. A failed update or delete reports 0 rows.
     */
    @Override
    public void handleMessage(Message msg) {
        // Each case casts result to the type run returns for that event. A null result reaches the
        // query, insert, bulk insert and batch callbacks as is.
        Operation op = (Operation) msg.obj;
        switch (op.event) {
            case EVENT_QUERY:
                onQueryComplete(op.token, op.cookie, (Cursor) op.result);
                break;
            case EVENT_INSERT:
                onInsertComplete(op.token, op.cookie, (Uri) op.result);
                break;
            case EVENT_BULK_INSERT:
                onBulkInsertComplete(op.token, op.cookie, (Integer) op.result);
                break;
            case EVENT_UPDATE:
                // Unboxing a null result would throw NullPointerException on the reply thread,
                // hence the explicit check.
                onUpdateComplete(op.token, op.cookie, op.result == null ? 0 : (Integer) op.result);
                break;
            case EVENT_DELETE:
                onDeleteComplete(op.token, op.cookie, op.result == null ? 0 : (Integer) op.result);
                break;
            case EVENT_APPLY_BATCH:
                onApplyBatchComplete(op.token, op.cookie, (ContentProviderResult[]) op.result);
                break;
        }
    }
}
