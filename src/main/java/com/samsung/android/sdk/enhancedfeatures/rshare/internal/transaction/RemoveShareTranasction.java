/*
 * Removes shared content in two chained SSF requests. start() asks ShareManager to delete the
 * shared contents info. On HTTP 200 for that request, the listener issues a private directory
 * removal. On HTTP 200 for the removal, the listener may restore quota and posts onSuccess with
 * the content token and null URLs. Any non-200 reply at either step stops the chain through
 * stop(), which posts onError at most once per instance, tagged with the content token.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.share.ShareManager;

import java.net.HttpURLConnection;

/**
 * Single-use transaction: mStopped and mRestored are only ever set to true.
 */
public class RemoveShareTranasction extends Transaction {
    private static final String TAG = RemoveShareTranasction.class.getSimpleName();
    private String mDirectoryName;
    private String mGcmPriority;
    private boolean mStopped = false;
    /**
     * Shared by both chained requests, so each step gets the same timeout settings.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(75000, 0, 2f);
    private ShareListener removeListener;
    private long mMediaSize;
    /**
     * Holds the same value as the media token given to the constructor; it is attached to every
     * error response.
     */
    private String mContentToken;
    private boolean mReduceQuota;

    private static final int TOKEN_REMOVE_SHARE = 101;
    private static final int TOKEN_DELETE_SHARE_SSF = 102;
    private static final int TOKEN_DELETE_ORS_SSF = 103;
    /**
     * Makes restoreQuota run at most once per instance, even if the removal reply were delivered
     * twice.
     */
    private boolean mRestored = false;

    public RemoveShareTranasction(Context mContext, String mediaToken, String directory, GcmType gcmPriority,
            ShareListener listener, boolean reduceQuota, long mediaSize) {
        super(mContext, mediaToken);
        mDirectoryName = directory;
        // toString() is called here, so gcmPriority must not be null.
        mGcmPriority = gcmPriority.toString();
        removeListener = listener;
        mMediaSize = mediaSize;
        mReduceQuota = reduceQuota;
        mContentToken = mediaToken;
    }

    /**
     * errorCode is accepted but only errorCategory and errorMessage reach Utils.getError. The
     * content token, not a directory, identifies the failure for the listener.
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
                    errorResponse.setContentToken(mContentToken);
                    removeListener.onError(errorResponse);
                }
            });
        }
    }

    private SsfListener mSsflistener = new SsfListener() {
        @Override
        public void onResponse(int requestWhat, Object response, SsfResult ssfResult, Object userParam) {
            // A failure at either step lands here and returns, so step two is never sent after a
            // failed first step.
            if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                int result = EnhancedShareErrorCodes.RESULT_ERROR;
                // resultCode selects the category. For example, 11001 gives
                // RESULT_NETWORK_TIMEOUT, and 10006 is only logged, leaving the listener uncalled.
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
                    // Fallback mapping: 12000 gives RESULT_SERVER_ERROR, 11000 gives
                    // RESULT_NETWORK_ERROR, and anything else keeps RESULT_ERROR.
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    // Overrides the category above. For example, serverErrorCode 12001 gives
                    // RESULT_BAD_ACCESS_TOKEN, and -7 is reported as -7.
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
                // Step one succeeded; step two removes the directory, and its reply re-enters this
                // listener as TOKEN_DELETE_ORS_SSF.
                case TOKEN_DELETE_SHARE_SSF:
                    FileManager.removeDirectoryPrivate(CommonApplication.getSsfClient(null), TOKEN_DELETE_ORS_SSF, mMediaToken,
                            mSsflistener, null, mDirectoryName, mConnectionTimeout);
                    break;
                case TOKEN_DELETE_ORS_SSF:
                    // Quota is restored only when the removal reply has a body and the caller
                    // asked for it. onSuccess is posted either way.
                    if (response != null && mReduceQuota) {
                        restoreQuota(mMediaSize);
                    }
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareResponse = new ShareResponse();
                            // The success response carries the media token with content URLs set
                            // to null.
                            shareResponse.setContentToken(mMediaToken);
                            shareResponse.setContentUrls(null);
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
        try {
            // Starts the chain; its reply comes back as TOKEN_DELETE_SHARE_SSF.
            ShareManager.deleteSharedContentsInfo(CommonApplication.getSsfClient(null), TOKEN_DELETE_SHARE_SSF, mMediaToken,
                    mSsflistener, true, mGcmPriority, mConnectionTimeout);
        } catch (IllegalStateException ise) {
            // An IllegalStateException thrown while sending is reported as RESULT_BAD_JSON_FORMAT,
            // using the message from RShare.result2str.
            RLog.e("JSON parser error. checking correct response value." + Log.getStackTraceString(ise), TAG);
            stop(401, EnhancedShareErrorCodes.RESULT_BAD_JSON_FORMAT, RShare.result2str(EnhancedShareErrorCodes.RESULT_BAD_JSON_FORMAT));
        }
    }

    /**
     * Log label helper: only TOKEN_REMOVE_SHARE has a name; other tokens print as "TOKEN_UNKNOWN
     * (n)".
     */
    public String token2str(int token) {
        String str;
        switch (token) {
            case TOKEN_REMOVE_SHARE:
                str = "TOKEN_REMOVE_SHARE";
                break;
            default:
                str = "TOKEN_UNKNOWN" + " (" + token + ")";
                break;
        }
        return str;
    }

    /**
     * Guarded by mRestored. It lowers byte usage with a floor of zero and decrements
     * uploaded_file_count by one; for example, usage 800 and size 300 give 500, and count 4 gives
     * 3. The updated Bundle is saved through the quota DB handler, unlike the directory
     * transactions, which call RQuota.putQuota.
     */
    private void restoreQuota(final long size) {
        if (mRestored) {
            return;
        }
        // Set before the null check, so a missing quota Bundle still counts as restored.
        mRestored = true;
        Bundle quota = RQuota.get();
        if (quota != null) {
            final long oldUsage = quota.getLong("byte_usage");
            final int oldFileCount = quota.getInt("uploaded_file_count");
            long usage = oldUsage - size;
            if (usage <= 0) {
                usage = 0;
            }
            int newFilCount = oldFileCount - 1;
            quota.putLong("byte_usage", usage);
            quota.putInt("uploaded_file_count", newFilCount);

            RLog.i(String.format("Restore usage %d -> %d", oldUsage, usage), TAG);
            RLog.i(String.format("Restore fileCount %d -> %d", oldFileCount, newFilCount), TAG);
            RShareApplication.getRQuotaDbHandler().put(quota);
        }
    }

}
