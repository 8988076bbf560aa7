/*
 * Unlocks one object in a group folder in two asynchronous steps and reports the result to a
 * CloudListener. start() looks up the group's folder token and region URL through the group-info
 * provider. The inner QueryHandler's onQueryComplete stores them and calls
 * FileManager.unlockObject with the request's folder path, file name and lock key. mSsfListener
 * then turns a 200 reply into a posted onSuccess. Most failures, from either step, go through
 * stop(), which posts onError with a client message starting "Fail unlocking object".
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LockObjectRequest;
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
import com.samsung.android.sdk.ssf.file.io.LockObjectResponse;

public class UnlockObjectTransaction extends Transaction {
    private static final String TAG = UnlockObjectTransaction.class.getSimpleName();

    /**
     * 102 marks the provider lookup and 101 marks the unlock call; onResponse delivers success
     * only for 101.
     */
    private static final int TOKEN_UNLOCK_OBJECT = 101;
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    private CloudListener mLockObjectListener = null;
    private boolean mStopped = false;
    private Object mTag;
    private Pref mPref = Pref.getInstance();
    private String mFolderToken;
    private String mOrsRegionUrl;
    private QueryHandler mQueryHandler;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2);
    private LockObjectRequest mRequest;
    private String mGroupId;
    private String mFolderPath;
    private String mFileName;
    private String mLockKey;
    /**
     * Looked up by column name in onQueryComplete, so the order of entries is free.
     */
    private static final String[] GROUP_PROJECTION = {
            "folder_token",
            "ors_region_url"
    };

    /**
     * Takes its path, file name, lock key and group id from a LockObjectRequest, read once here.
     * mTag holds the creation time in milliseconds and is sent as the unlock call's tag. The query
     * handler is bound to the application's main looper.
     */
    public UnlockObjectTransaction(final Context context, final LockObjectRequest request, final CloudListener listener) {
        super(context);
        mRequest = request;
        mFolderPath = request.getfolderPath();
        mFileName= request.getfileName();
        mLockKey=request.getlockKey();
        mGroupId = request.getGroupId();
        mLockObjectListener = listener;
        mTag = System.currentTimeMillis();

        Context appCon = CommonApplication.getContext();
        Looper mainLooper = appCon.getMainLooper();
        mQueryHandler = new QueryHandler(context.getContentResolver(), mainLooper);
    }

    /**
     * A log label only; codes other than 101 and 102 give "".
     */
    public String token2str(int token) {
        String str;
        switch (token) {
            case TOKEN_UNLOCK_OBJECT:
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
        // Queries CONTENT_URI/group_id/<mGroupId> for the two GROUP_PROJECTION columns, passing
        // the group id as an unused cookie. The unlock itself happens only after onQueryComplete
        // runs.
        Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        Uri getFolderTokenUri = Uri.withAppendedPath(groupUri, mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, getFolderTokenUri, GROUP_PROJECTION, null, null, null);
    }

    @Override
    public void cancel(int reason) {
        RLog.i("UnlockObjectTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int reason) {
        // Pausing only logs; nothing is held back.
        RLog.i("UnlockObjectTransaction paused ", TAG);
    }


    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqWhat, Object responseObj, SsfResult resInfo, Object userTag) {
            // RESULT_ERROR remains the answer for a non-200 result that matches no branch below,
            // such as resultCode 500 with serverErrorCode 0.
            int rslt = EnhancedShareErrorCodes.RESULT_ERROR;
            String msg = null;

            if (resInfo.httpStatusCode != 200) {
                RLog.i("Http status code = " + resInfo.httpStatusCode, TAG);
                if (resInfo.resultCode == 0) {
                    rslt = EnhancedShareErrorCodes.RESULT_ERROR;
                    msg = "Error but VolleyError is null";
                    stopByError(rslt, msg);
                } else if (resInfo.resultCode == 10006) {
                    // Nothing reaches the listener for this result code; it is only logged.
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
                        // 300 is used only as the st= value in the client text; the error code is
                        // RESULT_NO_NETWORK_CONNECTION.
                        stop(300, rslt, msg);
                    }
                } else {
                    if (resInfo.resultCode == 12000)
                        rslt = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    else if (resInfo.resultCode == 11000)
                        rslt = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;

                    // serverErrorCode wins over resultCode. For example, resultCode 11000 with
                    // serverErrorCode 12001 gives RESULT_BAD_ACCESS_TOKEN, and serverErrorCode -3
                    // gives -3 whatever resultCode was.
                    if (resInfo.serverErrorCode == 12001)
                        rslt = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    else if (resInfo.serverErrorCode < 0)
                        rslt = (int) resInfo.serverErrorCode;

                    msg = resInfo.serverErrorMsg;
                    RLog.e("HTTP ERROR [" + resInfo.httpStatusCode + " : " + resInfo.serverErrorMsg + "]", TAG);
                    stop(401, rslt, msg);
                }
            } else {
                // A 200 reply is reported only for the unlock request code. The reply is read as a
                // LockObjectResponse, and its rcode and rmsg go into the CloudResponse.
                switch (reqWhat) {
                    case TOKEN_UNLOCK_OBJECT:
                        LockObjectResponse res = (LockObjectResponse) responseObj;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                CloudResponse rsp = new CloudResponse();
                                rsp.setServerCode(res.rcode);
                                rsp.setServerMsg(res.rmsg);
                                // Null-checked inside the runnable, at the time it runs.
                                if (mLockObjectListener != null) {
                                    mLockObjectListener.onSuccess(rsp);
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
     * Shares the transaction's fields, so the values read here feed the unlock call without being
     * passed as arguments.
     */
    private class QueryHandler extends RQueryHandler {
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
                    // Needs at least one row for the group; extra rows are ignored, and an empty
                    // or null cursor is reported as RESULT_GROUP_ID_INVALID.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        // Only the folder token is checked, so a null mOrsRegionUrl is still
                        // passed to unlockObject. The file name loses its first character, for
                        // example "/a.txt" becomes "a.txt"; an empty name throws.
                        if(mFolderToken != null)
                        FileManager.unlockObject(CommonApplication.getSsfClient(null), mFolderPath,mFileName.substring(1),mLockKey,
                                mFolderToken, mGroupId, TOKEN_UNLOCK_OBJECT, mTag, mSsfListener, mOrsRegionUrl, mConnectionTimeout);
                        else {
                            String msg = "Folder Token is null for the group ID " + mGroupId;
                            RLog.e(msg, TAG);
                            stopByError(EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID, "folder token is null in DB");
                        }

                    } else {
                        String msg = "Cursor is null for groupID " + mGroupId;
                        RLog.e(msg, TAG);
                        stopByError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "GroupId is null in DB");
                    }

                    break;

            }
            // Closes the cursor after every branch of the switch, whether the unlock was sent or
            // an error was reported.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Query and network errors alike are reported with backoff value 401.
     */
    private void stopByError(Integer errorCode, final String errorMsg) {
        stop(401, errorCode, errorMsg);
    }

    private void stop(final int backoffSec, final int errorCode, final String errorMsg) {
        // Example: stop(300, -3, msg) gives "Fail unlocking object, st=300 r=-3 ".
        String clientMsg = String.format("Fail unlocking object, st=%d r=%d ", backoffSec, errorCode);

        final EnhancedShareErrorResponse error = Utils.getError(errorCode, errorMsg, clientMsg);
        // Without a listener, only the log lines below run. onError is posted, so it runs after
        // this method returns.
        if (mLockObjectListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mLockObjectListener.onError(error);
                }
            });
        }
        // The first log call passes the value of mPref.getOrcaDuid() where the second passes TAG.
        RLog.i(clientMsg, mPref.getOrcaDuid());
        RLog.i(clientMsg, TAG);
    }
}
