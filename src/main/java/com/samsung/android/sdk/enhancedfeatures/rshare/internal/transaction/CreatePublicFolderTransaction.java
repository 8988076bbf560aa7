/*
 * Creates a shared public folder for a group in a chain of asynchronous steps and reports the
 * result to a ShareListener. start() inserts a placeholder Media row. When that insert completes,
 * the QueryHandler sends a share request through ShareManager. On HTTP 200 the SsfListener inserts
 * the returned folder and contents tokens, with the ors region URL, into GroupInfo. When that
 * insert completes, the handler builds a ShareResponse and calls onSuccess. Each step starts from
 * the callback of the one before, so they run in this order, and network failures are mapped to
 * error codes and posted to onError.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreatePublicFolderTokenRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.TimeZone;

public class CreatePublicFolderTransaction extends Transaction {

    protected static final String TAG = CreatePublicFolderTransaction.class.getSimpleName();
    private String mGroupId;
    private GcmType mGcmPriority;

    /**
     * These tokens tell the callbacks which step finished: the Media insert, the share request,
     * and the GroupInfo insert.
     */
    protected static final int TOKEN_INSERT_MEDIA = 3;
    private static final int TOKEN_SEND_SHARE_INFO = 4;
    private static final int TOKEN_GROUP_ID_FOLDER_TOKEN = 5;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);
    /**
     * Set in start() only for logging; the share request reads the default time zone again.
     */
    private String mTzStr;

    private QueryHandler mQueryHandler;
    private ShareListener mListener;
    private CreatePublicFolderTokenRequest mRequest;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int reqId, Object commonResponse, SsfResult result, Object userData) {
            // resultCode 0, 11001 and 11002 map straight to the generic error, timeout and
            // no-connection codes. Each branch copies the code into a final local so the posted
            // runnable can capture it.
            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                int errorCode = EnhancedShareErrorCodes.RESULT_ERROR;
                if (result.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    final int finalErrorCode = errorCode;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalErrorCode, null));
                        }
                    });
                } else if (result.resultCode == 11001) {
                    errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    RLog.e(RShare.result2str(errorCode), TAG);
                    final int finalErrorCode = errorCode;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalErrorCode, null));
                        }
                    });
                } else if (result.resultCode == 11002) {
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    errorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    final int finalErrorCode = errorCode;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalErrorCode, null));
                        }
                    });
                } else {
                    // resultCode 12000 picks the server error and 11000 the network error; then
                    // the server error code can override either. Code 12001 gives
                    // RESULT_BAD_ACCESS_TOKEN, and a negative code is passed on as is; for
                    // example, resultCode 12000 with serverErrorCode -7 reports -7.
                    if (result.resultCode == 12000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (result.resultCode == 11000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }
                    if (result.serverErrorCode == 12001L) {
                        errorCode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    final int finalErrorCode = errorCode;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalErrorCode, null));
                        }
                    });
                }
            } else {
                // Only the share request uses this listener, so TOKEN_SEND_SHARE_INFO is the one
                // reqId handled; a body of another type leads to no callback.
                switch (reqId) {
                    case TOKEN_SEND_SHARE_INFO: {
                        if (commonResponse instanceof ShareContentsResponse) {
                            ShareContentsResponse response = (ShareContentsResponse) commonResponse;
                            ContentValues cv = new ContentValues();
                            cv.put("group_id", mGroupId);
                            cv.put("folder_token", response.folder_token);
                            cv.put("contents_token", response.contents_token);
                            // This stored region URL is what CloudContentsInfoTransaction later
                            // puts in front of public download links.
                            cv.put("ors_region_url", EasySignUpInterface.getUrl(mContext, "ors"));
                            // Passes the response as the cookie, so the completion step can build
                            // the ShareResponse without querying again.
                            mQueryHandler.startInsert(TOKEN_GROUP_ID_FOLDER_TOKEN, commonResponse, RShare.GroupInfo.CONTENT_URI, cv);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onProgress(int reqId, int progress, Object userData) {
        }

    };

    public CreatePublicFolderTransaction(Context context, CreatePublicFolderTokenRequest request, ShareListener listener) {
        super(context);
        mRequest = request;
        mListener = listener;
        // The handler is bound to the application's main looper, not to the caller's thread.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
        mGroupId = mRequest.getGroupID();
        mGcmPriority = mRequest.getGCMType();
    }

    @Override
    public void start() {
        TimeZone tz = TimeZone.getDefault();
        mTzStr = tz.getID();
        RLog.i(String.format("tz = [%s]", mTzStr), TAG);
        ContentValues cv = new ContentValues();
        // The current time in milliseconds fills contents_token in this placeholder row; the
        // server's contents token is stored later in GroupInfo.
        cv.put("contents_token", System.currentTimeMillis());
        cv.put("app", "folder");
        cv.put("to_list", mGroupId);
        // The network request is sent only from this insert's completion with a non-null uri.
        mQueryHandler.startInsert(TOKEN_INSERT_MEDIA, mGroupId, RShare.Media.CONTENT_URI, cv);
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
            // Lets the base class dispatch the message first, then logs which token it carried.
            super.handleMessage(msg);

            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            switch (token) {
                case TOKEN_INSERT_MEDIA: {
                    // A null uri means the Media insert failed; the only action is a log line and
                    // an empty posted runnable, so the listener gets no callback.
                    if (uri == null) {
                        RLog.e("insert failed", TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        ArrayList<ContentForShare> list = new ArrayList<ContentForShare>();

                        ContentForShare contentForShare;

                        // With no contents, the ors URL is shared with type "folderURL"; otherwise
                        // only the first item's remoteUri is shared as image/jpeg, and later items
                        // are ignored.
                        if (mRequest.getContents() == null || mRequest.getContents().isEmpty()) {
                            contentForShare = new ContentForShare(EasySignUpInterface.getUrl(mContext, "ors"), "folderURL");
                        } else {
                            contentForShare = new ContentForShare(
                                    mRequest.getContents().get(0).remoteUri,
                                    "image/jpeg");
                        }

                        list.add(contentForShare);

                        ShareContentsRequest body = new ShareContentsRequest(null, null, list, null, mGroupId, 2, null);

                        GenerateShareContentsRequest req = new GenerateShareContentsRequest();

                        req.setSsfClient(CommonApplication.getSsfClient(null));
                        req.setReqId(TOKEN_SEND_SHARE_INFO);
                        req.setCallback(mSsfListener);
                        req.setBody(body);
                        req.setUserData(null);
                        req.setTimeZone(TimeZone.getDefault().getID());
                        req.setSendPush(true);
                        req.setTag(TOKEN_SEND_SHARE_INFO);
                        // The GCM type passed to the server is the string form of the priority
                        // taken from the request.
                        req.setGcmType(mGcmPriority.toString());
                        req.setTimeout(mConnectionTimeout);
                        req.setSilencePush(false);

                        ShareManager.shareContents(req);
                    }
                    break;
                }
                case TOKEN_GROUP_ID_FOLDER_TOKEN: {
                    // The cookie is the ShareContentsResponse passed to startInsert by the
                    // listener, so the cast holds for this token; onSuccess runs without checking
                    // the inserted uri.
                    ShareContentsResponse resp = (ShareContentsResponse) cookie;
                    ShareResponse shareResponse = new ShareResponse();
                    shareResponse.initCreatePublicFolderTokenResponse(resp.folder_token, resp.getContentToken(), resp.expired_time);
                    mListener.onSuccess(shareResponse);
                    RLog.i("Folder token inserted in db", TAG);
                    break;
                }
            }
        }
    }

    /**
     * Returns a readable name for a query token, used in logs.
     */
    public String token2str(int token) {
        // Tokens without a case, including TOKEN_GROUP_ID_FOLDER_TOKEN, are logged with an empty
        // name.
        String s = "";
        switch (token) {
            case TOKEN_INSERT_MEDIA:
                s = "TOKEN_INSERT_MEDIA";
                break;
            case TOKEN_SEND_SHARE_INFO:
                s = "TOKEN_SEND_SHARE_INFO";
                break;
        }
        return s;
    }

}
