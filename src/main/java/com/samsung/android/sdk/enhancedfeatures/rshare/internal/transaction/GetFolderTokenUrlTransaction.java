/*
 * Asks the share server to create folder share items for a content token, records the returned
 * folder token in the local group table, and reports the result to a ShareListener. start() sends
 * the asynchronous request. On failure, mSsfListener maps the reply to an error code. On success,
 * it passes the server response as the cookie of a query for the group row with that content
 * token. QueryHandler then updates that row, or inserts a new one when none exists, and posts a
 * ShareResponse with URLs, group id and expiry times. updateFolderToken is a separate blocking
 * path that reads a group's stored contents token and rewrites its folder token.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsRequest;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.share.io.URLDetail;

import java.util.concurrent.ExecutionException;

public class GetFolderTokenUrlTransaction extends Transaction {
	protected static final String TAG = GetFolderTokenUrlTransaction.class.getSimpleName();
	/**
	 * Tokens 5, 6 and 4 tag the query, update and insert run through QueryHandler, so each
	 * completion callback can tell which step finished; token 1 tags the server request.
	 */
	private static final int TOKEN_CHECK_FOLDER = 5;
	private static final int TOKEN_UPDATE_FOLDER = 6;
	protected static final int TOKEN_GET_SHARED_CONTENT = 1;
	protected static final int TOKEN_INSERT_CONTENTS = 2;
	protected static final int TOKEN_INSERT_MEDIA = 3;
	private static final int TOKEN_INSERT_FOLDER = 4;
	private String mContentToken;
	private String[] mUrlIds;
	private QueryHandler mQueryHandler;
    private final ShareListener mContentInfoListener;
    private String mGroupid;
    /**
     * Shared by the asynchronous request in start() and the blocking one in updateFolderToken.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

	/**
	 * Leaves the token, URL ids, listener and query handler null, so start() sends nothing because
	 * mContentToken is null.
	 */
	public GetFolderTokenUrlTransaction() {
        super(null);
        mContentInfoListener = null;
    }

    /**
     * The query handler is built here on the application's main looper, and the database steps
     * that follow a successful server reply are started through it.
     */
    public GetFolderTokenUrlTransaction(Context mContext, String contentToken, ShareListener listener,  boolean autorefresh, String[] urlIds) {
        super(mContext);
		mContentInfoListener = listener;
        this.mContentToken = contentToken;
        this.mUrlIds = urlIds;
		mQueryHandler = new QueryHandler(mContext.getContentResolver(), CommonApplication.getContext().getMainLooper());
    }

	@Override
    public void start()   {
		if (this.mContentToken != null) {
			CreateFolderShareItemsRequest req = new CreateFolderShareItemsRequest();
			req.url_ids = mUrlIds;
			ShareManager.createFolderShareItem(CommonApplication.getSsfClient(null), TOKEN_GET_SHARED_CONTENT, mSsfListener, mContentToken, true, req, mConnectionTimeout);
			RLog.i("mContentToken  is : " + mContentToken, TAG);
		}
    }

	/**
	 * Maps tokens 1 to 3 to their names for logging; any other value, including the query handler
	 * tokens 4 to 6, gives an empty string.
	 */
	public String token2str(int token) {
		String s = "";
		switch (token) {
		case TOKEN_GET_SHARED_CONTENT:
			s = "TOKEN_GET_SHARED_CONTENT";
			break;
		case TOKEN_INSERT_CONTENTS:
			s = "TOKEN_INSERT_CONTENTS";
			break;
		case TOKEN_INSERT_MEDIA:
			s = "TOKEN_INSERT_MEDIA";
			break;
		}
		return s;
	}

    /**
     * Blocking refresh of one group's folder token. Returns false when the group row is missing,
     * its contents_token is null, or the server call throws ExecutionException. Returns true
     * whenever a response arrives, even if it carries no folder token and nothing is written. For
     * example, a group row holding a contents token plus a reply with folder_token set leads to
     * that row's folder_token being updated, the refresh time being stored, and true.
     * InterruptedException is not caught and reaches the caller.
     */
    public boolean updateFolderToken(String groupId) throws ExecutionException, InterruptedException {
        CreateFolderShareItemsResponse response = null;
        boolean result = true;
        Cursor c;
        // The token used below is read from the group's row, not the one given to the constructor.
        String groupContentToken = null;
        Uri uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        uri = Uri.withAppendedPath(uri, groupId);

        // Only the first row matched by group_id is read, and the cursor is closed whether or not
        // it had rows.
        c = RShareApplication.getRShareDbHandler().query(uri, null, null, null, null);

        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            groupContentToken = c.getString(c.getColumnIndexOrThrow("contents_token"));
        }
        if (c != null) {
            c.close();
        }
        if(groupContentToken != null) {
            try {
                CreateFolderShareItemsRequest req = new CreateFolderShareItemsRequest();
                req.url_ids = mUrlIds;
                // A failing call is only printed by the catch below, which leaves response null
                // and makes the method return false.
                response = ShareManager.createFolderShareItemSync(CommonApplication.getSsfClient(null), TOKEN_GET_SHARED_CONTENT, groupContentToken, true, req, mConnectionTimeout);
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (response != null) {
                // A reply without a folder token leaves the database and the stored refresh time
                // untouched, yet result stays true.
                if(response.folder_token != null) {
                    uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
                    uri = Uri.withAppendedPath(uri, groupId);

                    ContentValues cv = new ContentValues();
                    cv.put("folder_token", response.folder_token);
                    RShareApplication.getRShareDbHandler().update(uri, cv, null, null);
                    // The refresh time is stored right after the update call, whatever row count
                    // that call returns.
                    EPref.putLong("last_folder_token_refresh_time", System.currentTimeMillis());
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Handles the server reply from start(). Any status other than 200 is turned into an error
     * code and posted to the listener through CommonApplication.post. A 200 reply for
     * TOKEN_GET_SHARED_CONTENT starts the database check, and replies with any other reqWhat are
     * ignored.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int reqWhat, Object object, SsfResult ssfResult, Object extra) {
            if (ssfResult.httpStatusCode != 200) {
                int result = EnhancedShareErrorCodes.RESULT_ERROR;
                // A failed status with result code 0 carries no further detail, so the generic
                // RESULT_ERROR is reported.
                if (ssfResult.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errResponse = Utils.getError(finalResult, null);
                            errResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errResponse);
                        }
                    });
                } else if (ssfResult.resultCode == 11001) {
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    RLog.e(RShare.result2str(result), TAG);
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errResponse = Utils.getError(finalResult, null);
                            errResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errResponse);
                        }
                    });
                } else if(ssfResult.resultCode == 11002) {
                    Throwable exception = new Throwable("no connection or socket error");
                    RLog.e(exception, TAG);
                    result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errResponse = Utils.getError(finalResult, null);
                            errResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errResponse);
                        }
                    });
                } else { // server error detail
                    // The result code sets a base value, then the server error code can override
                    // it. For example, result code 12000 with server error code 12001 reports
                    // RESULT_BAD_ACCESS_TOKEN, and with server error code -3 it reports -3 as the
                    // result. Any other result code with a non-negative server code keeps
                    // RESULT_ERROR.
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    if (ssfResult.serverErrorCode == 12001L) {
                        result = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        result = (int) ssfResult.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errResponse = Utils.getError(finalResult, null);
                            errResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errResponse);
                        }
                    });
                }
            }else {
                switch(reqWhat) {
                    case TOKEN_GET_SHARED_CONTENT:
                        final CreateFolderShareItemsResponse response = (CreateFolderShareItemsResponse)object;
                        // The whole response travels as the query cookie, so the later insert or
                        // update callback can build the ShareResponse from it.
                        if(response.folder_token != null) {
                            Uri uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "contents_token");
                            uri = Uri.withAppendedPath(uri, mContentToken);
                            // Should check whether the data available in the DB or not.
                            mQueryHandler.startQuery(TOKEN_CHECK_FOLDER, response, uri, null, null, null, null);
                        }else {
                            // Unlike the failure paths above, this error is delivered straight
                            // from the listener callback rather than through
                            // CommonApplication.post.
                            EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_NO_SUCH_CONTENT_TOKEN, "no such ContentToken at server");
                            error.setContentToken(mContentToken);
                            mContentInfoListener.onError(error);
                        }

                        break;
                }
            }

        }

        @Override
        public void onProgress(int what, int progress, Object id) {

        }
    };

	/**
	 * Chains the database steps after a successful reply. It runs a query on the group row by
	 * content token, then either an update or an insert, each tagged with its own token and
	 * carrying the server response as cookie.
	 */
	private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }


		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			RLog.i("## on onQueryComplete", TAG);
			switch (token) {
				case TOKEN_CHECK_FOLDER:
					// A null or empty cursor means no group row has this content token yet, so the
					// else branch inserts one holding both tokens; otherwise the existing row gets
					// the new folder token.
					if(cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
                        // Read before the cursor is closed. mGroupid is set only on this path, so
                        // the insert path reports whatever mGroupid already holds, which is null
                        // for a new instance.
                        mGroupid = cursor.getString(cursor.getColumnIndex("group_id"));
						cursor.close();
						CreateFolderShareItemsResponse response = (CreateFolderShareItemsResponse)cookie;
						ContentValues cv = new ContentValues();
						cv.put("folder_token", response.folder_token);
						Uri uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "contents_token");
						uri = Uri.withAppendedPath(uri, mContentToken);
						mQueryHandler.startUpdate(TOKEN_UPDATE_FOLDER, cookie, uri, cv, null, null);
					} else {
						if (cursor != null) {
							cursor.close();
						}
						CreateFolderShareItemsResponse response = (CreateFolderShareItemsResponse)cookie;
						ContentValues cv = new ContentValues();
						cv.put("folder_token", response.folder_token);
						cv.put("contents_token", mContentToken);
						Uri uri = RShare.GroupInfo.CONTENT_URI;
						mQueryHandler.startInsert(TOKEN_INSERT_FOLDER, response, uri, cv);
					}
					break;
			}
		}

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {

            switch (token) {
                case TOKEN_INSERT_FOLDER:
                    // A null uri means the insert did not happen. That is logged and reported to
                    // the listener as an error.
                    if (uri != null) {
                        final CreateFolderShareItemsResponse response = (CreateFolderShareItemsResponse)cookie;
                        RLog.i("Insertion completed Successfully" + response, TAG);
                        ShareUrlItem[] urlsResponse = null;
												// With no URLs in the reply the listener receives a
												// null array rather than an empty one. Otherwise the
												// array keeps the reply's order, so two URL details
												// give a two-item array.
												if (response.urls != null) {
                          urlsResponse = new ShareUrlItem[response.urls.length];
                          int urlIndex = 0;
                          for(URLDetail urlDetail : response.urls) {
                            ShareUrlItem shareUrlItem = new ShareUrlItem();
                            shareUrlItem.setExpiredTime(urlDetail.expired_time);
                            shareUrlItem.setId(urlDetail.id);
                            shareUrlItem.setUrl(urlDetail.url);
                            urlsResponse[urlIndex++] = shareUrlItem;
                          }
												}
												final ShareUrlItem[] finalUrls = urlsResponse;
                        // Delivered through CommonApplication.post, as the error paths are.
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse publicFolderResponse = new ShareResponse();
                                publicFolderResponse.setFolderToken(response.folder_token);
                                publicFolderResponse.setUrls(finalUrls);
                                publicFolderResponse.setGroupId(mGroupid);
                                publicFolderResponse.setContentTokenExpiryTime(response.content_token_expired_time);
                                publicFolderResponse.setFolderTokenExpiryTime(response.folder_token_expired_time);
                                mContentInfoListener.onSuccess(publicFolderResponse);
                            }
                        });

                    }else {
                        RLog.i("Couldn't insert", TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                EnhancedShareErrorResponse errResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_ERROR, null);
                                errResponse.setContentToken(mContentToken);
                                mContentInfoListener.onError(errResponse);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case TOKEN_UPDATE_FOLDER:
                    // A positive row count counts as success. With zero rows updated, only a log
                    // line is written and the listener gets no callback.
                    if (result > 0) {
                        final CreateFolderShareItemsResponse response = (CreateFolderShareItemsResponse) cookie;
                        RLog.i("Update completed Successfully row count: " + response, TAG);
                        ShareUrlItem[] urlsResponse = null;
                        if (response.urls != null) {
                            urlsResponse = new ShareUrlItem[response.urls.length];
                            int urlIndex = 0;
                            for(URLDetail urlDetail : response.urls) {
                                ShareUrlItem shareUrlItem = new ShareUrlItem();
                                shareUrlItem.setExpiredTime(urlDetail.expired_time);
                                shareUrlItem.setId(urlDetail.id);
                                shareUrlItem.setUrl(urlDetail.url);
                                urlsResponse[urlIndex++] = shareUrlItem;
                            }
                        }

                        final ShareUrlItem[] finalUrls = urlsResponse;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse publicFolderResponse = new ShareResponse();
                                publicFolderResponse.setFolderToken(response.folder_token);
                                publicFolderResponse.setUrls(finalUrls);
                                publicFolderResponse.setGroupId(mGroupid);
                                publicFolderResponse.setContentTokenExpiryTime(response.content_token_expired_time);
                                publicFolderResponse.setFolderTokenExpiryTime(response.folder_token_expired_time);
                                mContentInfoListener.onSuccess(publicFolderResponse);
                            }
                        });

                    } else {
                        RLog.i("Couldnot update, total row count :" + result, TAG);
                    }

                    break;
            }

        }
    }

}
