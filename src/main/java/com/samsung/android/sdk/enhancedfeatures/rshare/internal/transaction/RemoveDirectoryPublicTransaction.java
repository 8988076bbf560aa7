/*
 * Removes a directory tied to a group. start() queries the GroupInfo content provider for the
 * group's folder token and region URL, and when both are present the query callback sends a
 * public-directory removal request through the SSF FileManager. The SSF listener reports the
 * result. A non-200 status goes to stop(), which sets mStopped and posts the listener's onError at
 * most once per instance. An HTTP 200 on the removal request may first lower the cached quota
 * usage and then posts onSuccess. mFolderToken and mOrsRegionUrl are written by the query callback
 * before the network request is made.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance serves one removal: mStopped is only ever set to true, so after an error the
 * instance reports no further errors.
 */
public class RemoveDirectoryPublicTransaction extends Transaction {

    private static final String TAG = RemoveShareTranasction.class.getSimpleName();
    /**
     * Set once by stop(). It suppresses later error callbacks and lets the no-connection branch
     * skip logging once the transaction has already stopped.
     */
    private boolean mStopped = false;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);
    private String mDirectoryName;
    private boolean mReduceQuota;
    /**
     * Number of bytes subtracted from the cached "byte_usage" on success, and only when
     * mReduceQuota is true.
     */
    private long mMediaSize;
    /**
     * Both this field and mOrsRegionUrl are copied from the first row of the group query. Only the
     * folder token is passed to removeDirectoryPublic; the region URL is only checked for null.
     */
    private String mFolderToken;
    private String mOrsRegionUrl;
    private String mGroupId;
    private ShareListener removeListener;
    private QueryHandler mQueryHandler;

    /**
     * 102 tags the local group query and 103 tags the SSF removal request; onQueryComplete and
     * onResponse switch on these values.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    private static final int TOKEN_DELETE_ORS_SSF = 103;
    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so their order here does not
     * matter, but both must exist in the provider's result.
     */
    private static final String[] GROUP_PROJECTION = new String[] { "folder_token",
            "ors_region_url"
    };

    public RemoveDirectoryPublicTransaction(Context context, String directoryName, String groupId, String shareAppId, String shareCid,
            ShareListener listender, long mediaSize, boolean reduceQuota) {
        // Passes null to the base constructor where RemoveShareTranasction passes its media token.
        // Whatever the base class holds in mMediaToken is what the success response carries.
        super(context, null);
        mShareAppid = shareAppId;
        mShareCid = shareCid;
        mDirectoryName = directoryName;
        mGroupId = groupId;
        removeListener = listender;
        mReduceQuota = reduceQuota;
        mMediaSize = mediaSize;
        // Built from the caller's ContentResolver; start() depends on this handler to run the
        // group lookup.
        mQueryHandler = new QueryHandler(context.getContentResolver());
    }

    /**
     * Used for local database failures. The code given here reaches stop() as errorCategory, which
     * is the value Utils.getError receives, and the first argument is 401 as on the network error
     * paths.
     */
    private void stopByError(Integer errorCode, String errorMessage) {
        stop(HttpsURLConnection.HTTP_UNAUTHORIZED, errorCode, errorMessage);
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            // Only TOKEN_GET_FOLDER_TOKEN is handled; a cursor for any other token is just closed
            // below.
            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // A null or empty cursor ends the transaction with RESULT_GROUP_ID_INVALID. If
                    // several rows match, only the first is read.
                    if ((c != null) && (c.getCount() > 0)) {
                        c.moveToFirst();
                        mFolderToken = c.getString(c.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = c.getString(c.getColumnIndexOrThrow("ors_region_url"));
                        // Either value being null gives RESULT_FOLDER_TOKEN_INVALID, and no
                        // network request is made.
                        if (mFolderToken != null && mOrsRegionUrl != null) {
                            // The reply comes back to mSsflistener with requestWhat
                            // TOKEN_DELETE_ORS_SSF.
                            FileManager.removeDirectoryPublic(CommonApplication.getSsfClient(null), TOKEN_DELETE_ORS_SSF,
                                    null, mSsflistener, null, mDirectoryName, mFolderToken, mGroupId, mConnectionTimeout);
                        } else {
                            RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                            stopByError(EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID, "folder token is null in DB");
                        }
                    } else {
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stopByError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "GroupID is null in DB");
                    }
                    break;
            }

            // Runs for every token and every branch, after the needed values have been copied into
            // fields, so no cursor is left open.
            if ((null != c) && !c.isClosed()) {
                c.close();
            }
        }

    }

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
                    // Runs later on the posted runnable. The directory name is attached so the
                    // caller can tell which removal failed.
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
            // Any status other than 200 takes the error branch and returns, so the success switch
            // below never runs for a failed request.
            if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                int result = EnhancedShareErrorCodes.RESULT_ERROR;
                // resultCode picks the error category. For example, 11001 gives
                // RESULT_NETWORK_TIMEOUT, and 0 gives RESULT_ERROR. For 10006 the code only logs
                // and never calls stop(), so no error reaches the listener.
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
                    // Checked here, although stop() also ignores repeat calls, so that the
                    // throwable is not logged once the transaction has stopped.
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        Throwable tx = new Throwable(ssfResult.serverErrorMsg);
                        RLog.e(tx, TAG);

                        result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stop(401, result, "No network connection");
                    }
                } else {
                    // Other result codes fall through here: 12000 maps to RESULT_SERVER_ERROR,
                    // 11000 to RESULT_NETWORK_ERROR, and anything else keeps RESULT_ERROR.
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    // The server code is checked second and overrides the category above. For
                    // example, resultCode 12000 with serverErrorCode 12001 yields
                    // RESULT_BAD_ACCESS_TOKEN.
                    if (ssfResult.serverErrorCode == 12001L) {
                        result = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        // A negative server code is passed through as the category itself. For
                        // example, -5 is reported as -5.
                        result = (int) ssfResult.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    stop(401, result, ssfResult.serverErrorMsg);
                }
                return;
            }
            switch (requestWhat) {
                case TOKEN_DELETE_ORS_SSF:
                    // Quota is adjusted on the callback thread, before onSuccess is posted, and
                    // only when the server returned a body and the caller asked for it.
                    if (response != null && mReduceQuota) {
                        restoreQuota(mMediaSize);
                    }
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareResponse = new ShareResponse();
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
        RLog.i("mDirectoryName " + mDirectoryName, TAG);
        // Builds CONTENT_URI/group_id/<mGroupId>; for a group id "g1" that ends in
        // ".../group_id/g1". mGroupId is also passed as the cookie, which onQueryComplete does not
        // read.
        Uri groupIdUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        groupIdUri = Uri.withAppendedPath(groupIdUri, mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, groupIdUri, GROUP_PROJECTION, null, null, null);
    }

    /**
     * Turns a request token into a label for log lines; unmatched tokens print as "TOKEN_UNKNOWN
     * (n)".
     */
    public String token2str(int token) {
        String str;
        switch (token) {
            case TOKEN_GET_FOLDER_TOKEN:
                str = "TOKEN_GET_FOLDER_TOKEN";
                break;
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
     * Reads the cached quota Bundle, subtracts size from "byte_usage" and clamps the result at 0.
     * For example, 1000 - 1500 = -500, which is stored as 0. If RQuota.get() returns null, nothing
     * is written. Only byte usage changes here; the uploaded file count is left alone.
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
