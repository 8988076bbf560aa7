/*
 * Resolves a shared content token into a group id and a folder region URL, and records them in the
 * local group table. start() asks ShareManager.getSharedContentsInfo for the token's shared
 * information. A 200 response that has a to_multi value becomes the cookie of a query for a group
 * row keyed by contents token. QueryHandler then either updates the matching row or inserts a new
 * row keyed by group id, and that insert or update callback posts a ShareResponse to the listener.
 * Network errors are mapped to error codes and posted to onError with the content token attached.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.util.ArrayList;

public class GetFolderOrsTransaction extends Transaction {

    protected static final String TAG = GetFolderOrsTransaction.class.getSimpleName();
    /**
     * onResponse acts only on a reqWhat equal to TOKEN_GET_SHARED_CONTENT. token2str names these
     * three constants but none of the folder tokens below.
     */
    protected static final int TOKEN_GET_SHARED_CONTENT = 1;
    protected static final int TOKEN_INSERT_CONTENTS = 2;
    protected static final int TOKEN_INSERT_MEDIA = 3;

    /**
     * These tokens chain the local steps: a TOKEN_CHECK_FOLDER query leads to either a
     * TOKEN_UPDATE_FOLDER update or a TOKEN_INSERT_FOLDER insert.
     */
    private static final int TOKEN_INSERT_FOLDER = 4;
    private static final int TOKEN_CHECK_FOLDER = 5;
    private static final int TOKEN_UPDATE_FOLDER = 6;

    

    private ArrayList<String> mAppList = new ArrayList<>();

    private ShareListener mListener;
    
    private String mContentToken;

    private QueryHandler mQueryHandler;

    private static final String[] CONTENT_TOKEN_PROJECTION = new String[] {
            "folder_token", 
            "group_id",
            "public_url"
    };

    private int mContentCount;
    /**
     * The start index and the count are passed unchanged as the paging arguments of
     * getSharedContentsInfo.
     */
    private int mContentStart = 1;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2);

    /**
     * A null or empty shareAppid throws IllegalArgumentException before any field is set, while
     * shareCid is stored without any check.
     */
    public GetFolderOrsTransaction (Context context, String contentToken, ShareListener listener,String shareAppid ,String shareCid) {
        super(context);

        if (TextUtils.isEmpty(shareAppid)) {
            throw new IllegalArgumentException("appid is null or empty");
        }
        mShareAppid  = shareAppid ;
        mShareCid = shareCid ;
        mListener = listener;
        mContentToken = contentToken;
        // The handler is given the application's main looper, so the query, insert and update
        // callbacks below are delivered on it.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext()
                .getMainLooper());
    }
    

    
   

    @Override
    public void start() {

        // With a null content token, no request is sent and the listener is never called.
        if (mContentToken != null) {
           
            ShareManager.getSharedContentsInfo(CommonApplication.getSsfClient(null), 
                    mSsfListener, 
                    mContentStart, 
                    mContentCount, 
                    null, 
                    1,
                    mContentToken, 
                    null, 
                    false, 
                    mConnectionTimeout, 
                    "app");
     
            
           
            RLog.i("mContentToken  is : "+mContentToken, TAG);
        }
    }
    
    /**
     * SsfListener for the shared contents info request
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(final int reqWhat, Object object, SsfResult result, Object id) {

            // Every non-200 branch posts its own onError with the content token attached. Unlike
            // the other branches, the generic one below logs serverErrorMsg but passes null as the
            // message to Utils.getError.
            if (result.httpStatusCode != 200) {

                int resultcode = EnhancedShareErrorCodes.RESULT_ERROR;

                // A resultCode of 0 carries no detail and is reported as RESULT_ERROR.
                if (result.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    final int finalResult = resultcode ;
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(finalResult, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                            

                        }

                    });
                    
                } else if (result.resultCode == 11001) {
                    // The code name is logged through RShare.result2str before it is posted to the
                    // listener.
                    resultcode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    RLog.e(RShare.result2str(resultcode), TAG);
                    final int finalResult = resultcode;
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(finalResult, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                            

                        }

                    });
                } else if (result.resultCode == 11002) {

                    Throwable cause = new Throwable("no connection or socket error");
                    RLog.e(cause, TAG);
                    resultcode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    final int finalResult = resultcode;
                    
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(finalResult, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                            

                        }

                    });

                } else {
                    // serverErrorCode is checked last and overrides the resultCode mapping. For
                    // example, resultCode 11000 with serverErrorCode 12001 reports
                    // RESULT_BAD_ACCESS_TOKEN rather than RESULT_NETWORK_ERROR.
                    if (result.resultCode == 12000) {
                        resultcode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (result.resultCode == 11000) {
                        resultcode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }
                    if (result.serverErrorCode == 12001L) {
                        resultcode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0L) {
                        resultcode = (int) result.serverErrorCode;
                    }
                    
                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    // Copied into a final local because the anonymous Runnable can only capture
                    // effectively final variables, and resultcode is reassigned above.
                    final int finalResult = resultcode ;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(finalResult, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);

                        }
                        
                    });
                }
            } else {
                switch (reqWhat) {

                    case TOKEN_GET_SHARED_CONTENT:
                        final GetSharedContentsInfoResponse resp = (GetSharedContentsInfoResponse) object;

                        // A response without to_multi means the server knows no group for this
                        // token. That case is reported as RESULT_NO_SUCH_CONTENT_TOKEN by calling
                        // onError directly on the callback's thread, not through
                        // CommonApplication.post.
                        if (resp.to_multi != null) {

                            Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "contents_token");
                            // Builds CONTENT_URI/contents_token/<contents_token>. The whole
                            // response is passed as the cookie so that the query, insert and
                            // update callbacks can read to_multi and the contents list.
                            Uri folderTokenUri = Uri.withAppendedPath(groupUri, resp.contents_token);

                            mQueryHandler.startQuery(TOKEN_CHECK_FOLDER, resp, folderTokenUri, null, null, null,
                                    null);

                        } else {
                            EnhancedShareErrorResponse errorResponse = Utils.getError
                                                        (EnhancedShareErrorCodes.RESULT_NO_SUCH_CONTENT_TOKEN, 
                                                        "No such content token at server");
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                        }

                }
            }

        }

        @Override
        public void onProgress(int totalBytesExpected, int totalBytes, Object cookie) {

        }
    };

   

   

    /**
     * QueryHandler class for return from cursor
     * 
     */
    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr, Looper mainLooper) {
            super(cr, mainLooper);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("## on onQueryComplete", TAG);
            switch (token) {
                case TOKEN_CHECK_FOLDER:
                    GetSharedContentsInfoResponse resp;
                    // If a row already exists for the contents token, its region URL and group id
                    // are updated in place. Otherwise a new row with all three values is inserted
                    // through the group_id/<to_multi> URI. Both branches read contents.get(0), so
                    // the response must hold at least one content item.
                    if ((cursor != null) && (cursor.getCount() > 0)) {

                        resp = (GetSharedContentsInfoResponse) cookie;
                      
                        ContentValues values = new ContentValues();
                        values.put("ors_region_url", resp.contents.get(0).getOriginal());
                        values.put("group_id", resp.to_multi);

                        Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "contents_token");
                        Uri folderTokenUri = Uri.withAppendedPath(groupUri, resp.contents_token);
                        
                        mQueryHandler.startUpdate(TOKEN_UPDATE_FOLDER, cookie, folderTokenUri, values, null, null);

                    } else {
                        resp = (GetSharedContentsInfoResponse) cookie;
                        ContentValues values = new ContentValues();
                        values.put("group_id", resp.to_multi);
                        values.put("contents_token", resp.contents_token);
                        values.put("ors_region_url", resp.contents.get(0).getOriginal());

                        Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
                        Uri folderTokenUri = Uri.withAppendedPath(groupUri, resp.to_multi);
                        mQueryHandler.startInsert(TOKEN_INSERT_FOLDER, resp, folderTokenUri, values);
                    }
                    break;
                default:
                    break;

            }
            // The cursor is closed after either branch has used it.
            if (cursor != null) {
                cursor.close();
            }

        }

        @Override
        protected void onInsertComplete(int token, final Object cookie, Uri uri) {
            switch (token) {
                case TOKEN_INSERT_FOLDER:
                    // A null uri means the insert failed. That is logged and reported to the
                    // listener as an error.
                    if (uri != null) {
                        RLog.i("Insertion completed Successfully" + ((GetSharedContentsInfoResponse) cookie).toString(),
                                TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                // The success response is built from the cookie: the group id
                                // comes from to_multi, and the folder URL from the first content's
                                // original URL, the same value just written to the table.
                                ShareResponse response = new ShareResponse();
                                response.setGroupId(((GetSharedContentsInfoResponse) cookie).to_multi);
                                response.setFolderOrsUrl(((GetSharedContentsInfoResponse) cookie).contents.get(0).getOriginal());
                                mListener.onSuccess(response);
                            }
                            
                        });
                        
                    } else {
                        RLog.i("Couldn't insert", TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_ERROR, null);
                                errorResponse.setContentToken(mContentToken);
                                mListener.onError(errorResponse);
                            }
                        });
                    }
                default:
                    break;

            }
        }
        
        

        @Override
        protected void onUpdateComplete(int token, final Object cookie, int result) {
            switch (token) {
                case TOKEN_UPDATE_FOLDER:
                    // Only a positive row count leads to onSuccess. A count of 0 is logged, and
                    // neither onSuccess nor onError is called.
                    if (result > 0) {
                        RLog.i("Update completed Successfully row count: "
                                + ((GetSharedContentsInfoResponse) cookie).toString(), TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse response = new ShareResponse();
                                response.setGroupId(((GetSharedContentsInfoResponse) cookie).to_multi);
                                response.setFolderOrsUrl(((GetSharedContentsInfoResponse) cookie).contents.get(0).getOriginal());
                                mListener.onSuccess(response);
                            }
                            
                        });
                        
                    } else {
                        RLog.i("Couldnot update, total row count :" + result, TAG);
                    }
                default:
                    break;
            }
        }
    }
    
    /**
     * Returns an empty string for every token except the first three, including the folder tokens
     * 4 to 6.
     */
    public String token2str(int token) {
        String result = "";

        switch (token) {
            case TOKEN_GET_SHARED_CONTENT:
                result = "TOKEN_GET_SHARED_CONTENT";
                break;
            case TOKEN_INSERT_CONTENTS:
                result = "TOKEN_INSERT_CONTENTS";
                break;
            case TOKEN_INSERT_MEDIA:
                result = "TOKEN_INSERT_MEDIA";
                break;

            default:
                break;
        }

        return result;
    }
}
