/*
 * Fetches the server timestamp for one share group and delivers it to a ShareListener. start()
 * reads the group's folder_token and ors_region_url through QueryHandler. onQueryComplete uses
 * them to send FileManager.getTimeStamp, tagged with mTag. mSsfListener either posts a
 * ShareResponse holding the server timestamp or sends every failure to stopByError, which reports
 * at most one error and cancels the Volley requests tagged mTag. Listener callbacks go through
 * CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.io.TimeStampResponse;

public class GetServerTimeStampTransaction extends Transaction {

    private static final String            TAG                     = GetServerTimeStampTransaction.class.getSimpleName();
    private              ShareListener     mServerTimeStampListener = null;
    /**
     * Action ids shared by the query handler and the SSF request; onQueryComplete and onResponse
     * switch on them, and token2str labels them for logs.
     */
    private static final int               TOKEN_GET_TIME_STAMP     = 101;
    private static final int               TOKEN_GET_FOLDER_TOKEN   = 102;
	/**
	 * Columns read by name from the group row in onQueryComplete, so these exact names must stay.
	 */
	private static final String[] GROUP_PROJECTION = { "folder_token", "ors_region_url" };

    /**
     * Holds the construction time in milliseconds. It is passed as the tag of the timestamp
     * request so that stopByError can cancel that request through the Volley queue.
     */
    private              Object            mTag;
    private              QueryHandler      mQueryHandler            = null;
    private              String            mFolderToken             = null;
    private              String            mOrsRegionUrl            = null;
    private              String            mGroupId;
    /**
     * Set by the first stopByError call. After that, further errors are only logged, and a
     * no-connection result is ignored.
     */
    private              boolean           mStopped                 = false;
    private ConnectTimeout                 mConnectionTimeout      = new ConnectTimeout(30000, 2, 2);

    /**
     * Asynchronous group lookup; its completion is what sends the network request.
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
            StringBuilder sb = new StringBuilder();
            sb.append("QueryHandler ");
            sb.append(token2str(msg.what));
            RLog.i(sb.toString(), TAG);
        }

        /**
         * Handles only TOKEN_GET_FOLDER_TOKEN and reads just the first row. If both columns are
         * non-null, the timestamp request goes out with mTag as its tag. A null column gives
         * RESULT_FOLDER_TOKEN_INVALID, and a null or empty cursor gives RESULT_GROUP_ID_INVALID.
         */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            StringBuilder sb = new StringBuilder();
            sb.append("###onQueryComplete ");
            sb.append(GetServerTimeStampTransaction.this.token2str(token));
            RLog.i(sb.toString(), GetServerTimeStampTransaction.TAG);
            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        if ((mFolderToken != null) && (mOrsRegionUrl != null)) {
                            com.samsung.android.sdk.ssf.file.FileManager.getTimeStamp(CommonApplication.getSsfClient(null),
                                    mFolderToken, mGroupId, TOKEN_GET_TIME_STAMP, mTag, mSsfListener, mOrsRegionUrl, mConnectionTimeout);
                        } else {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("Folder Token is null for the group ID ");
                            sb2.append(mGroupId);
                            RLog.e(sb2.toString(), TAG);
                            stopByError(Integer.valueOf(EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID), "folder token is null in DB");
                        }
                        break;
                    } else {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("Cursor is null for groupID ");
                        sb3.append(mGroupId);
                        RLog.e(sb3.toString(), TAG);
                        GetServerTimeStampTransaction.this.stopByError(Integer.valueOf(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID), "Group Id is null in DB");
                    }
                    //else fall through
                default:
                    break;
            }
            // Closes the cursor on every path after the switch, error paths included.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    private SsfListener mSsfListener = new SsfListener() {

        public void onProgress(int actionId, int progress, Object userData) {
        }

        public void onResponse(int actionId, Object response, SsfResult result, Object userData) {

            RLog.i("FileInformation received successfully", TAG);

            // Only a 200 reaches the actionId switch; every other status goes through the error
            // mapping below.
            if (result.httpStatusCode != 200) {
                StringBuilder sb = new StringBuilder();
                sb.append("Http status code = ");
                sb.append(result.httpStatusCode);
                RLog.i(sb.toString(), GetServerTimeStampTransaction.TAG);

                int status = EnhancedShareErrorCodes.RESULT_ERROR;
                // A zero result code with a non-200 status carries no detail and is reported as a
                // generic error.
                if (result.resultCode == 0) {
                    stopByError(Integer.valueOf(EnhancedShareErrorCodes.RESULT_ERROR), "Error but VolleyError is null");
                    return;
                }

                // Result code 10006 is logged and dropped without notifying the listener.
                if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", GetServerTimeStampTransaction.TAG);
                    return;
                }

                if (result.resultCode == 11001) {
                    status = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(status, "Network timeout occurs.");
                } else if (result.resultCode == 11002) { // NoConnectionError
                    // After stopByError has run, a lost connection is only logged. Otherwise it is
                    // reported as RESULT_NO_NETWORK_CONNECTION.
                    if (mStopped) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("NoConnectionError but it has already been paused");
                        RLog.i(sb2.toString(), TAG);
                    } else {
                        Throwable ex = new Throwable(result.serverErrorMsg);
                        RLog.e(ex, GetServerTimeStampTransaction.TAG);
                        status = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stopByError(status, "No network connection");
                    }
                } else {

                    // The result code gives a first guess: 12000 is a server error, 11000 a
                    // network error, anything else RESULT_ERROR. The server error code then
                    // overrides it: 12001 gives RESULT_BAD_ACCESS_TOKEN, and a negative code is
                    // used as is. For example, resultCode 12000 with serverErrorCode -7 reports
                    // -7, while with serverErrorCode 500 it stays RESULT_SERVER_ERROR.
                    if (result.resultCode == 12000) {
                        status = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (result.resultCode == 11000) {
                        status = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    if (result.serverErrorCode == 12001) {
                        status = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        status = (int) result.serverErrorCode;
                    }

                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("HTTP ERROR [");
                    sb3.append(result.httpStatusCode);
                    sb3.append(" : ");
                    sb3.append(result.serverErrorMsg);
                    sb3.append("]");
                    RLog.e(sb3.toString(), GetServerTimeStampTransaction.TAG);
                    stopByError(status, result.serverErrorMsg);
                }
            } else {
                switch (actionId) {
                    case TOKEN_GET_TIME_STAMP:
                        // With no listener the result is discarded. Otherwise only serverTimestamp
                        // is copied into the ShareResponse, inside the posted runnable.
                        final TimeStampResponse response2 = (TimeStampResponse) response;
                        if (mServerTimeStampListener != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareResponse resp = new ShareResponse();
                                    resp.initServerTimeStampResponse(response2.serverTimestamp);
                                    mServerTimeStampListener.onSuccess(resp);
                                }
                            });
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };

    @Override
    public void cancel(int st) {
        RLog.i("GetServerTimeStampTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int st) {
        // Only logs, the same as cancel.
        RLog.i("GetServerTimeStampTransaction paused ", TAG);
    }

	/**
	 * Reports an error once. The first call sets mStopped, cancels the queued requests tagged mTag
	 * and posts onError; later calls only log. The message is stored in a Bundle under
	 * extra_error_message, and the error code is set inside the posted runnable, just before
	 * onError.
	 */
	private void stopByError(final int result, String serverErrorMsg) {
		if (mStopped) {
			RLog.i("Already stopped mTag="+mTag, TAG);
		} else {

			mStopped = true;
			RequestQueue rQueue = RequestManager.getRequestQueue();
			// Volley's cancelAll(Object) cancels every request in the shared queue whose tag
			// equals mTag, which covers the timestamp request sent from onQueryComplete.
			rQueue.cancelAll(mTag);

			Bundle bundle = new Bundle();
			bundle.putString("extra_error_message",
					serverErrorMsg);

            final EnhancedShareErrorResponse error = new EnhancedShareErrorResponse();
			error.setData(bundle);
			if (mServerTimeStampListener != null) {
				CommonApplication.post(new Runnable() {

					@Override
					public void run() {
						error.setErrorCode(result);
						mServerTimeStampListener.onError(error);
					}

				});
			}
		}
    }

    /**
     * The group id given here is what start() looks up. mTag is stamped with the current time, and
     * the query handler is built with the application's main looper.
     */
    public GetServerTimeStampTransaction(Context context, String groupId, ShareListener listener) {
        super(context);
        mGroupId = groupId;
        this.mServerTimeStampListener = listener;
        this.mTag = System.currentTimeMillis();
        this.mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
    }

    /**
     * Always starts with the content-provider lookup of GroupInfo.CONTENT_URI/group_id/<mGroupId>;
     * the network call waits for onQueryComplete.
     */
    public void start() {
        Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        Uri folderTokenUri = Uri.withAppendedPath(groupUri, mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, folderTokenUri, GROUP_PROJECTION, null, null, null);
    }

    /**
     * Maps an action id to a log label, with an empty string for any other id.
     */
    public String token2str(int token) {
        String ss = "";
        switch (token) {
            case TOKEN_GET_TIME_STAMP:
                ss = "TOKEN_GET_TIME_STAMP";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                ss = "TOKEN_GET_FOLDER_TOKEN";
                break;
            default:
                break;
        }
        return ss;
    }
}
