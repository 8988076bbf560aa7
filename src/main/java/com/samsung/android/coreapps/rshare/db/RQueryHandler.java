/*
 * Each start call packs its arguments into a WorkerArgs, records this handler as the reply target,
 * and posts it to a worker-side handler with arg1 set to the operation kind. The worker runs the
 * operation, stores the result in the same WorkerArgs and posts it back with the same what and
 * arg1. handleMessage then casts the result and calls the matching hook, which subclasses
 * override. All instances share one worker thread, so operations from every handler run one at a
 * time in posting order.
 */
package com.samsung.android.coreapps.rshare.db;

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
import android.os.RemoteException;

import com.samsung.android.coreapps.rshare.util.RLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Runs provider queries, inserts, updates and batches on a worker thread, like
 * AsyncQueryHandler, and reports each result back on the thread that created the handler through
 * the on*Complete callbacks. The message's what is the caller's token.
 */
public class RQueryHandler extends Handler {

    private static final String TAG = RQueryHandler.class.getSimpleName();

    private static final int EVENT_ARG_QUERY = 1;
    private static final int EVENT_ARG_INSERT = 2;
    private static final int EVENT_ARG_UPDATE = 3;
    /**
     * The values only need to differ: they travel in arg1 and pick the branch on both the worker
     * side and the reply side.
     */
    private static final int EVENT_ARG_APPLY_BATCH = 5;

    /**
     * Shared by every instance and created lazily, under the class lock, by the first constructor
     * call.
     */
    private static Looper sLooper = null;

    /**
     * Held weakly so a pending request does not keep the resolver alive. If the resolver has been
     * collected by the time the worker runs, the request is dropped and no callback fires.
     */
    private final WeakReference<ContentResolver> mResolver;

    private final Handler mWorkerThreadHandler;

    /**
     * Carries one request to the worker and its result back. The same object makes the round trip,
     * so the cookie reaches the callback unchanged.
     */
    private static final class WorkerArgs {
        public Uri uri;
        public Handler handler;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
        public Object result;
        public Object cookie;
        public ContentValues values;
        public String authority;
        public ArrayList<ContentProviderOperation> operations;
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final ContentResolver resolver = mResolver.get();
            if (resolver == null) {
                return;
            }

            WorkerArgs args = (WorkerArgs) msg.obj;

            switch (msg.arg1) {
                case EVENT_ARG_QUERY:
                    Cursor cursor;
                    try {
                        cursor = resolver.query(args.uri, args.projection, args.selection,
                                args.selectionArgs, args.orderBy);
                        if (cursor != null) {
                            // Fill the window here, off the calling thread
                            cursor.getCount();
                        }
                    } catch (Exception e) {
                        // Any query failure is logged and reported as a null cursor, so
                        // onQueryComplete has to accept null.
                        RLog.e("query failed: " + e, TAG);
                        cursor = null;
                    }
                    args.result = cursor;
                    break;

                case EVENT_ARG_INSERT:
                    // Unlike query and applyBatch, an exception from insert is not caught here, so
                    // it leaves handleMessage before any reply is sent.
                    args.result = resolver.insert(args.uri, args.values);
                    break;

                case EVENT_ARG_UPDATE:
                    // update's row count is boxed into result and unboxed again in the update
                    // branch of handleMessage.
                    args.result = resolver.update(args.uri, args.values, args.selection,
                            args.selectionArgs);
                    break;

                case EVENT_ARG_APPLY_BATCH:
                    try {
                        args.result = resolver.applyBatch(args.authority, args.operations);
                    } catch (RemoteException | OperationApplicationException e) {
                        // A failed batch reaches onApplyBatchComplete as null results.
                        RLog.e("applyBatch failed: " + e, TAG);
                        args.result = null;
                    }
                    break;
            }

            // The reply keeps the token and event so handleMessage can route it. Sending it
            // through args.handler delivers it on the thread that owns this handler.
            Message reply = args.handler.obtainMessage(msg.what);
            reply.obj = args;
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }

    public RQueryHandler(ContentResolver cr) {
        // This binds to the calling thread's Looper, so the handler must be built on a thread that
        // has one. Replies and callbacks run there.
        super();
        mResolver = new WeakReference<ContentResolver>(cr);
        // The class lock stops two handlers built at the same time on different threads from
        // starting two worker threads.
        synchronized (RQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("RQueryWorker");
                thread.start();
                // HandlerThread.getLooper blocks until the new thread has prepared its Looper, so
                // sLooper can be used straight away.
                sLooper = thread.getLooper();
            }
        }
        // Each instance gets its own worker-side handler on the shared looper, so the worker
        // reaches this instance's mResolver.
        mWorkerThreadHandler = new WorkerHandler(sLooper);
    }

    private void start(int token, int event, WorkerArgs args) {
        args.handler = this;
        // The token becomes the message's what. For example, startInsert(7, ...) arrives at
        // onInsertComplete with token 7.
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = event;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String orderBy) {
        WorkerArgs args = new WorkerArgs();
        args.cookie = cookie;
        args.uri = uri;
        args.projection = projection;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        args.orderBy = orderBy;
        start(token, EVENT_ARG_QUERY, args);
    }

    public void startInsert(int token, Object cookie, Uri uri, ContentValues initialValues) {
        WorkerArgs args = new WorkerArgs();
        args.cookie = cookie;
        args.uri = uri;
        args.values = initialValues;
        start(token, EVENT_ARG_INSERT, args);
    }

    public void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        WorkerArgs args = new WorkerArgs();
        args.cookie = cookie;
        args.uri = uri;
        args.values = values;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        start(token, EVENT_ARG_UPDATE, args);
    }

    public void startApplyBatch(int token, Object cookie, String authority,
                                ArrayList<ContentProviderOperation> operations) {
        WorkerArgs args = new WorkerArgs();
        args.cookie = cookie;
        args.authority = authority;
        args.operations = operations;
        start(token, EVENT_ARG_APPLY_BATCH, args);
    }

    /**
     * The default hooks do nothing, and subclasses override the ones for the operations they
     * start. The cursor is handed over open, and nothing here closes it.
     */
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;
        int token = msg.what;

        switch (msg.arg1) {
            case EVENT_ARG_QUERY:
                onQueryComplete(token, args.cookie, (Cursor) args.result);
                break;

            case EVENT_ARG_INSERT:
                onInsertComplete(token, args.cookie, (Uri) args.result);
                break;

            case EVENT_ARG_UPDATE:
                onUpdateComplete(token, args.cookie, (Integer) args.result);
                break;

            case EVENT_ARG_APPLY_BATCH:
                onApplyBatchComplete(token, args.cookie, (ContentProviderResult[]) args.result);
                break;
        }
    }
}
