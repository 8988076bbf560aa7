/*
 * Turns Volley callbacks for a shop request into SsfResult outcomes for one of two consumers
 * chosen at construction: a RequestFuture, which receives a typed result object, or an
 * SsfListener, which receives the response plus a separate SsfResult. onResponse marks success and
 * records the HTTP status. onError builds a result and relies on updateSsfResult to map the Volley
 * error class, the HTTP status and any parsed ShopErrorResponse body to a ResultCode. The future
 * path needs the class given to the second constructor, because errors are reported by
 * instantiating it.
 */
package com.samsung.android.sdk.ssf.shop;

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
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.shop.io.ShopErrorResponse;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.net.HttpURLConnection;

public class ShopResponseListener<T extends SsfResult> extends ResponseListener<T> {

    private static final String TAG = "SSF " + ShopResponseListener.class.getSimpleName();

    /**
     * Set only by the future constructor; onError instantiates it reflectively so error codes can
     * travel back through the future.
     */
    private Class<T>            typeArgumentClass;

    public ShopResponseListener(final SsfListener listener) {
        super(listener);
    }

    public ShopResponseListener(final RequestFuture<T> future, final Class<T> typeArg) {
        super(future);
        typeArgumentClass = typeArg;
    }

    /**
     * With a future, a non-null response is stamped SUCCEEDED with its status and delivered
     * itself; with a listener, the status goes into a fresh SsfResult beside the untouched
     * response.
     */
    @Override
    public void onResponse(final int reqWhat, final T response, final int httpStatusCode,
            final Object object) {
        if (mFuture != null) {
            if (response != null) {
                response.resultCode = ResultCode.SUCCEEDED;
                response.httpStatusCode = httpStatusCode;
            }
            mFuture.onResponse(response);
        } else {
            SsfResult result = new SsfResult();
            result.httpStatusCode = httpStatusCode;

            mSsfListener.onResponse(reqWhat, response, result, object);
        }
    }

    @Override
    public void onError(final int reqWhat, final VolleyError error, final Object object) {
        ShopLog.i("onError. reqWhat: " + reqWhat, TAG);
        if (mFuture != null) {
            T response = null;
            try {
                // Needs an accessible no-argument constructor; if reflection fails, the method
                // prints the trace and returns without calling the future.
                response = typeArgumentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            updateSsfResult(error, response);
            mFuture.onResponse(response);
        } else {
            // The listener path reports the failure with a null response and the filled SsfResult.
            SsfResult result = new SsfResult();
            updateSsfResult(error, result);
            mSsfListener.onResponse(reqWhat, null, result, object);
        }
    }

    private void updateSsfResult(final VolleyError error, SsfResult result) {
        if (error == null) {
            ShopLog.e("onError. Invalid error.", TAG);
        } else {
            ShopLog.e("onError. error.cause: " + error.getCause(), TAG);

            // Order matters: Volley's NoConnectionError is a NetworkError subclass, so it must be
            // tested before the NetworkError branch to map to NETWORK_NO_CONNECTION.
            if (error instanceof CancelError) {
                result.resultCode = ResultCode.CANCELED;

            } else if (error instanceof TimeoutError) {
                result.resultCode = ResultCode.NETWORK_TIMEOUT;

            } else if ((error instanceof NoConnectionError)
                    || (error instanceof SocketError)) {
                result.resultCode = ResultCode.NETWORK_NO_CONNECTION;

            } else {
                // Any other error class, such as AuthFailureError, keeps the resultCode the result
                // already had, yet its status and body are still examined below.
                if (error instanceof NetworkError) {
                    result.resultCode = ResultCode.NETWORK_ERROR;

                } else if (error instanceof ServerError) {
                    result.resultCode = ResultCode.SERVER_ERROR;
                }

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    ShopLog.e("onError. Invalid networkResponse.", TAG);

                } else {
                    result.httpStatusCode = networkResponse.statusCode;

                    String responseData = null;
                    if (networkResponse.data != null) {
                        // Decoded with the platform default charset.
                        responseData = new String(networkResponse.data);
                    }
                    ShopLog.e("onError. responseData: " + responseData, TAG);

                    Gson gson = new Gson();
                    ShopErrorResponse errorResponse = null;
                    // Empty bodies are skipped and JSON failures are swallowed, leaving
                    // errorResponse null so the status check below changes nothing.
                    if (!TextUtils.isEmpty(responseData)) {
                        try {
                            errorResponse = gson.fromJson(responseData, ShopErrorResponse.class);
                        } catch (Exception e) {}
                    }

                    // Only HTTP 400 is refined: a ServerError with status 400 and rcode
                    // 4000400112, or rmsg "Invalid access_token.", turns SERVER_ERROR into
                    // SERVER_BAD_ACCESS_TOKEN and copies both fields; any other body keeps
                    // SERVER_ERROR.
                    switch (result.httpStatusCode) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            if (errorResponse != null
                                    && (errorResponse.getRcode() == 4000400112L
                                            || TextUtils.equals(errorResponse.getRmsg(),
                                                    "Invalid access_token."))) {
                                result.resultCode = ResultCode.SERVER_BAD_ACCESS_TOKEN;
                                result.serverErrorCode = errorResponse.getRcode();
                                result.serverErrorMsg = errorResponse.getRmsg();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Logged on every path, including a null error, where the result is left exactly as passed
        // in.
        ShopLog.e("onError. result: " + result, TAG);
    }
}
