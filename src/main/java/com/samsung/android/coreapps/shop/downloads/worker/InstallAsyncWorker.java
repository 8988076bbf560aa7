/*
 * doInBackground runs onDownloading and then, if that produced a result and the worker was not
 * cancelled, onInstalling. Subclasses override both steps and report through notifyStatus, which
 * records mInstallStatus and posts the status to every registered handler. onPreExecute registers
 * the worker with InstallWorkerManager, and onPostExecute or onCancelled posts the final state and
 * unregisters it. All workers share one cached thread pool.
 */
package com.samsung.android.coreapps.shop.downloads.worker;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.coreapps.shop.common.util.AsyncWorker;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.utils.ShopLog;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.InstallException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an item, then installs it, on a background thread. The worker is managed by
 * InstallWorkerManager while it runs, and each added handler gets a Message whose what is the
 * install status (2 installing, 6 progress, 4 finished, 3 cancelled, 5 failed) and whose obj is
 * this worker.
 */
public abstract class InstallAsyncWorker<Params, DownloadResult> extends AsyncWorker<Params, Integer, Boolean> {
    private static final String TAG = InstallAsyncWorker.class.getSimpleName();
    /**
     * A cached pool makes threads as needed, so no install waits behind another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final ShopConstants.ItemType mItemType;
    private final String mItemId;
    /**
     * Volatile because the background thread writes it while other threads read it through
     * getInstallStatus. It is 0 before any step and 1 once downloading starts.
     */
    protected volatile int mInstallStatus = 0;
    /**
     * Guarded by its own lock, since callers add handlers while notifyStatus iterates the list.
     */
    private final List<Handler> mHandlerList = new ArrayList<Handler>();

    public InstallAsyncWorker(ShopConstants.ItemType itemType, String itemId) {
        super(EXECUTOR);
        mItemType = itemType;
        mItemId = itemId;
    }

    public ShopConstants.ItemType getItemType() {
        return mItemType;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getInstallStatus() {
        return mInstallStatus;
    }

    public void addHandler(Handler handler) {
        synchronized (mHandlerList) {
            // Adding the same handler twice is ignored, so each handler gets one message per
            // status.
            if (!mHandlerList.contains(handler)) {
                mHandlerList.add(handler);
            }
        }
    }

    protected DownloadResult onDownloading(Params... params) throws InterruptedException, InstallException {
        // The base step marks status 1 without notifying anyone and returns null, which makes
        // doInBackground stop before installing.
        mInstallStatus = 1;
        return null;
    }

    protected Boolean onInstalling(DownloadResult downloadResult, Params... params) throws InterruptedException, InstallException {
        // The base step posts status 2 and reports failure; an override that calls it first gets
        // that announcement.
        notifyStatus(2);
        return false;
    }

    @Override
    protected void onPreExecute() {
        InstallWorkerManager.getInstance().manage(this);
    }

    @Override
    protected Boolean doInBackground(Params... params) {
        try {
            DownloadResult downloadResult = onDownloading(params);
            // A null result or a cancel during the download ends the run as false. onPostExecute
            // reports that as 5 unless the status is already 3.
            if (downloadResult == null || isCancelled()) {
                return false;
            }
            return onInstalling(downloadResult, params);
        } catch (InterruptedException e) {
            ShopLog.w("install interrupted: " + mItemId, TAG);
        } catch (InstallException e) {
            ShopLog.e(e, TAG);
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer progress) {
        // Status 6 is posted to handlers with no percent attached, and notifyStatus does not store
        // it, so getInstallStatus keeps the last real state.
        notifyStatus(6);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // An earlier status 3 wins. Otherwise true gives 4, and false or null gives 5; for
        // example, a run that returns true while the status is 2 posts 4.
        notifyStatus(mInstallStatus == 3 ? 3 : (result != null && result ? 4 : 5));
        InstallWorkerManager.getInstance().unmanage(this);
    }

    @Override
    protected void onCancelled() {
        notifyStatus(3);
        InstallWorkerManager.getInstance().unmanage(this);
    }

    private void notifyStatus(int status) {
        if (status != 6) {
            mInstallStatus = status;
        }
        synchronized (mHandlerList) {
            for (Handler handler : mHandlerList) {
                // obj is this worker, so a handler reads the item type and id from it.
                Message.obtain(handler, status, this).sendToTarget();
            }
        }
    }
}
