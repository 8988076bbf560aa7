/*
 * Turns Volley callbacks for account requests into SsfResult outcomes and sends them either to a
 * RequestFuture, when built with one, or to an SsfListener. Both onError and onResponse branch on
 * whether the inherited mFuture is set, so the constructor chosen decides the path for every later
 * call. On errors, parseError sets resultCode from the Volley error type, then refines it from the
 * server's JSON error body through AccountErrorResponse when a response exists. On success the
 * result is marked SUCCEEDED and carries the HTTP status.
 */
package com.samsung.android.sdk.ssf.account;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AccountErrorResponse;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;

import java.io.UnsupportedEncodingException;

class TokenResponseListener<T extends SsfResult> extends ResponseListener<T> {

	/**
	 * Set only by the future constructor and read only on the future path of onError, to build the
	 * result object by reflection.
	 */
	private Class<T> typeArgumentClass;

	public TokenResponseListener(SsfListener ssfLisn) {
		super(ssfLisn);
	}

	public TokenResponseListener(RequestFuture<T> future, Class<T> typeArgumentClass) {
		super(future);
		this.typeArgumentClass = typeArgumentClass;
	}

	@Override
	public void onError(int what, VolleyError error, Object object) {

		SsfResult msg = null;

		if (mFuture != null) {

			try {
				// Class.newInstance needs an accessible no-argument constructor on T; if it throws
				// either caught exception, the trace is printed and the method returns without
				// calling mFuture.
				msg = (SsfResult) typeArgumentClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}
			parseError(msg, error);
			mFuture.onResponse((T)msg);
		} else {
			msg = new SsfResult();
			parseError(msg, error);
			mSsfListener.onResponse(what, null, msg, object);
		}
	}

	private void parseError(SsfResult msg, VolleyError error) {
		Gson gson = new Gson();
		String errorResp = null;
		AccountErrorResponse errRespose = null;

		if (null != error) {
			if (error instanceof CancelError) {
				msg.resultCode = ResultCode.CANCELED;
			} else if (error instanceof TimeoutError) {
				msg.resultCode = ResultCode.NETWORK_TIMEOUT;
			} else if ((error instanceof NoConnectionError) || (error instanceof SocketError)) {
				msg.resultCode = ResultCode.NETWORK_NO_CONNECTION;
			} else {
				if (error instanceof NetworkError) {
					msg.resultCode = ResultCode.NETWORK_ERROR;
				} else if (error instanceof ServerError) {
					msg.resultCode = ResultCode.SERVER_ERROR;
				}
				NetworkResponse response = error.networkResponse;							
				// With no response, NETWORK_ERROR replaces any SERVER_ERROR set just above.
				if (null == response) {
					msg.resultCode = ResultCode.NETWORK_ERROR;
				} else {
					if (response.data != null) {
						try {
							errorResp = new String(response.data, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					msg.httpStatusCode = response.statusCode;						
					// An empty or undecodable body, or text Gson cannot parse, leaves errRespose
					// null, so resultCode keeps the value chosen from the error type.
					try {
						if (!TextUtils.isEmpty(errorResp)) {
							errRespose = gson.fromJson(errorResp, AccountErrorResponse.class);
						}
					} catch (Exception e) {

					}

					if (null != errRespose) {
						msg.serverErrorCode = errRespose.getRcode();
						msg.serverErrorMsg = errRespose.getRmsg();
						// For any status other than 400, getStatusCode yields NETWORK_IO_ERROR,
						// replacing the type-based code.
						msg.resultCode = errRespose.getStatusCode(msg.httpStatusCode);

						// blocked account or device: tell how long the block lasts
						if (msg.resultCode == AccountServerResultCode.DAILY_SMS_LIMIT_OVER
								|| msg.resultCode == AccountServerResultCode.DAILY_ACS_LIMIT_OVER) {
							msg.serverErrorMsg+="Try again in "+errRespose.getLeftBlockingHour()+" Hours";

						}
					}

				}

			}

		}
	
	}

	@Override
	public void onResponse(int what, T object, int statusCode, Object tag) {

		if (mFuture != null) {
			if (object != null) {
				object.resultCode = ResultCode.SUCCEEDED;
				//to differenciate between 200 & 204 no content.
				object.httpStatusCode = statusCode;
			}
			mFuture.onResponse(object);
		} else {
			SsfResult msg = new SsfResult();
			msg.httpStatusCode = statusCode;
			msg.resultCode = ResultCode.SUCCEEDED;
			// With status 200 and no body the listener gets a placeholder Object instead of null;
			// a 204 with a null object passes null through.
			if (statusCode == 200 && null == object) {
				mSsfListener.onResponse(what, new Object(), msg, tag);
			}
			else
				mSsfListener.onResponse(what, object, msg, tag);
		}
	}
}
