/*
 * Runs one background computation on a caller-supplied ExecutorService and delivers its lifecycle
 * callbacks through a shared Handler, in the style of AsyncTask. execute moves the worker from
 * PENDING to RUNNING, calls onPreExecute on the calling thread, hands the parameters to the
 * WorkerRunnable and submits the FutureTask. When the future completes or is cancelled, its done
 * hook posts a result or cancel message. InternalHandler then calls finish (onPostExecute, then
 * FINISHED) or onCancelled, and publishProgress messages reach onProgressUpdate the same way.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.utils;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AsyncWorker<Params, Progress, Result> {
    private static final String TAG = AsyncWorker.class.getSimpleName();

    /**
     * Message codes read by InternalHandler; each message's obj is an AsyncWorkerResult naming the
     * worker to call back.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_CANCEL = 0x3;

    /**
     * Built with the no-argument Handler constructor during static initialization, so it binds to
     * the Looper of the thread that first initializes this class. That thread must have a Looper,
     * and every callback below runs on it.
     */
    private static final InternalHandler HANDLER = new InternalHandler();

    /**
     * Last value passed to publishProgress, written on the worker thread and read through
     * getProgress.
     */
    protected Progress mProgress;
    private WorkerRunnable<Params, Result> mWorkerRunnable = new WorkerRunnable<Params, Result>() {
        public Result call() throws Exception {
            // Lowers the priority of the executor thread for this run; it is not restored
            // afterwards.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return doInBackground(mParams);
        }
    };

    private FutureTask<Result> mFuture = new FutureTask<Result>(mWorkerRunnable) {
        @Override
        protected void done() {
            // Called on the executor thread once the future finishes normally, fails or is
            // cancelled.
            Message msg;
            Result result = null;

            try {
                result = get();
            } catch (InterruptedException e) {
                // An interruption is only logged; a null result is then posted as a normal result.
                ShopLog.e(e, TAG);
            } catch (ExecutionException e) {
                // A failure inside doInBackground is rethrown on the executor thread, so no
                // message is posted and neither onPostExecute nor onCancelled runs.
                throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
            } catch (CancellationException e) {
                // A null data array is fine because the cancel branch of handleMessage never reads
                // mData. finish is not reached on this path, so mStatus is not set to FINISHED.
                msg = HANDLER.obtainMessage(MESSAGE_POST_CANCEL, new AsyncWorkerResult<Result>(
                        AsyncWorker.this, (Result[]) null));
                msg.sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing " + "doInBackground()", t);
            }

            msg = HANDLER.obtainMessage(MESSAGE_POST_RESULT, new AsyncWorkerResult<Result>(AsyncWorker.this,
                    result));
            msg.sendToTarget();
        }
    };

    public enum Status {
        PENDING, RUNNING, FINISHED,
    }

    private ExecutorService mExecutor;
    /**
     * execute sets RUNNING on the caller's thread; finish sets FINISHED on the Handler's thread.
     */
    private Status mStatus;

    public AsyncWorker(ExecutorService executor) {
        mExecutor = executor;
        mStatus = Status.PENDING;
    }

    public final Progress getProgress() {
        return mProgress;
    }

    public final Status getStatus() {
        return mStatus;
    }

    public Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
    TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public boolean isCancelled() {
        return mFuture.isCancelled();
    }


    /**
     * A successful cancel makes done() post MESSAGE_POST_CANCEL instead of a result.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }


    public final AsyncWorker<Params, Progress, Result> execute(Params... params) {
        // A worker is single-use: any status other than PENDING throws, so each run needs a new
        // instance.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
                        + "(a task can be executed only once)");
            default:
                break;
            }
        }

        mStatus = Status.RUNNING;

        onPreExecute();

        // Parameters are stored before submitting. ExecutorService makes actions taken before
        // submission visible to the task, so doInBackground sees them.
        mWorkerRunnable.mParams = params;

        mExecutor.execute(mFuture);

        return this;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {}

    protected void onPostExecute(Result result) {}

    protected void onCancelled() {}

    protected void onProgressUpdate(Progress values) {}

    /**
     * Runs on the Handler's thread. It passes null to onPostExecute when the future reports
     * cancellation, then marks the worker FINISHED.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onPostExecute(null);
        } else {
            onPostExecute(result);
        }

        mStatus = Status.FINISHED;
    }

    protected final void publishProgress(Progress... value) {
        // Only the first value is kept and delivered; a call with no values throws
        // ArrayIndexOutOfBoundsException.
        mProgress = value[0];
        HANDLER.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncWorkerResult<Progress>(this, value)).sendToTarget();
    }


    private static class InternalHandler extends Handler {
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AsyncWorkerResult result = (AsyncWorkerResult) msg.obj;
            switch (msg.what) {
            case MESSAGE_POST_RESULT:
                // mData[0] is the single result wrapped by the varargs constructor, and it may be
                // null.
                result.mTask.finish(result.mData[0]);
                break;
            case MESSAGE_POST_PROGRESS:
                result.mTask.onProgressUpdate(result.mData[0]);
                break;
            case MESSAGE_POST_CANCEL:
                result.mTask.onCancelled();
                break;
            default:
                break;
            }
        }
    }

    private abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
        protected Params[] mParams;
    }

    private static class AsyncWorkerResult<Data> {
        final AsyncWorker mTask;
        final Data[] mData;

        AsyncWorkerResult(AsyncWorker task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
}
