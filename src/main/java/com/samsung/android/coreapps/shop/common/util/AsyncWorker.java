/*
 * Runs doInBackground once on a caller-supplied executor by wrapping it in a FutureTask, then
 * hands the outcome to the static Handler, which calls onPostExecute, onProgressUpdate or
 * onCancelled on that Handler's looper thread. The worker thread and the looper thread exchange
 * data only through messages carrying an AsyncWorkerResult. Each instance accepts execute() once,
 * and its status moves from PENDING to RUNNING to FINISHED; get(), cancel() and isCancelled() pass
 * straight to the future.
 */
package com.samsung.android.coreapps.shop.common.util;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * AsyncTask-like worker that runs on a given executor
 */
public abstract class AsyncWorker<Params, Progress, Result> {

	// ------------------------------------------------------------
	// Static Field
	// ------------------------------------------------------------
	private static final String TAG = AsyncWorker.class.getSimpleName();

	/**
	 * Shared by every instance; the no-argument Handler constructor binds it to the looper of
	 * whichever thread first initializes this class, so all callbacks run on that thread.
	 */
	private static final InternalHandler HANDLER = new InternalHandler();

	private ExecutorService mExecutor;

	private Status mStatus;

	/**
	 * Message codes read by InternalHandler; each message's obj is an AsyncWorkerResult.
	 */
	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;

	// ------------------------------------------------------------
	// Field
	// ------------------------------------------------------------
	private WorkerRunnable<Params, Result> mWorkerRunnable = new WorkerRunnable<Params, Result>() {
		public Result call() throws Exception {
			// Lowers the priority of the executor thread running this task, and the thread keeps
			// that priority afterwards.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			return doInBackground(mParams);
		}
	};

	/**
	 * done() runs on the thread that completes the future: the executor thread after a normal or
	 * failed run, or the thread calling cancel().
	 */
	private FutureTask<Result> mFuture = new FutureTask<Result>(mWorkerRunnable) {
		@Override
		protected void done() {
			Message msg;
			Result result = null;

			try {
				result = get();
			} catch (InterruptedException e) {
				// The interruption is only logged; control falls through and posts a normal result
				// carrying null.
				ShopLog.w(TAG, e.getMessage());
			} catch (ExecutionException e) {
				// An exception from doInBackground is rethrown here on the completing thread, so
				// no message is posted and no callback runs.
				throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
			} catch (CancellationException e) {
				// Cancel carries no data (mData is null) because the handler's cancel branch reads
				// only mTask; finish() is not reached, so the status stays RUNNING.
				msg = HANDLER.obtainMessage(MESSAGE_POST_CANCEL, new AsyncWorkerResult<Result>(AsyncWorker.this, (Result[]) null));
				msg.sendToTarget();
				return;
			} catch (Throwable t) {
				throw new RuntimeException("An error occured while executing doInBackground()", t);
			}

			msg = HANDLER.obtainMessage(MESSAGE_POST_RESULT, new AsyncWorkerResult<Result>(AsyncWorker.this, result));
			msg.sendToTarget();
		}
	};

	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link #onPostExecute(Object)} has
		 * finished.
		 */
		FINISHED,
	}

	/**
	 * Last value given to publishProgress, written on the worker thread and read through
	 * getProgress().
	 */
	protected Progress mProgress;

	public final Progress getProgress() {
		return mProgress;
	}

	public final Status getStatus() {
		return mStatus;
	}

	/**
	 * Blocks until doInBackground ends; if the task was cancelled, this throws
	 * CancellationException.
	 */
	public Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	public boolean isCancelled() {
		return mFuture.isCancelled();
	}

	/**
	 * Passes mayInterruptIfRunning to the future; a successful cancel makes done() post the cancel
	 * message, so onCancelled runs instead of onPostExecute. It returns false once the task has
	 * completed.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	// ------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------
	public AsyncWorker(ExecutorService executor) {
		mExecutor = executor;
		mStatus = Status.PENDING;
	}

	// ------------------------------------------------------------
	// Public Method
	// ------------------------------------------------------------
	public final AsyncWorker<Params, Progress, Result> execute(Params... params) {

		// A worker runs at most once: any state other than PENDING throws, so each run needs a new
		// instance.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
							+ "(a task can be executed only once)");
				case PENDING:break;
			}
		}

		mStatus = Status.RUNNING;

		// onPreExecute runs on the calling thread, before the work is queued.
		onPreExecute();

		// The parameters must be stored before the future is handed to the executor, because
		// call() reads them on the worker thread.
		mWorkerRunnable.mParams = params;
		mExecutor.execute(mFuture);

		return this;
	}

	protected void onPreExecute() {}

	protected void onPostExecute(Result result) {}

	protected void onCancelled() {}

	protected void onProgressUpdate(Progress values) {}

	private void finish(Result result) {
		// Reports null instead of the result if the future says it was cancelled.
		onPostExecute(isCancelled() ? null : result);
		mStatus = Status.FINISHED;
	}

	protected final void publishProgress(Progress... values) {
		// Only the first value is kept and delivered; calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		mProgress = values[0];
		HANDLER.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncWorkerResult<Progress>(this, values)).sendToTarget();
	}

	protected abstract Result doInBackground(Params... params);

	// ------------------------------------------------------------
	// Inner Class
	// ------------------------------------------------------------
	private static class InternalHandler extends Handler {
		@SuppressWarnings({"rawtypes", "unchecked"})
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			AsyncWorkerResult result = (AsyncWorkerResult) msg.obj;
			switch (msg.what) {
				case MESSAGE_POST_RESULT:
					// mData[0] is the single result wrapped by done().
					result.mTask.finish(result.mData[0]);
					break;

				case MESSAGE_POST_PROGRESS:
					result.mTask.onProgressUpdate(result.mData[0]);
					break;

				case MESSAGE_POST_CANCEL:
					result.mTask.onCancelled();
					break;
			}
		}
	}

	/**
	 * Holds the params handed over by execute() for call() to read.
	 */
	private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
		protected Params[] mParams;
	}

	/**
	 * Pairs a worker with the data to deliver, so one static handler can route messages for many
	 * instances.
	 */
	@SuppressWarnings("rawtypes")
	private static class AsyncWorkerResult<Data> {
		final AsyncWorker mTask;
		final Data[] mData;

		AsyncWorkerResult(AsyncWorker task, Data... data) {
			mTask = task;
			mData = data;
		}
	}
}
