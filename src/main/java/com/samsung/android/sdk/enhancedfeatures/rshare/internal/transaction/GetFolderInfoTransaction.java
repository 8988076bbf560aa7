/*
 * Fetches a group's folder listing from the server in two asynchronous steps. start() queries the
 * local group table by group id for the folder token and region URL. QueryHandler.onQueryComplete
 * reads those two values and passes them, with the request's paging and filter fields, to
 * FileManager.listDirectoryContent, using mSsfListener as the callback. A 200 response is turned
 * into a CloudResponse and posted to the listener's onSuccess. Every failure, local or remote,
 * goes through stopByError, which reports at most one error per transaction because mStopped is
 * shared by the database callback and the network callback.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.FolderInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.ListDirectoryResponse;

public class GetFolderInfoTransaction extends Transaction{
	private final String TAG = GetFolderInfoTransaction.class.getSimpleName();
	
    /**
     * Request codes for the query handler and the file request; token2str turns them back into
     * names for logging.
     */
    private static final int TOKEN_GET_FOLDER_INFO  = 101;
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;

    
    /**
     * Creation time in milliseconds, used as the request tag for listDirectoryContent so that
     * stopByError can cancel every queued Volley request carrying that same tag.
     */
    private Object mTag;
   
    private FolderInfoRequest mRequest;
    private CloudListener mFolderInfoListener;

    private String mGroupId = null;
    private String mFolderPath;
    private String mFolderName;
    private long mModifiedAfter;
    private int mContentCount;
    private String mContentStart;
    /**
     * The default of true is always replaced in the constructor by request.isContentDeleted().
     */
    private boolean mDeleted = true;
    private int mRevision;
    
      
    
    /**
     * Both values are filled in by the group lookup, and both must be non-null before the
     * directory request is sent.
     */
    private String mFolderToken;
    private String mOrsRegionUrl;
    private QueryHandler mQueryHandler;
    
    /**
     * The columns are later read by name through getColumnIndexOrThrow, so their order here does
     * not matter, but both names must exist in the group table or the read throws.
     */
    private static final String[] GROUP_PROJECTION = new String[] {
        "folder_token",
        "ors_region_url"
    };
    
    
    // Field to check whether the transaction is stopped due to error
    private boolean mStopped = false;  
    
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000,2,2);
    
    
    /**
     * Copies every filter and paging value out of the request at construction time, so start()
     * works only from these fields.
     */
    public GetFolderInfoTransaction(Context context, FolderInfoRequest request, CloudListener listener) {
        super(context);
        
        mRequest = request; 
        mGroupId = request.getGroupId();
        mTag = System.currentTimeMillis();
        mFolderPath = request.getFolderPath();
        mFolderName = request.getFolderorFileName();
        mModifiedAfter = request.getModifiedAfter();
        mContentCount = request.getContentCount();
        mContentStart = request.getContentStart();
        mDeleted  = request.isContentDeleted();
        mRevision = request.getRevision();
        
        mFolderInfoListener = listener;
        
        // The handler is built with the application's main looper, so its query callbacks are
        // delivered on that looper rather than on the caller's thread.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
        
        
    }

    @Override
    public void start() {
        // look up the folder token for the group
        Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        // Builds CONTENT_URI/group_id/<mGroupId>, so a group id "g1" queries .../group_id/g1; the
        // group id also goes along as the query cookie.
        Uri folderTokenUri = Uri.withAppendedPath(groupUri,mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, folderTokenUri, GROUP_PROJECTION, null, null, null);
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
            // The base handler processes the message first, so the log line below appears after
            // the query callback has already run.
            super.handleMessage(msg);

            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        
            RLog.i("###onQueryComplete " + token2str(token),TAG);
            
            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // A null or empty cursor means the group has no stored row, which is reported
                    // as RESULT_GROUP_ID_INVALID. Only the first row is read.
                    if((cursor != null) && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        // If either value is null, the transaction stops with
                        // RESULT_FOLDER_TOKEN_INVALID and no network request is made. The break
                        // still reaches the cursor close below.
                        if ((mFolderToken == null ) || (mOrsRegionUrl == null)){
                            RLog.e("Folder Token is null for the group ID "+mGroupId, TAG);
                            stopByError(EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID,"folder token is null in DB");
                            
                            break;
                        }
                        
                        // TOKEN_GET_FOLDER_INFO comes back as reqWhat in mSsfListener.onResponse,
                        // and mTag ties this request to the cancellation in stopByError.
                        FileManager.listDirectoryContent(CommonApplication.getSsfClient(null), 
                                                         TOKEN_GET_FOLDER_INFO, 
                                                         mFolderToken, 
                                                         mGroupId, 
                                                         mModifiedAfter, 
                                                         mTag, 
                                                         mSsfListener,
                                                         mFolderPath, 
                                                         mFolderName, 
                                                         mContentStart, 
                                                         mContentCount, 
                                                         mRevision, 
                                                         mDeleted, 
                                                         mOrsRegionUrl,
                                                         mConnectionTimeout);
                       
                       
                        

                    }
                    else {
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stopByError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID,"Group id doesn't exist in DB");
                       
                    }
                    break;
            }
            
            // Runs after every branch, including the error paths, so the cursor is always released
            // once it has been read.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    private SsfListener mSsfListener = new SsfListener(){

      
        
        public void onResponse(int reqWhat, Object object, SsfResult ssfResult, Object cookie) {

            RLog.i("FileInformation  response received " ,TAG);
            
            // Any status other than 200 is treated as an error. The result starts as RESULT_ERROR
            // and is refined from resultCode, then from serverErrorCode.
            if (ssfResult.httpStatusCode != 200) {
                
                RLog.i("Http status code = "+ssfResult.httpStatusCode, TAG);
                 
                int result = EnhancedShareErrorCodes.RESULT_ERROR;

                // A resultCode of 0 carries no further detail and is reported as the generic
                // RESULT_ERROR.
                if (ssfResult.resultCode == 0) {
                    stopByError(result, "Error but VolleyError is null");
                } else if (ssfResult.resultCode == 10006) {
                    // a cancelled request is only logged
                    RLog.e("consume cancel error, this is just for release thread", TAG);                   
                } else if (ssfResult.resultCode == 11001) {
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(result, "Network timeout occurs.");

                    
                } else if (ssfResult.resultCode == 11002) {
                    // This branch checks mStopped itself so that a connection error arriving after
                    // a stop is only logged; stopByError would also ignore it.
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        final Throwable cause = new Throwable(ssfResult.serverErrorMsg);
                        RLog.e(cause, TAG);
                        result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stopByError(result, "No network connection");
                    }
                } else {
                    
                    // serverErrorCode is checked after resultCode and overrides it. For example,
                    // resultCode 12000 with serverErrorCode -5 reports -5, while serverErrorCode
                    // 12001 reports RESULT_BAD_ACCESS_TOKEN whatever the resultCode.
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }
                    if (ssfResult.serverErrorCode == 12001L) {
                        result = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0L) {
                        result = (int) ssfResult.serverErrorCode;
                    }                    
                    
                   
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    stopByError(result, ssfResult.serverErrorMsg);
                   
                }
            } else {
               
                final CloudResponse res ;
                switch (reqWhat) {
                    case TOKEN_GET_FOLDER_INFO:
                        // On success, the payload is expected to be a ListDirectoryResponse, which
                        // toCasting copies into a CloudResponse. Any other reqWhat is ignored, and
                        // no callback is made for it.
                        ListDirectoryResponse response = (ListDirectoryResponse)object;
                        res = new CloudResponse();
                        res.toCasting(response);
                    
                        if (mFolderInfoListener != null) {
                            // The success callback is delivered through CommonApplication.post,
                            // the same route stopByError uses for errors. The response must
                            // therefore be final for the Runnable to capture it.
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFolderInfoListener.onSuccess(res);
                           
                                }});
                        }
                        break;
                        
                }
            }
           
        }

        // Progress is not reported for a directory listing.
        @Override
        public void onProgress(int gotBytes, int totalBytes, Object id) {
            
        }
    
    };
    
    /**
     * Only the first call has effect: it sets mStopped, cancels the queued requests tagged with
     * mTag, and posts one onError carrying mGroupId. Later calls only log. If getRequestQueue
     * throws IllegalStateException, the exception is logged and the error is still reported.
     */
    private void stopByError(final int result, final String serverErrorMsg) {
        if (mStopped) {
            RLog.i("Already stopped mTag=" + mTag, TAG);
        } else {
            mStopped = true;
            try {
                RequestQueue rQueue = RequestManager.getRequestQueue();
                rQueue.cancelAll(mTag);
           
            } catch (IllegalStateException exception) {

                RLog.e("requestManager is null " + Log.getStackTraceString(exception), TAG);
            }
            if (mFolderInfoListener != null) {
                CommonApplication.post(new Runnable() {

                    @Override
                    public void run() {
                        EnhancedShareErrorResponse errorResponse = Utils.getError(result, serverErrorMsg);
                        errorResponse.setGroupId(mGroupId);
                        mFolderInfoListener.onError(errorResponse);
                    }
                    
                });
            }
        }
    }
    
    /**
     * cancel and pause only log. They neither set mStopped nor cancel the request, so a pending
     * listing can still reach the listener.
     */
    @Override
    public void cancel(int reason) {
        RLog.i("GetFolderInfoTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int reason) {
        RLog.i("GetFolderInfoTransaction paused ", TAG);
    }
        
    
    /**
     * Returns an empty string for any token other than the two request codes.
     */
    public String token2str(int token) {
        String result = "";

        switch (token) {
            case TOKEN_GET_FOLDER_INFO:
                result = "TOKEN_GET_FOLDER_INFO";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                result = "TOKEN_GET_FOLDER_TOKEN";
                break;
            default:
                break;
        }

        return result;
    }
}
