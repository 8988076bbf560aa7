/*
 * Fetches the content tokens shared to one group and reports them to a ContentsInfoListener. The
 * constructor copies the group ID, timestamp and request token out of the ContentListRequest.
 * start() then issues one asynchronous SSF call, and its reply arrives in mSsfListener. That
 * listener either maps an HTTP failure to an error code or converts the returned token list into
 * ReceivedContentTokenMeta items plus a new last timestamp. Each listener call is handed to
 * CommonApplication.post rather than made in place.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentListRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenMeta;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsListResponse;

import java.util.ArrayList;

public class GetContentsListTransaction extends Transaction {
	protected static final String TAG = GetContentsListTransaction.class.getSimpleName();

	/**
	 * Request token passed to the SSF call and matched again in onResponse; token2str maps it back
	 * to its name.
	 */
	private static final int TOKEN_GET_SHARED_INFO_LIST = 0;

	private final ContentListRequest mContentListRequest;

	private final ContentsInfoListener mContentListListener;

	/**
	 * Holds the raw list from the latest successful reply; it is overwritten on each response and
	 * read only inside onResponse.
	 */
	private ArrayList<ContentsTokenMeta> mList;

	private final String mGroupId;

	/**
	 * Taken from the request in the constructor and sent unchanged by start().
	 */
	private long mTimeStamp;

	/**
	 * Copied onto every error response; success responses are not given it.
	 */
	private long requestToken;

	@Override
	public void start() {
		RLog.v(" timestamp = " + mTimeStamp, TAG);

		ShareManager.getSharedContentsList(CommonApplication.getSsfClient(null), TOKEN_GET_SHARED_INFO_LIST,
				mSsfListener, mTimeStamp, mGroupId, mConnectionTimeout);
	}

	public GetContentsListTransaction(Context mContext, ContentListRequest request,
			ContentsInfoListener ContentsInfoListener) {
		super(mContext);
		this.mContentListRequest = request;
		this.mGroupId = request.getGroupId();
		this.requestToken = request.getRequestToken();
		this.mContentListListener = ContentsInfoListener;
		mTimeStamp = mContentListRequest.getTimestamp();
	}

	/**
	 * Like mSsfListener below, this field initializer runs before the constructor body, so both
	 * are set by the time start() uses them.
	 */
	private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

	private SsfListener mSsfListener = new SsfListener() {

		// The error branch runs for any HTTP status other than 200. Result code 0 keeps
		// RESULT_ERROR, 11001 gives RESULT_NETWORK_TIMEOUT and 11002 gives
		// RESULT_NO_NETWORK_CONNECTION; every other result code goes to the last branch.
		@Override
		public void onResponse(int token, Object result, SsfResult error, Object tag) {

			if (error.httpStatusCode != 200) {

				int tmpErrorCode = EnhancedShareErrorCodes.RESULT_ERROR;

				if (error.resultCode == 0) {
					RLog.e("Error but VolleyError is null", TAG);

					// The runnable can only capture a final local, hence this copy of
					// tmpErrorCode; the same pattern repeats in each branch.
					final int finalResult = tmpErrorCode;
					CommonApplication.post(new Runnable() {
						public void run() {
							EnhancedShareErrorResponse reponse = Utils.getError(finalResult, null);
							reponse.setRequestToken(requestToken);
							mContentListListener.onError(reponse);
						}
					});
				} else if (error.resultCode == 11001) {
					tmpErrorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;

					RLog.e(RShare.result2str(tmpErrorCode), TAG);

					final int finalResult = tmpErrorCode;
					CommonApplication.post(new Runnable() {
						public void run() {
							EnhancedShareErrorResponse reponse = Utils.getError(finalResult, null);
							reponse.setRequestToken(requestToken);
							mContentListListener.onError(reponse);
						}
					});
				} else if (error.resultCode == 11002) {
					Throwable thr = new Throwable("no connection or socket error");
					RLog.e(thr, TAG);

					tmpErrorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
					final int finalResult = tmpErrorCode;

					CommonApplication.post(new Runnable() {
						public void run() {
							EnhancedShareErrorResponse reponse = Utils.getError(finalResult, null);
							reponse.setRequestToken(requestToken);
							mContentListListener.onError(reponse);
						}
					});
				} else {

					// The result code sets a base code, then the server code can override it:
					// 12001 always becomes RESULT_BAD_ACCESS_TOKEN, and a negative server code is
					// reported as is. For example, result 12000 with server code -3 reports -3,
					// while an unlisted result code with a non-negative server code other than
					// 12001 stays RESULT_ERROR.
					if (error.resultCode == 12000) {
						tmpErrorCode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
					} else if (error.resultCode == 11000) {
						tmpErrorCode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
					}

					if (error.serverErrorCode == 12001L) {
						tmpErrorCode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
					} else if (error.serverErrorCode < 0L) {
						tmpErrorCode = (int) error.serverErrorCode;
					}

					RLog.e("HTTP ERROR [" + error.httpStatusCode + " : " + error.serverErrorMsg + "]", TAG);

					final int finalResult = tmpErrorCode;
					CommonApplication.post(new Runnable() {
						public void run() {
							EnhancedShareErrorResponse reponse = Utils.getError(finalResult, null);
							reponse.setRequestToken(requestToken);
							mContentListListener.onError(reponse);
						}
					});

				}
			} else {
				// Only TOKEN_GET_SHARED_INFO_LIST is handled; a success for any other token
				// produces no listener call.
				switch (token) {
				case TOKEN_GET_SHARED_INFO_LIST:

					GetSharedContentsListResponse response = (GetSharedContentsListResponse) result;

					mList = response.list;
					String timestamp = null;
					final ArrayList<ReceivedContentTokenMeta> finalContentsTokenMetaList;
					ArrayList<ReceivedContentTokenMeta> contentsTokenMetaList = null;

					// A null or empty list skips conversion, leaving both the converted list and
					// the timestamp null.
					if (mList != null && mList.size() > 0) {
						contentsTokenMetaList = new ArrayList<ReceivedContentTokenMeta>();
						for (ContentsTokenMeta content : mList) {
							ReceivedContentTokenMeta metaInfo = new ReceivedContentTokenMeta();
							metaInfo.type = content.type;
							metaInfo.contents_token = content.contents_token;
							metaInfo.expired_time = content.expired_time;
							contentsTokenMetaList.add(metaInfo);
						}

						// The new timestamp comes only from the last entry, so the order of the
						// server's list decides which token supplies it.
						String contentToken = mList.get(mList.size() - 1).contents_token;

						// A null or empty last token leaves timestamp null even though the list
						// was converted. For a 20-character token, the first 13 characters become
						// the timestamp string.
						if (!TextUtils.isEmpty(contentToken)) {
							// the last token without its 7-character suffix is the timestamp
							String contentTokenTmp = timestamp = contentToken.substring(0,
									contentToken.length() - 7);

							RLog.v("New noti timestamp for fetching list = " + contentTokenTmp, TAG);
						}
					}
					finalContentsTokenMetaList = contentsTokenMetaList;
					final String finalTimestamp = timestamp;

					// Without a timestamp the caller gets 0 as the last timestamp, together with
					// whichever list was built, which is null when the server list was empty.
					if (timestamp == null) {
						// has no list
						CommonApplication.post(new Runnable() {
							@Override
							public void run() {
								ContentsInfoResponse cloudResponse = new ContentsInfoResponse();
								cloudResponse.setLastTimeStamp(0L);
								cloudResponse.setReceivedContents(finalContentsTokenMetaList);
								mContentListListener.onSuccess(cloudResponse);
							}
						});
					} else {
						CommonApplication.post(new Runnable() {
							public void run() {

								ContentsInfoResponse cloudResponse = new ContentsInfoResponse();

								// The token prefix is parsed into a long here, inside the posted
								// runnable, not in onResponse.
								cloudResponse.setLastTimeStamp(Long.valueOf(finalTimestamp));

								cloudResponse.setReceivedContents(finalContentsTokenMetaList);
								mContentListListener.onSuccess(cloudResponse);

							}
						});
					}
					break;
				}
			}
		}

		@Override
		public void onProgress(int token, int progress, Object tag) {
		}

	};

	/**
	 * Returns the constant's name for the one known token and an empty string for any other value.
	 */
	public String token2str(int token) {
		String str = "";
		switch (token) {
		case TOKEN_GET_SHARED_INFO_LIST:
			str = "TOKEN_GET_SHARED_INFO_LIST";
			break;
		}
		return str;
	}

}
