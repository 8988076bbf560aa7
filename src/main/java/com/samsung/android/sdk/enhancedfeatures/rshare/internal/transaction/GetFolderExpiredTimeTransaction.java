/*
 * Reads a group's content token from the local RShare database, then asks the server for that
 * token's expiry time and share URLs, reporting the result to a ShareListener. start() does the
 * database lookup and, when a row exists, issues one asynchronous SSF call whose reply reaches
 * mSsfListener. A success becomes a ShareResponse holding the expiry time and a ShareUrlItem
 * array; a failure is mapped to an error code. Server replies are handed to
 * CommonApplication.post, but a missing database row is reported directly from start().
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsExpiredTimeResponse;
import com.samsung.android.sdk.ssf.share.io.URLDetail;

public class GetFolderExpiredTimeTransaction extends Transaction {

	protected static final int TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME = 1;

	protected static final String TAG = GetFolderExpiredTimeTransaction.class.getSimpleName();

	private final ShareListener mContentETListener;

	/**
	 * Only the contents_token column is read from the group row.
	 */
	private static final String[] CONTENT_TOKEN_PROJECTION = new String[] { "contents_token" };

	@Override
	public void start() {
		// The query URI is the group-info content URI followed by "group_id" and the group ID, so
		// group "g1" gives CONTENT_URI/group_id/g1.
		Uri uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
		Uri folderTokenUri = Uri.withAppendedPath(uri, mGroupId);

		Cursor c = RShareApplication.getRShareDbHandler().query(folderTokenUri, CONTENT_TOKEN_PROJECTION, null, null,
				null);
		// When several rows match, only the first is used.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			String contentToken = c.getString(c.getColumnIndexOrThrow("contents_token"));
			RLog.i("CONTENT_TOKEN in DB GroupID : " + mGroupId + " CONTENT_TOKEN : " + contentToken, TAG);
			// The cursor is closed before the network call here and in the other branch too, so
			// neither path leaves it open.
			c.close();

			ShareManager.getSharedContentsExpiryTime(CommonApplication.getSsfClient(null),
					TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME, mSsfListener, contentToken, mConnectionTimeout);
		} else {
			if (c != null) {
				c.close();
			}
			RLog.e("CONTENT_TOKEN does not exist in DB GroupID : " + mGroupId, TAG);
			// This error is delivered synchronously on the thread that called start(), not posted,
			// and no network call is made.
			mContentETListener.onError(Utils.getError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, null));
		}

	}

	private String mGroupId;

	public GetFolderExpiredTimeTransaction(Context context, String groupid, ShareListener contentETListener,
			String appId, String cid) {
		super(context);

		// Only appId is validated; cid and groupid are stored without checks.
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("appid is null or empty");
		}
		// mShareAppid and mShareCid are inherited fields; this class does not read them itself.
		mShareAppid = appId;
		mShareCid = cid;
		mContentETListener = contentETListener;
		mGroupId = groupid;
	}

	private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

	private SsfListener mSsfListener = new SsfListener() {

		@Override
		public void onResponse(int token, Object result, SsfResult error, Object tag) {

			// Any HTTP status other than 200 is a failure. Result code 0 keeps RESULT_ERROR, 11001
			// gives RESULT_NETWORK_TIMEOUT, 11002 gives RESULT_NO_NETWORK_CONNECTION, and the rest
			// go to the last branch. Unlike the content-list transaction, no request token is
			// attached to these errors.
			if (error.httpStatusCode != 200) {

				int tmpErrorCode = EnhancedShareErrorCodes.RESULT_ERROR;

				if (error.resultCode == 0) {
					RLog.e("Error but VolleyError is null", TAG);

					final int finalResult = tmpErrorCode;
					CommonApplication.post(new Runnable() {
						public void run() {
							mContentETListener.onError(Utils.getError(finalResult, null));
						}
					});
				} else if (error.resultCode == 11001) {
					tmpErrorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;

					RLog.e(RShare.result2str(tmpErrorCode), TAG);

					final int finalResult = tmpErrorCode;
					CommonApplication.post(new Runnable() {
						public void run() {
							mContentETListener.onError(Utils.getError(finalResult, null));
						}
					});
				} else if (error.resultCode == 11002) {
					Throwable thr = new Throwable("no connection or socket error");
					RLog.e(thr, TAG);

					tmpErrorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
					final int finalResult = tmpErrorCode;

					CommonApplication.post(new Runnable() {
						public void run() {
							mContentETListener.onError(Utils.getError(finalResult, null));
						}
					});
				} else {

					// The base code comes from the result code, and the server code can then
					// override it: 12001 becomes RESULT_BAD_ACCESS_TOKEN, and a negative value
					// such as -4 is reported as -4. A result code of 11000 with server code 0
					// reports RESULT_NETWORK_ERROR.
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
							mContentETListener.onError(Utils.getError(finalResult, null));
						}
					});

				}
			} else {
				// Only TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME is handled; other tokens produce no
				// callback.
				switch (token) {
				case TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME:

					final GetSharedContentsExpiredTimeResponse resp = (GetSharedContentsExpiredTimeResponse) result;
					final ShareUrlItem[] finalUrls;
					ShareUrlItem[] urls = null;

					// The output array keeps the length and order of resp.urls; a null urls field
					// yields null URLs in the response, not an empty array.
					if (resp.urls != null) {
						urls = new ShareUrlItem[resp.urls.length];

						int i = 0;
						for (URLDetail urlDetail : resp.urls) {
							ShareUrlItem tempUrl = new ShareUrlItem();
							tempUrl.setExpiredTime(urlDetail.expired_time);
							tempUrl.setId(urlDetail.id);
							tempUrl.setUrl(urlDetail.url);
							urls[i++] = tempUrl;
						}
					}

					finalUrls = urls;
					// resp is captured by the runnable, which reads content_token_expired_time
					// from it when it runs.
					CommonApplication.post(new Runnable() {
						public void run() {
							ShareResponse getExpireTimeResponse = new ShareResponse();
							getExpireTimeResponse.setExpiryTime(resp.content_token_expired_time);
							getExpireTimeResponse.setUrls(finalUrls);
							mContentETListener.onSuccess(getExpireTimeResponse);
						}
					});
					break;
				default:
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
		case TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME:
			str = "TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME";
			break;
		}
		return str;
	}

}
