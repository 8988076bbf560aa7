/*
 * Asks the share server for the folder share URLs of a content token and hands them to a
 * ShareListener without touching the local database. start() sends one asynchronous request with
 * the URL ids given to the constructor. For a failed status, mSsfListener maps the reply to an
 * error code and posts it; for a 200 reply, it converts the URL details and reports them together
 * with the folder token.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsRequest;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.share.io.URLDetail;

public class GetFolderWebUrlTransaction extends Transaction {
	protected static final String TAG = GetFolderWebUrlTransaction.class.getSimpleName();
	protected static final int TOKEN_GET_SHARED_CONTENT = 1;
	private String mContentToken;
	private String[] mUrlIds;
    private final ShareListener mListener;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    /**
     * Rejects a null or empty app id with IllegalArgumentException before any field is set. The
     * app id and cid are stored in fields inherited from Transaction, and the cid is not checked.
     */
    public GetFolderWebUrlTransaction(Context context, String contentToken, String[] urlIds, ShareListener listener, String shareAppid, String shareCid) {
        super(context);
        if(TextUtils.isEmpty(shareAppid)) {
            throw new IllegalArgumentException("appid is null or empty");
        }
        mShareAppid = shareAppid;
        mShareCid = shareCid;
		mListener = listener;
		this.mContentToken = contentToken;
        this.mUrlIds = urlIds;
    }

	@Override
    public void start()   {
		CreateFolderShareItemsRequest req = new CreateFolderShareItemsRequest();
        req.url_ids = mUrlIds;
		ShareManager.createFolderShareItem(CommonApplication.getSsfClient(null), TOKEN_GET_SHARED_CONTENT, mSsfListener, mContentToken, false, req, mConnectionTimeout);
        RLog.i("mContentToken  is : " + mContentToken, TAG);
    }

	/**
	 * Only token 1 has a name; any other value gives an empty string.
	 */
	public String token2str(int token) {
		String s = "";
		switch (token) {
		case TOKEN_GET_SHARED_CONTENT:
			s = "TOKEN_GET_SHARED_CONTENT";
			break;
		}
		return s;
	}

    /**
     * Error handling uses the same mapping as the folder token transaction. Result code 11001
     * gives RESULT_NETWORK_TIMEOUT and 11002 gives RESULT_NO_NETWORK_CONNECTION. For other codes,
     * a server error code of 12001 or any negative value overrides the base code. Replies with a
     * reqWhat other than 1 are ignored.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int reqWhat, Object object, SsfResult ssfResult, Object extra) {
            if (ssfResult.httpStatusCode != 200) {
                int result = EnhancedShareErrorCodes.RESULT_ERROR;
                // A failed status with result code 0 maps to the generic RESULT_ERROR.
                if (ssfResult.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errResponse = Utils.getError(finalResult, null);
                            errResponse.setContentToken(mContentToken);
                            mListener.onError(errResponse);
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
                            mListener.onError(errResponse);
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
                            mListener.onError(errResponse);
                        }
                    });
                } else { // server error detail
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    // The server error code checks run after the result code checks, so they win:
                    // result code 11000 with server code -7 reports -7, not RESULT_NETWORK_ERROR.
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
                            mListener.onError(errResponse);
                        }
                    });
                }
            }else {
                switch(reqWhat) {
                    case TOKEN_GET_SHARED_CONTENT:
                        final CreateFolderShareItemsResponse response = (CreateFolderShareItemsResponse)object;
                        ShareUrlItem[] urlsResponse = null;
												// A reply without URLs yields a null array for the
												// listener; otherwise each URL detail becomes one
												// item, in the same order.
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
												// Only the URLs and folder token are set, with no
												// group id or expiry times. The success call runs
												// directly inside this callback, while every error
												// above is posted through CommonApplication.post.
												ShareResponse publicFolderResponse = new ShareResponse();
                        publicFolderResponse.setUrls(urlsResponse);
                        publicFolderResponse.setFolderToken(response.folder_token);
                        mListener.onSuccess(publicFolderResponse);
                        break;
                }
            }

        }

        @Override
        public void onProgress(int what, int progress, Object id) {

        }
    };

}
