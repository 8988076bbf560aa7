/*
 * Runs a two-step asynchronous operation on one object in a group folder and reports the outcome
 * to a CloudListener. start() queries the group-info provider for the group's folder token and
 * region URL. When that query completes, the inner QueryHandler passes those values, with the
 * request's path, name and lock key, to FileManager.touchObject, and mSsfListener receives the
 * network result. A 200 reply becomes a posted onSuccess call. Other failures, apart from
 * resultCode 10006 and an 11002 while mStopped is set, end in stop(), which posts onError.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.TouchObjectRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.TouchObjectResponse;

public class TouchObjectTransaction extends Transaction {
    private static final String TAG = TouchObjectTransaction.class.getSimpleName();

    /**
     * Request codes: 102 tags the provider query in start() and onQueryComplete, and 101 tags the
     * network call; 101 is the only reqWhat that onResponse turns into onSuccess.
     */
    private static final int TOKEN_TOUCH_OBJECT = 101;
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    private CloudListener mTouchObjectListener = null;
    private boolean mStopped = false;
    private Object mTag;
    private Pref mPref = Pref.getInstance();
    private String mFolderToken;
    private String mOrsRegionUrl;
    private QueryHandler mQueryHandler;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2);
    private TouchObjectRequest mRequest;
    private String mGroupId;
    private String mFolderPath;
    private String mFileName;
    private String mLockKey;
    /**
     * Column order does not matter here, because the reads in onQueryComplete look each column up
     * by name with getColumnIndexOrThrow.
     */
    private static final String[] GROUP_PROJECTION = {
            "folder_token",
            "ors_region_url"
    };

    /**
     * Reads the request's getters once, so later changes to the request object are not seen. mTag
     * is the creation time in milliseconds, boxed as a Long, and goes out as the network call's
     * tag; onResponse never reads it back. The handler runs on the application context's main
     * looper, while its resolver comes from the passed context.
     */
    public TouchObjectTransaction(final Context context, final TouchObjectRequest request, final CloudListener listener) {
        super(context);
        mRequest = request;
        mFolderPath = request.getfolderPath();
        mFileName= request.getfileName();
        mLockKey=request.getlockKey();
        mGroupId = request.getGroupId();
        mTouchObjectListener = listener;
        mTag = System.currentTimeMillis();

        Context appCon = CommonApplication.getContext();
        Looper mainLooper = appCon.getMainLooper();
        mQueryHandler = new QueryHandler(context.getContentResolver(), mainLooper);
    }

    /**
     * Maps a request code to a label that is used only in log lines; any other code gives an empty
     * string.
     */
    public String token2str(int token) {
        String str;
        switch (token) {
            case TOKEN_TOUCH_OBJECT:
                str = "TOKEN_GET_FOLDER_INFO";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                str = "TOKEN_GET_FOLDER_TOKEN";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    @Override
    public void start() {
        // Builds CONTENT_URI/group_id/<mGroupId>, so group id "g7" gives .../group_id/g7, and
        // queries it with no selection or sort order. The group id also travels as the cookie,
        // which onQueryComplete ignores. start() returns before any network call is made, because
        // the result arrives later in onQueryComplete.
        Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        Uri getFolderTokenUri = Uri.withAppendedPath(groupUri, mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, getFolderTokenUri, GROUP_PROJECTION, null, null, null);
    }

    @Override
    public void cancel(int reason) {
        // Only logs: neither the provider query nor a network call already sent is stopped, and
        // the base-class method is not called.
        RLog.i("TouchObjectTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int reason) {
        // Logging only, like cancel; no flag is set and no request is held back.
        RLog.i("TouchObjectTransaction paused ", TAG);
    }


    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqWhat, Object responseObj, SsfResult resInfo, Object userTag) {
            // rslt starts as RESULT_ERROR and keeps that value for any non-200 result that none of
            // the checks below match.
            int rslt = EnhancedShareErrorCodes.RESULT_ERROR;
            String msg = null;

            // Any status other than exactly 200 counts as a failure, and the resultCode chain
            // below picks which error, if any, reaches the listener.
            if (resInfo.httpStatusCode != 200) {
                RLog.i("Http status code = " + resInfo.httpStatusCode, TAG);
                if (resInfo.resultCode == 0) {
                    rslt = EnhancedShareErrorCodes.RESULT_ERROR;
                    msg = "Error but VolleyError is null";
                    stopByError(rslt, msg);
                } else if (resInfo.resultCode == 10006) {
                    // Only logged: no listener callback is made, so the caller gets no result for
                    // this request.
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (resInfo.resultCode == 11001) {
                    // timeout error
                    rslt = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    msg = "Network timeout occurs.";
                    stopByError(rslt, msg);
                } else if (resInfo.resultCode == 11002) {
                    // no network connection
                    if (mStopped)
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    else {
                        Throwable error = new Throwable(resInfo.serverErrorMsg);
                        RLog.e(error, TAG);
                        rslt = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        msg = "No network connection";
                        // Passes 300 instead of 401 as backoffSec; that value only changes the st=
                        // field of the client message.
                        stop(300, rslt, msg);
                    }
                } else {
                    if (resInfo.resultCode == 12000)
                        rslt = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    else if (resInfo.resultCode == 11000)
                        rslt = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;

                    // Runs after the resultCode mapping and overrides it. For example, resultCode
                    // 12000 with serverErrorCode 12001 ends as RESULT_BAD_ACCESS_TOKEN, and
                    // resultCode 11000 with serverErrorCode -7 ends as -7, which is passed through
                    // unchanged as the error code.
                    if (resInfo.serverErrorCode == 12001)
                        rslt = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    else if (resInfo.serverErrorCode < 0)
                            rslt = (int) resInfo.serverErrorCode;

                    msg = resInfo.serverErrorMsg;
                    RLog.e("HTTP ERROR [" + resInfo.httpStatusCode + " : " + resInfo.serverErrorMsg + "]", TAG);
                    stop(401, rslt, msg);
                }
            } else {
                // On a 200 reply, only the touch request's answer reaches the listener, with its
                // rcode and rmsg copied into a CloudResponse. Any other reqWhat is dropped without
                // a callback.
                switch (reqWhat) {
                    case TOKEN_TOUCH_OBJECT:
                        TouchObjectResponse res = (TouchObjectResponse) responseObj;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                CloudResponse rsp = new CloudResponse();
                                rsp.setServerCode(res.rcode);
                                rsp.setServerMsg(res.rmsg);
                                // The listener is checked when the runnable runs, not when it is
                                // posted.
                                if (mTouchObjectListener != null) {
                                    mTouchObjectListener.onSuccess(rsp);
                                }
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onProgress(int reqWhat, int progress, Object userTag) {
        }
    };

    /**
     * An inner class, so its callbacks can read the transaction's request fields and fill in
     * mFolderToken and mOrsRegionUrl for the network call.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(ContentResolver contentResolver, Looper mainLooper) {
            super(contentResolver, mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);

            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // A null or empty cursor means there is no row for mGroupId. When several rows
                    // match, only the first is read.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        // Both values must be non-null before the request is sent. substring(1)
                        // drops the first character of the file name, so "/a.txt" is sent as
                        // "a.txt", and an empty name throws StringIndexOutOfBoundsException.
                        if(mFolderToken!=null&&mOrsRegionUrl!=null)
                            FileManager.touchObject(CommonApplication.getSsfClient(null), mFolderPath,mFileName.substring(1),mLockKey,
                                mFolderToken, mGroupId, TOKEN_TOUCH_OBJECT, mTag, mSsfListener, mOrsRegionUrl, mConnectionTimeout);
                        else {
                            String msg = "Folder Token is null for the group ID " + mGroupId;
                            RLog.e(msg, TAG);
                            // A row whose region URL alone is null is also reported here, as
                            // RESULT_FOLDER_TOKEN_INVALID.
                            stopByError(EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID, "folder token is null in DB");
                        }
                    } else {
                        String msg = "Cursor is null for groupID " + mGroupId;
                        RLog.e(msg, TAG);
                        stopByError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "Group id is null in DB");
                    }

                    break;
                }

            // Runs after the switch, so the cursor is closed on the success branch, on both
            // failure branches and for unknown tokens.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Every error sent through here uses backoff value 401, including query failures that never
     * reached the network.
     */
    private void stopByError(Integer errorCode, final String errorMsg) {
        stop(401, errorCode, errorMsg);
    }

    private void stop(final int backoffSec, final int errorCode, final String errorMsg) {
        // Example: stop(401, -7, msg) gives "Fail extending expiry time, st=401 r=-7 ". backoffSec
        // is used only in this text.
        String clientMsg = String.format("Fail extending expiry time, st=%d r=%d ", backoffSec, errorCode);

        final EnhancedShareErrorResponse error = Utils.getError(errorCode, errorMsg, clientMsg);
        // With no listener, the error is only logged. Because the callback is posted, onError runs
        // after stop() has returned.
        if (mTouchObjectListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mTouchObjectListener.onError(error);
                }
            });
        }
        // Passes the value of mPref.getOrcaDuid() in the argument where the other log calls pass
        // TAG.
        RLog.i(clientMsg, mPref.getOrcaDuid());
        RLog.i(clientMsg, TAG);
    }
}
