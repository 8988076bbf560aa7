/*
 * Skeleton for a background download-then-install job. doInBackground runs onDownloading, then
 * onInstalling on its result. The base versions only report DOWNLOADING or INSTALLING and return
 * null or false, so a subclass overrides them to do the work, and it keeps those reports only by
 * calling them. Any InterruptedException or InstallException from either phase becomes a false
 * result. onPreExecute registers the worker with InstallWorkerManager, and onPostExecute or
 * onCancelled removes it, leaving the final status in mInstallStatus.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker;

import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.AsyncWorker;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an item, then installs it, on a background thread. The worker is managed by
 * InstallWorkerManager while it runs and reports to its DownloadListener: updateStatus with
 * DOWNLOADING, INSTALLING, FINISHED or FAILED, and onProgress with the download percent. A
 * cancelled worker (status CANCELLED) reports nothing, since the canceller tells the listener.
 */
public abstract class InstallAsyncWorker<Params, DownloadResult> extends AsyncWorker<Params, Integer, Boolean> {
    private static final String TAG = InstallAsyncWorker.class.getSimpleName();
    /**
     * One cached pool shared by every worker: each worker gets an idle thread or a new one, so no
     * worker waits in a queue behind another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final ItemType mItemType;
    private final String mItemId;
    private final DownloadListener mListener;
    /**
     * Volatile, so a status written by one thread, such as a phase on the pool thread, is seen by
     * getInstallStatus on any other; it stays PROGRESSING until the first report.
     */
    protected volatile int mInstallStatus = DownloadListener.STATUS_PROGRESSING;

    public InstallAsyncWorker(ItemType itemType, String itemId, DownloadListener listener) {
        super(EXECUTOR);
        mItemType = itemType;
        mItemId = itemId;
        mListener = listener;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getInstallStatus() {
        return mInstallStatus;
    }

    protected DownloadResult onDownloading(Params... params) throws InterruptedException, InstallException {
        updateStatus(DownloadListener.STATUS_DOWNLOADING);
        return null;
    }

    protected Boolean onInstalling(DownloadResult downloadResult, Params... params) throws InterruptedException, InstallException {
        updateStatus(DownloadListener.STATUS_INSTALLING);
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
            // A null download result counts as failure, and a worker cancelled during the download
            // never reaches onInstalling.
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
        if (mListener != null) {
            mListener.onProgress(mItemId, progress);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A cancelled worker keeps CANCELLED and sends no final status; otherwise a null or false
        // result reports FAILED and true reports FINISHED.
        if (mInstallStatus != DownloadListener.STATUS_CANCELLED) {
            updateStatus(result != null && result ? DownloadListener.STATUS_FINISHED : DownloadListener.STATUS_FAILED);
        }
        InstallWorkerManager.getInstance().unmanage(this);
    }

    @Override
    protected void onCancelled() {
        mInstallStatus = DownloadListener.STATUS_CANCELLED;
        InstallWorkerManager.getInstance().unmanage(this);
    }

    private void updateStatus(int status) {
        mInstallStatus = status;
        if (mListener != null) {
            mListener.updateStatus(mItemId, status);
        }
    }
}
