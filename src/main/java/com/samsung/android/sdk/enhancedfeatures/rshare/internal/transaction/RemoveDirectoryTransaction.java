/*
 * Removes a private directory with a single SSF request. start() calls
 * FileManager.removeDirectoryPrivate directly, with no database lookup. The listener maps any
 * non-200 reply to an error category and reports it through stop(), which posts onError at most
 * once per instance. An HTTP 200 may lower the cached byte usage by mMediaSize and then posts
 * onSuccess.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;

import java.net.HttpURLConnection;

/**
 * Single-use: once mStopped is true, later errors are dropped, and start() issues exactly one
 * request.
 */
public class RemoveDirectoryTransaction extends Transaction {

    private static final String TAG = RemoveShareTranasction.class.getSimpleName();
    /**
     * Set by the first stop() call and never cleared; it also lets the no-connection branch skip
     * logging after the transaction has stopped.
     */
    private boolean mStopped = false;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);
    private ShareListener removeListener;
    private String mGcmPriority;
    private String mDirectoryName;
    private boolean mReduceQuota;
    private long mMediaSize;

    /**
     * The only request token here; onResponse acts on success only when requestWhat matches it.
     */
    private static final int TOKEN_DELETE_ORS_SSF = 103;

    public RemoveDirectoryTransaction(Context context, String directoryName, String shareAppId, String shareCid,
            ShareListener listender, long mediaSize, boolean reduceQuota) {
        // The base class receives a null media token, while start() and the success response read
        // mMediaToken from it.
        super(context, null);
        mShareAppid = shareAppId;
        mShareCid = shareCid;
        mDirectoryName = directoryName;
        removeListener = listender;
        mMediaSize = mediaSize;
        mReduceQuota = reduceQuota;
    }

    /**
     * errorCategory and errorMessage build the response delivered to the listener, with the
     * directory name attached. Repeat calls only log.
     */
    private void stop(final int errorCode, final int errorCategory, final String errorMessage) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        }
        mStopped = true;

        if (removeListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    EnhancedShareErrorResponse errorResponse = Utils.getError(errorCategory, errorMessage);
                    errorResponse.setDirectory(mDirectoryName);
                    removeListener.onError(errorResponse);
                }
            });
        }
    }

    private SsfListener mSsflistener = new SsfListener() {
        @Override
        public void onResponse(int requestWhat, Object response, SsfResult ssfResult, Object userParam) {
            // Any non-200 status is treated as failure and returns before the success switch.
            if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                int result = EnhancedShareErrorCodes.RESULT_ERROR;
                // For example, resultCode 11001 gives RESULT_NETWORK_TIMEOUT, while 10006 is only
                // logged and leaves the listener uncalled.
                if (ssfResult.resultCode == 0) {
                    result = EnhancedShareErrorCodes.RESULT_ERROR;
                    stop(401, result, "Error but VolleyError is null");
                } else if (ssfResult.resultCode == 10006) {
                    // ignore this case! this is consuming cancel error, not necessary to display anything
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (ssfResult.resultCode == 11001) {
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stop(401, result, "Network timeout occurs.");
                } else if (ssfResult.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        Throwable tx = new Throwable(ssfResult.serverErrorMsg);
                        RLog.e(tx, TAG);

                        result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stop(401, result, "No network connection");
                    }
                } else {
                    // Result codes not handled above land here: 12000 maps to RESULT_SERVER_ERROR,
                    // 11000 to RESULT_NETWORK_ERROR, and others stay RESULT_ERROR.
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    // serverErrorCode overrides the category chosen above. 12001 becomes
                    // RESULT_BAD_ACCESS_TOKEN, and a negative code such as -3 is reported as -3.
                    if (ssfResult.serverErrorCode == 12001L) {
                        result = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        result = (int) ssfResult.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    stop(401, result, ssfResult.serverErrorMsg);
                }
                return;
            }
            switch (requestWhat) {
                case TOKEN_DELETE_ORS_SSF:
                    // Quota is changed only when the reply has a body and the caller asked for the
                    // reduction. Success is still reported if the body is null.
                    if (response != null && mReduceQuota) {
                        restoreQuota(mMediaSize);
                    }
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareResponse = new ShareResponse();
                            // The response is built from mMediaToken held by the base class.
                            shareResponse.initRemoveDirectoryResponse(mMediaToken);
                            if (removeListener != null) {
                                removeListener.onSuccess(shareResponse);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void onProgress(int progress, int totalSize, Object userParam) {
            RLog.i("RemoveShare _ onProgress", TAG);
        }
    };

    @Override
    public void start() {
        RLog.i("mDirectoryName", mDirectoryName);
        // The only network call. Its reply arrives in mSsflistener with requestWhat
        // TOKEN_DELETE_ORS_SSF.
        FileManager.removeDirectoryPrivate(CommonApplication.getSsfClient(null), TOKEN_DELETE_ORS_SSF, mMediaToken, mSsflistener,
                null, mDirectoryName, mConnectionTimeout);
    }

    /**
     * Log label helper; only the removal token has a name.
     */
    public String token2str(int token) {
        String str;
        switch (token) {
            case TOKEN_DELETE_ORS_SSF:
                str = "TOKEN_DELETE_ORS_SSF";
                break;
            default:
                str = "TOKEN_UNKNOWN" + " (" + token + ")";
                break;
        }
        return str;
    }

    /**
     * Subtracts size from the cached "byte_usage" and clamps the result at zero. For example, 300
     * - 500 is stored as 0. The file count is untouched, and nothing is written when RQuota.get()
     * returns null.
     */
    private void restoreQuota(final long size) {
        long usage = 0;
        Bundle quota = RQuota.get();
        if (quota != null) {
            final long oldUsage = quota.getLong("byte_usage");
            usage = oldUsage - size;
            if (usage <= 0) {
                usage = 0;
            }

            RLog.i(String.format("Restore usage %d -> %d", oldUsage, usage), TAG);
            RQuota.putQuota(usage, null);
        }
    }
}
