/*
 * Locks one file in a group's shared folder on the server, in two asynchronous steps. start()
 * queries the local group-info content provider for the group's folder token and region URL. The
 * query handler's onQueryComplete reads that row and, when both values are present, issues
 * FileManager.lockObject with this instance's SSF listener. The listener turns the HTTP outcome
 * into a CloudResponse or an error response. A missing row or a null value ends the transaction
 * through stopByError, and each callback to the CloudListener is posted through
 * CommonApplication.post.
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

import java.net.HttpURLConnection;

public class LockObjectTransaction extends Transaction {

    private static final String TAG = LockObjectTransaction.class.getSimpleName();
    /**
     * May be null; the success runnable and stop() both check it, so a null listener means
     * outcomes are only logged.
     */
    private CloudListener mLockObjectListener = null;
    private LockObjectRequest mRequest;
    private String mFileName;
    private String mFolderPath;
    private String mLockKey;
    private String mFolderToken;
    private String mGroupId;
    private String mOrsRegionUrl;
    /**
     * Created with the application's main looper, not a looper taken from the caller's context.
     */
    private QueryHandler mQueryHandler;
    /**
     * Creation time in milliseconds, autoboxed to a Long; it is passed as the user-data tag of the
     * lock request.
     */
    private Object mTag;
    /**
     * When true, a no-connection result (code 11002) is logged and not reported to the listener.
     */
    private boolean mStopped = false;
    private Pref mPref;

    /**
     * Distinguish the two async steps: TOKEN_GET_FOLDER_TOKEN keys the database query, and
     * TOKEN_LOCK_OBJECT is sent as the request type and returns as reqWhat in onResponse.
     */
    private static final int TOKEN_LOCK_OBJECT = 101;
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;

    private ConnectTimeout mConnectionTimeout;
    /**
     * Columns are read by name with getColumnIndexOrThrow, so their order is free, but both names
     * must stay here or the read throws IllegalArgumentException.
     */
    private static final String[] GROUP_PROJECTION = new String[]{
            "folder_token",
            "ors_region_url",
    };



    public LockObjectTransaction(Context context, LockObjectRequest request, CloudListener listener) {
        super(context);

        this.mPref = Pref.getInstance();
        // Built once and reused for the single lock call issued by the query callback.
        this.mConnectionTimeout = new ConnectTimeout(30 * 1000, 2, 2.0F);
        this.mRequest = request;
        this.mFolderPath = request.getfolderPath();
        this.mFileName = request.getfileName();
        this.mLockKey = request.getlockKey();
        this.mGroupId = request.getGroupId();
        this.mLockObjectListener = listener;
        this.mTag = System.currentTimeMillis();
        // The resolver comes from the passed context, while the looper comes from
        // CommonApplication's context.
        this.mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());

    }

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
        protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // An empty result (count 0) is treated the same as a null cursor and reported
                    // as RESULT_GROUP_ID_INVALID.
                    if (cursor == null || cursor.getCount() <= 0) {
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stopByError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "GroupID is null in DB");
                    } else {
                        // Only the first row is used; if several rows match the group id, the
                        // others are ignored.
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        if (mFolderToken != null && mOrsRegionUrl != null) {
                            // substring(1) drops the file name's first character, so "/photo.jpg"
                            // is sent as "photo.jpg"; an empty name throws
                            // StringIndexOutOfBoundsException and a null name throws
                            // NullPointerException.
                            FileManager.lockObject(CommonApplication.getSsfClient(null),
                                    mFolderPath, mFileName.substring(1), mLockKey,
                                    mFolderToken, mGroupId,
                                    TOKEN_LOCK_OBJECT,
                                    mTag, mSsfListener,
                                    mOrsRegionUrl, mConnectionTimeout);
                        } else {
                            RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                            stopByError(EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID, "folder token is null in DB");
                        }
                    }
                    break;
            }

            // Closes the cursor after every token, including the error paths; the isClosed check
            // skips a cursor that is already closed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

    }

    /**
     * Log label for a token; unknown tokens give an empty string.
     */
    public String token2str(int token) {
        String ret = "";
        switch (token) {
            case TOKEN_LOCK_OBJECT:
                ret = "TOKEN_GET_FOLDER_INFO";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                ret = "TOKEN_GET_FOLDER_TOKEN";
                break;
            default:
                break;
        }

        return ret;
    }

    @Override
    public void start() {

        // Builds CONTENT_URI/group_id/<groupId>, so a group "g1" is queried at .../group_id/g1;
        // the group id is also passed as the query cookie.
        Uri folderTokenUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        Uri url = Uri.withAppendedPath(folderTokenUri, mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, url, GROUP_PROJECTION, null, null, null);

    }

    @Override
    public void cancel(int err) {
        RLog.i("LockObjectTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int err) {
        RLog.i("LockObjectTransaction paused ", TAG);
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int requestType, int percentage, Object userData) {
        }

        @Override
        public void onResponse(final int reqWhat, Object response, SsfResult ssfResult,
                               final Object userData) {
            int result;

            // Any status other than 200 takes the error branch, whatever the response body holds.
            if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                if (ssfResult.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        Throwable t = new Throwable(ssfResult.serverErrorMsg);
                        RLog.e(t, TAG);

                        result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION; //NO_NETWORK;
                        // The stage value (300 here, 401 in stopByError) only appears in the
                        // formatted log and error message text.
                        stop(300,
                                result, "No network connection");
                    }
                } else if (ssfResult.resultCode == 11001) {
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(result, "Network timeout occurs.");
                } else if (ssfResult.resultCode == 0) {
                    result = EnhancedShareErrorCodes.RESULT_ERROR;
                    stopByError(result, "Error but VolleyError is null");
                } else if (ssfResult.resultCode == 10006) {
                    // Cancel result only releases the waiting thread; nothing to report
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else {

                    // The base code comes from resultCode and is then overridden by
                    // serverErrorCode: 12001 becomes RESULT_BAD_ACCESS_TOKEN, and a negative
                    // server code is reported unchanged, e.g. -5 becomes result -5 (the long keeps
                    // only its low 32 bits in the int cast).
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR; //UNEXPECTED_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR; //UNKNOWN_ERROR;
                    } else {
                        result = EnhancedShareErrorCodes.RESULT_ERROR;
                    }

                    if (ssfResult.serverErrorCode == 12001L) {
                        result = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        result = (int) (ssfResult.serverErrorCode);
                    }

                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]",
                            TAG);

                    stop(401,
                            result, ssfResult.serverErrorMsg);
                }
            } else {
                // On HTTP 200 only TOKEN_LOCK_OBJECT is handled; any other reqWhat gets no
                // callback.
                switch (reqWhat) {
                    case TOKEN_LOCK_OBJECT:
                        // Declared final so the posted runnable can capture it; its rcode and rmsg
                        // are copied into the CloudResponse.
                        final LockObjectResponse res = (LockObjectResponse) response;

                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                CloudResponse cloudResponse = new CloudResponse();
                                cloudResponse.setServerCode(res.rcode);
                                cloudResponse.setServerMsg(res.rmsg);
                                if (mLockObjectListener != null) {
                                    mLockObjectListener.onSuccess(cloudResponse);
                                }
                            }
                        });
                }
            }
        }
    };

    /**
     * Every error reported through here uses stage 401.
     */
    private void stopByError(Integer err, String what) {
        stop(401, err, what);
    }

    /**
     * Formats a message such as "Fail locking object, st=401 r=-5 " and hands it, the code and the
     * reason to Utils.getError. The onError call is posted, so it runs later and not on the
     * caller's thread.
     */
    private void stop(int stage, int err, String what) {
        String msg = String.format("Fail locking object, st=%d r=%d ", stage, err);
        final EnhancedShareErrorResponse errorResponse = Utils.getError(err, what, msg);


        if (mLockObjectListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mLockObjectListener.onError(errorResponse);
                }
            });
        }
        // The same message is logged twice: once under the value from mPref.getOrcaDuid(), and
        // once under TAG.
        RLog.i(msg, mPref.getOrcaDuid());
        RLog.i(msg, TAG);

    }
}
