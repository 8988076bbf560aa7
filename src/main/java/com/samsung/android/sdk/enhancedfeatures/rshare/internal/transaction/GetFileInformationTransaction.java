/*
 * Looks up metadata for a file shared through a public token and auth code, and reports it to a
 * CloudListener. The constructor builds a request tag from the token. start() sends one
 * FileManager request carrying that tag, and mSsfListener receives the reply. A success copies the
 * file fields into a CloudResponse. A failure goes through stop(), whose mStopped flag lets the
 * listener see at most one error and which cancels queued requests holding the tag. Listener calls
 * are handed to CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.FileInfomationResponse;

public class GetFileInformationTransaction extends Transaction {
	/**
	 * Request and progress tokens given to FileManager; onResponse handles only
	 * TOKEN_GET_FILE_INFO, and onProgress ignores both.
	 */
	private static final int TOKEN_GET_FILE_INFO = 100;
	private static final int TOKEN_GET_FILE_INFO_PROGRESS = 101;

	private static final String TAG = GetFileInformationTransaction.class.getSimpleName();

	/**
	 * Set once by stop() and never cleared, so one instance reports at most one error.
	 */
	private boolean mStopped = false;
	private String mPublicToken;

	private String mAuthCode;

	private Object mTag;

	private CloudListener mFileInfoPublicTokenListener;

	public GetFileInformationTransaction(Context context, String publicToken, String authCode,
			CloudListener fileInfoPublicTokenListener) {
		super(context);
		mFileInfoPublicTokenListener = fileInfoPublicTokenListener;
		mPublicToken = publicToken;
		mAuthCode = authCode;
		// A token made only of digits gives a Long tag, so "123" becomes 700452123. A token with
		// any other character, or one whose prefixed digits overflow a long, throws
		// NumberFormatException, and the raw token string becomes the tag instead.
		try {
			mTag = Long.valueOf("700452" + mPublicToken);
		} catch (NumberFormatException e) {
			RLog.e("number format exception, set tag without prefix" + e, TAG);
			mTag = mPublicToken;
		}
	}

	private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onResponse(int token, Object result, SsfResult error, Object tag) {
			RLog.i("FileInformation received successfully", TAG);
			if (error.httpStatusCode != 200) {
				RLog.i("Http status code = " + error.httpStatusCode, TAG);
				int tmpErrorCode = EnhancedShareErrorCodes.RESULT_ERROR;

				if (error.resultCode == 0) {
					stopByError(tmpErrorCode, "Error but VolleyError is null");
				} else if (error.resultCode == 10006) {
					// Result code 10006 only logs; the listener is not called and mStopped is left
					// unchanged.
					RLog.e("consume cancel error, this is just for release thread", TAG);
				} else if (error.resultCode == 11001) {
					tmpErrorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
					stopByError(tmpErrorCode, "Network timeout occurs.");
				} else if (error.resultCode == 11002) {
					// stop() would ignore a second call anyway; this check also keeps the error
					// log from being written after a stop.
					if (mStopped) {
						RLog.i("NoConnectionError but it has already been paused", TAG);
					} else {
						Throwable thr = new Throwable(error.serverErrorMsg);
						RLog.e(thr, TAG);

						tmpErrorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;

						// Only this path passes status 300 to stop; the other failures go through
						// stopByError with 401.
						stop(300, tmpErrorCode, "No network connection");
					}

				} else {
					// The result code sets a base code, then server code 12001 overrides it with
					// RESULT_BAD_ACCESS_TOKEN, and any negative server code is reported unchanged.
					// For example, result 11000 with server code -7 reports -7. The server message
					// becomes the payload.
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
					stopByError(tmpErrorCode, error.serverErrorMsg);
				}
			} else {
				// Only TOKEN_GET_FILE_INFO is handled; with a null listener the reply is dropped
				// without building a response.
				switch (token) {
				case TOKEN_GET_FILE_INFO:

					FileInfomationResponse resultClass = (FileInfomationResponse) result;

					if (mFileInfoPublicTokenListener != null) {
						// The response is filled in on the SSF callback, and only the listener
						// call itself is posted.
						final CloudResponse fileInformation = new CloudResponse();
						fileInformation.setDeleted(resultClass.getDeleted());
						fileInformation.setExpiredTime(resultClass.getExpired_Time());
						fileInformation.setOid(resultClass.getOid());
						fileInformation.setPath(resultClass.getPath());
						fileInformation.setRevision(resultClass.getRevision());
						fileInformation.setSize(resultClass.getSize());
						fileInformation.setTimestamp(resultClass.getTimestamp());
						fileInformation.setType(resultClass.getType());

						Runnable r = new Runnable() {
							@Override
							public void run() {
								mFileInfoPublicTokenListener.onSuccess(fileInformation);
							}
						};
						CommonApplication.post(r);
					}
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

	@Override
	public void start() {
		FileManager.getFileInfoUsingPublicToken(CommonApplication.getSsfClient(null), TOKEN_GET_FILE_INFO,
				TOKEN_GET_FILE_INFO_PROGRESS, mTag, mSsfListener, mPublicToken, mAuthCode, mConnectionTimeout);
	}

	@Override
	public void cancel(int result) {
		RLog.i("GetFileInformationTransaction Cancel mPublicToken = " + mPublicToken, TAG);
	}

	@Override
	public void pause(int result) {
		RLog.i("GetFileInformationTransaction Pause mPublicToken = " + mPublicToken, TAG);
	}

	/**
	 * Used by every failure path except the no-connection one.
	 */
	private void stopByError(int result, String reason) {
		stop(401, result, reason);
	}

	/**
	 * The first call wins; later calls return early, so the listener sees one error at most. It
	 * cancels every queued request carrying mTag. The listener gets the result as the error code
	 * and the payload text under extra_error_message, together with the public token.
	 */
	private void stop(int status, int result, String payload) {
		if (mStopped) {
			RLog.i("Already stopped mid=" + mMediaId, TAG);
			return;
		}
		mStopped = true;
		// mTag is the same tag that start() passes to FileManager.
		final RequestQueue rQueue = RequestManager.getRequestQueue();
		rQueue.cancelAll(mTag);

		final EnhancedShareErrorResponse error;

		Bundle bundle = new Bundle();
		bundle.putString("extra_error_message", payload);
		error = new EnhancedShareErrorResponse();
		error.setData(bundle);
		error.setErrorCode(result);

		if (mFileInfoPublicTokenListener != null) {
			Runnable r = new Runnable() {
				public void run() {
					// The public token is attached inside the runnable, just before onError.
					error.setPublicToken(mPublicToken);
					mFileInfoPublicTokenListener.onError(error);
				}
			};
			CommonApplication.post(r);
		}
	}

}
