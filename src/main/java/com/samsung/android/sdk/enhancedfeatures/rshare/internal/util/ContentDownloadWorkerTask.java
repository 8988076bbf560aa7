/*
 * An AsyncTask creates the download records off the main thread and then, back on the main thread,
 * either starts a download transaction for the new inbox id or reports an error to the listener.
 * doInBackground calls ContentDownloadCreator and logs how long that took. On success,
 * onPostExecute registers the transaction in the shared TransactionMap under the media id, takes a
 * new partial wake lock and starts the transaction. A null listener is allowed; errors are then
 * only logged.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DownloadTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction;

public class ContentDownloadWorkerTask extends AsyncTask<Void, Void, Long> {
    private static final String TAG = ContentDownloadWorkerTask.class.getSimpleName();
    private Context mContext;
    private DownloadContentsRequest mRequest;
    private DownloadContentsListener mListener;
    /**
     * Shared busy map, keyed by media id and also handed to each DownloadTransaction.
     */
    private TransactionMap mTrBusyMap;
    /**
     * Replaced in onPostExecute by a newly created lock before it is used.
     */
    private PowerManager.WakeLock sWakeLock;
    private String mShareAppid;
    private String mShareCid;

    public ContentDownloadWorkerTask(Context context, PowerManager.WakeLock wakeLock, TransactionMap map,
            DownloadContentsRequest request, DownloadContentsListener listener) {
        mContext = context;
        sWakeLock = wakeLock;
        mTrBusyMap = map;
        mRequest = request;
        mListener = listener;
    }

    @Override
    protected Long doInBackground(Void... param) {

        long prev = System.currentTimeMillis();

        // Runs on the background thread; -1 means the inbox insert or the content batch failed.
        long mediaId = ContentDownloadCreator.createContents(mContext, mRequest);
        RLog.i("time taken in processing = " + (System.currentTimeMillis() - prev) + " ms", TAG);
        return mediaId;

    }

    @Override
    protected void onPostExecute(Long mediaId) {
        long id = -1;
        // The Long result is unboxed and compared with -1.
        if (mediaId != id) {

            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A fresh partial lock tagged "rshare_download" is made for each successful result,
            // and the transaction receives it along with the map.
            sWakeLock =
                    pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_download");

            Transaction tr = new DownloadTransaction(mContext, mRequest,
                    mediaId, mListener, null, mTrBusyMap, sWakeLock);
            // The transaction is registered under its media id before the lock is taken and
            // start() runs; if start() throws, the catch below takes it out again.
            mTrBusyMap.add(mediaId, tr);
            RLog.i("[WakeLock] acquire pm lock", TAG);
            // The acquire has no timeout; in this class it is released only on the
            // SecurityException path.
            sWakeLock.acquire();
            try {
                tr.start();
            } catch (SecurityException e) {
                RLog.i(" Permission exception", TAG);
                mTrBusyMap.remove(mediaId);
                if (sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
                EnhancedShareErrorResponse errorResponse
                = new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                        "Permission error", "Permission error");
                errorResponse.setShareId(-1);

                if (mListener != null) {
                    mListener.onError(errorResponse);
                }

            }

        } else {
            // A -1 from the background step is reported as RESULT_UNEXPECTED_ERROR with share id
            // -1.
            RLog.i("error in processing", TAG);
            if (mListener != null) {
                EnhancedShareErrorResponse error = new EnhancedShareErrorResponse(
                        EnhancedShareErrorCodes.RESULT_UNEXPECTED_ERROR, "unexpected error", "unexpected error");
                error.setShareId(-1);
                mListener.onError(error);
            }
        }
    }

}
