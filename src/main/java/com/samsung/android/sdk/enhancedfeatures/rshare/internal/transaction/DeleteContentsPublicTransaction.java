/*
 * Deletes a list of paths belonging to one group from the server, one request at a time, and can
 * lower the locally stored quota for each deleted file. start() checks the input and then
 * asynchronously queries the local group-info provider for the folder token and region URL.
 * onQueryComplete removes the first path and sends its delete. Each successful response records
 * the path. While paths remain, it either queries the folder token again (once) or sends
 * TOKEN_NEXT_PATH_DELETE to mHandler, which deletes the next path. When the list is empty,
 * onSuccess receives the group id and every deleted path. The first error goes through stop(),
 * whose mStopped flag lets only one onError be posted. mDeletePathsList is shared by the query
 * handler, the listener and mHandler, and is consumed from the front.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeleteContentsRequestPublicMode;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Deletes shared contents associated with a particular group ID from the RemoteShare Cloud.
 *
 * @hide
 */
public class DeleteContentsPublicTransaction extends Transaction {
    private static final String TAG = DeleteContentsPublicTransaction.class.getSimpleName();

    private DeleteContentsRequestPublicMode mRequest;

    /**
     * reqWhat for delete requests; the success branch counts a response only when reqWhat equals
     * this value.
     */
    private static final int TOKEN_DELETE_FILE = 1;

    /**
     * Message code that makes mHandler delete the next path in the list.
     */
    private static final int TOKEN_NEXT_PATH_DELETE = 2;

    /**
     * Query token for the first folder-token lookup, made by start().
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;

    /**
     * Query token for the one refresh of the folder token, made between deletions.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN_AGAIN = 103;

    private String mDeletePath;

    /**
     * Counts successful deletions; it is only logged.
     */
    private int mDeletedCount = 0;

    ShareListener mResListener = null;

    /**
     * Paths still waiting to be deleted. Each removal at index 0 starts exactly one delete
     * request, and an empty list after a success ends the transaction.
     */
    protected ArrayList<String> mDeletePathsList;

    /**
     * Created on the first successful delete. While it is null, finishing the list posts no
     * success callback.
     */
    protected ArrayList<String> mDeleteReturnPathsList;

    private QueryHandler mQueryHandler;

    /**
     * Read from the group row. The refresh query updates only this value, and mOrsRegionUrl keeps
     * the value from the first lookup.
     */
    private String mFolderToken;

    private String mOrsRegionUrl;

    /**
     * The path of the delete currently in flight. It is written just before each deleteFile call
     * and read when that call succeeds.
     */
    private String pathToBeDeleted;

    /**
     * Replaced in the constructor by the request's push type.
     */
    private DeleteContentsRequestPublicMode.PushType mPushType =
            DeleteContentsRequestPublicMode.PushType.EVERYTIME;

    private String mGroupID;

    /**
     * Set by the first stop(). It blocks any later onError and silences a later no-connection
     * result.
     */
    private boolean mStopped = false;

    /**
     * Becomes true after the refresh query; from then on, the remaining paths go straight to
     * mHandler.
     */
    private boolean isFolderTokenReset = false;

    private static final String[] GROUP_PROJECTION = new String[]{
            "folder_token", "ors_region_url"
    };

    /**
     * Instantiates a new delete contents transaction.
     *
     * @param context the context
     * @param deleteRequest       the delete request
     */
    public DeleteContentsPublicTransaction(Context context, DeleteContentsRequestPublicMode deleteRequest,
                                           ShareListener listener) {
        super(context);
        mRequest = deleteRequest;
        mDeletePathsList = mRequest.getDeletePaths();
        mGroupID = mRequest.getGroupId();
        mResListener = listener;
        mDeletePath = mRequest.getDeletePath();
        // Query results are handled on the main looper of the CommonApplication context.
        mQueryHandler = new QueryHandler(context.getContentResolver(),
                CommonApplication.getContext().getMainLooper());
        mPushType = deleteRequest.getPushType();
    }

    /**
     * Restore quota for delete files
     *
     * @param fileSize : Size of deleted file
     */
    private void restoreQuota(long fileSize) {
        // Does nothing when no quota bundle exists. Byte usage is floored at 0 and the file count
        // is lowered by one with no floor. For example, usage 1000 with fileSize 1500 becomes 0,
        // and a count of 0 becomes -1.
        Bundle quotaBundle = RQuota.get();
        if (quotaBundle != null) {
            long byteUsage = quotaBundle.getLong("byte_usage");
            int fileCount = quotaBundle.getInt("uploaded_file_count");
            long oldByteUsage = byteUsage;
            int oldFileCount = fileCount;

            byteUsage -= fileSize;
            if (byteUsage <= 0) {
                byteUsage = 0;
            }
            fileCount -= 1;

            quotaBundle.putLong("byte_usage", byteUsage);
            quotaBundle.putInt("uploaded_file_count", fileCount);

            RLog.i(String.format("Restore usage %d -> %d",
                    oldByteUsage, byteUsage), TAG);
            RLog.i(String.format("Restore fileCount %d -> %d",
                    oldFileCount, fileCount), TAG);


            // Stores the updated bundle through the quota DB handler.
            RShareApplication.getRQuotaDbHandler().put(quotaBundle);
        }
    }

    /**
     * NONE gives false and EVERYTIME gives true. Any other type gives true only when the list is
     * empty. Because callers remove the path before calling, this means only the last delete asks
     * for a push; for example, three paths give false, false, true.
     */
    private boolean getPushValue(DeleteContentsRequestPublicMode.PushType pushType) {
        boolean sendPush = false;

        if (pushType == DeleteContentsRequestPublicMode.PushType.NONE) {
            sendPush = false;
        } else if (pushType == DeleteContentsRequestPublicMode.PushType.EVERYTIME) {
            sendPush = true;
        } else {
            sendPush = checkContentCount();
        }

        return sendPush;
    }

    private boolean checkContentCount() {
        if (mDeletePathsList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30 * 1000, 2, (float) 2.0);

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int reqWhat, int transferedLength, Object userData) {
            RLog.i("DeleteFile _ onProgress", TAG);
        }

        @Override
        public void onResponse(int reqWhat, Object resObj, SsfResult result, Object userData) {

            Integer errorCode;

            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                // check exception codes.
                errorCode = EnhancedShareErrorCodes.RESULT_ERROR;
                if (result.resultCode == 0) {
                    stop(401, errorCode,
                            "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
                    errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stop(401, errorCode,
                            "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    // Once stopped, a later no-connection result is ignored so that a second
                    // onError is not posted.
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        Throwable t = new Throwable(result.serverErrorMsg);
                        RLog.e(t, TAG);
                        errorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stop(300, errorCode,
                                "No network connection");
                    }
                } else {        // HTTP error or QUOTA error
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
                    RLog.e("HTTP ERROR [" + result.httpStatusCode
                            + " : " + result.serverErrorMsg + "]", TAG);
                    stop(401, errorCode,
                            result.serverErrorMsg);
                }
            } else { //Success case
                // Only delete responses are counted. The quota is restored only when a body is
                // present and the request asks for it.
                if (reqWhat == TOKEN_DELETE_FILE) {
                    RLog.i("Deleted the path " + pathToBeDeleted + " from server", TAG);
                    mDeletedCount++;
                    if (resObj != null && mRequest.isNeedtoReduceQuota())
                        restoreQuota(((DeleteFileResponse) resObj).getSize());

                    if (mDeleteReturnPathsList == null) {
                        mDeleteReturnPathsList = new ArrayList<String>();
                    }
                    mDeleteReturnPathsList.add(pathToBeDeleted);
                }
                // After the first success the folder token is queried again. After that refresh,
                // each further success sends the next path directly.
                if (mDeletePathsList.size() != 0) {
                    if (isFolderTokenReset) {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_PATH_DELETE);
                    } else {
                        //Get the group token for GroupID
                        Uri groupinfo = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                                "group_id");
                        Uri groupid = Uri.withAppendedPath(groupinfo, mGroupID);
                        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN, mGroupID, groupid,
                                DeleteContentsPublicTransaction.GROUP_PROJECTION, null, null, null);
                    }
                } else {
                    // All paths are done. The response carries the group id as its content token
                    // and the deleted paths in the order they were deleted.
                    if (mDeleteReturnPathsList != null) {
                        RLog.i("Total path deleted is  " + mDeletedCount +
                                " and the List is " + mDeleteReturnPathsList.toString(), TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse response = new ShareResponse();
                                response.setContentToken(mGroupID);
                                response.setContentUrls(mDeleteReturnPathsList
                                        .toArray(new String[mDeleteReturnPathsList.size()]));
                                if (mResListener != null) {
                                    mResListener.onSuccess(response);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the transaction.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == TOKEN_NEXT_PATH_DELETE) {
                // substring(1) drops the first character before sending, so "/a/b.jpg" is sent as
                // "a/b.jpg"; every path therefore needs at least one character.
                pathToBeDeleted = mDeletePathsList.remove(0);
                FileManager.deleteFile(CommonApplication.getSsfClient(null),
                        TOKEN_DELETE_FILE, 0, mSsfListener, null,
                        pathToBeDeleted.substring(1), null, mGroupID, mFolderToken,
                        getPushValue(mPushType), mOrsRegionUrl, mConnectionTimeout);
            }
        }
    };

    private void stop(int action, int errNo, String errMsg) {
        // Guards against posting more than one error callback for the same transaction.
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
        } else {
            mStopped = true;
            final EnhancedShareErrorResponse res = Utils.getError(errNo, errMsg);
            res.setContentToken(mGroupID);
            if (mResListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mResListener.onError(res);
                    }
                });
            }
            RLog.e(errMsg, TAG);
        }
    }

    @Override
    public void start() {
        // Invalid input is only logged; no listener callback is made.
        if (mGroupID == null || mDeletePathsList == null || mDeletePathsList.size() == 0) {
            RLog.e("Invalid Input. groupid: " + mGroupID + " mDeletePathList: " + mDeletePathsList,
                    TAG);
        } else {
            //Get the group token for GroupID
            Uri groupinfo = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                    "group_id");
            Uri groupid = Uri.withAppendedPath(groupinfo, mGroupID);
            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupID, groupid, GROUP_PROJECTION,
                    null, null, null);
        }
    }

    private class QueryHandler extends RQueryHandler {
        /**
         * Instantiates a new query handler of Query Process
         *
         * @param cr         the abstraction for making content providers data available
         * @param looperMain looper by which the query run
         */
        public QueryHandler(ContentResolver cr, Looper looperMain) {
            super(cr, looperMain);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        /*
         * Reads the folder token of the group and starts or resumes deleting the paths.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);

            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // No row for the group is reported as an invalid group id.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        mFolderToken = cursor.getString(cursor
                                .getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor
                                .getColumnIndexOrThrow("ors_region_url"));

                        // The first delete starts only when both the token and the region URL are
                        // present.
                        if (mFolderToken != null && mOrsRegionUrl != null) {
                            pathToBeDeleted = mDeletePathsList.remove(0);
                            FileManager.deleteFile(CommonApplication.getSsfClient(null),
                                    TOKEN_DELETE_FILE, 0, mSsfListener, null,
                                    pathToBeDeleted.substring(1), null, mGroupID, mFolderToken,
                                    getPushValue(mPushType), mOrsRegionUrl, mConnectionTimeout);
                        } else {
                            RLog.e("Folder Token is null for the group ID " + mGroupID, TAG);
                            stop(401, EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID,
                                    "No folderToken in DB");
                        }
                    } else {
                        RLog.e("Cursor is null for groupID " + mGroupID, TAG);
                        stop(401, EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "No groupID in DB");
                    }
                    break;
                case TOKEN_GET_FOLDER_TOKEN_AGAIN:
                    // Only folder_token is re-read here. The flag is set before the next delete is
                    // queued, so no further refresh query is made.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        isFolderTokenReset = true;
                        mFolderToken = cursor.getString(cursor
                                .getColumnIndexOrThrow("folder_token"));
                        mHandler.sendEmptyMessage(TOKEN_NEXT_PATH_DELETE);
                    } else {
                        RLog.e("Folder Token is null for the group ID " + mGroupID, TAG);
                        stop(401, EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID,
                                "No folderToken in DB");
                    }
                    break;
            }
            // The cursor is closed after either token has been handled.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Only TOKEN_DELETE_FILE has a name, so the query tokens log as, for example, "TOKEN_UNKNOWN
     * (102)".
     */
    public String token2str(int token) {
        String result;
        switch (token) {
            case TOKEN_DELETE_FILE:
                result = "TOKEN_DELETE_FILE";
                break;
            default:
                result = "TOKEN_UNKNOWN (" + token + ")";
        }
        return result;
    }
}
