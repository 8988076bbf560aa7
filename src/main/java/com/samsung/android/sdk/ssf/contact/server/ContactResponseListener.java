/*
 * Adapts Volley success and error callbacks into SsfResult objects for either a RequestFuture or
 * an SsfListener, depending on the constructor used. Successes get the SUCCEEDED code and the HTTP
 * status. Errors go through updateSsfResult, which maps the Volley error type to a result code.
 * For network and server errors, praseServerError then reads the ContactErrorResponse body for the
 * server's code and message. On the future path, the result object is created by reflection from
 * the class given to the future constructor.
 */
package com.samsung.android.sdk.ssf.contact.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.common.util.Compressor;
import com.samsung.android.sdk.ssf.contact.io.ContactErrorResponse;

import java.io.IOException;

/**
 * Response listener used for parsing a volley error and response to {@link SsfResult}
 *
 */

public final class ContactResponseListener<T extends SsfResult> extends ResponseListener<T> {

    private final static String TAG = ContactResponseListener.class.getSimpleName();
    /**
     * Set only by the future constructor. onError needs this class to have an accessible
     * no-argument constructor so it can build the error result.
     */
    private Class<T> typeArgumentClass;

    public ContactResponseListener(SsfListener listener) {
        super(listener);
    }

    public ContactResponseListener(RequestFuture<T> future, Class<T> typeArgumentClass) {
        super(future);
        this.typeArgumentClass = typeArgumentClass;
    }


    @Override
    public void onError(int reqWhat, VolleyError error, Object data) {
        if (mFuture != null) {
            T response;
            try {
                // If the class cannot be instantiated, the stack trace is printed and the method
                // returns without passing anything to the future.
                response = typeArgumentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            updateSsfResult(error, response);
            mFuture.onResponse(response);
        } else {
            // The listener path gets a plain SsfResult along with a null response object.
            final SsfResult response = new SsfResult();
            updateSsfResult(error, response);
            mSsfListener.onResponse(reqWhat, null, response, data);
        }

    }

    @Override
    public void onResponse(int reqWhat, T response, int httpStatusCode, Object data) {
        // A 200 with no body still yields a result object, so the caller sees success. With any
        // other status, a null response passes through as null.
        if (response == null && httpStatusCode == 200) {
            response = (T) new SsfResult();
        }
        if (mFuture != null) {
            if (response != null) {
                response.resultCode = ContactServerResultCode.SUCCEEDED;
                response.httpStatusCode = httpStatusCode;
            }
            mFuture.onResponse(response);
        } else {

            // Here the status travels in a separate SsfResult, and the response object only gets
            // SUCCEEDED. The future path instead writes both onto the response.
            SsfResult result;
            result = new SsfResult();
            if (response != null) {
                response.resultCode = ContactServerResultCode.SUCCEEDED;
            }
            result.httpStatusCode = httpStatusCode;
            mSsfListener.onResponse(reqWhat, response, result, data);

        }


    }


    /**
     * Unlike ContactException, a null error counts as NETWORK_ERROR here. A VolleyError of any
     * unlisted type leaves resultCode as the caller's object had it.
     */
    private void updateSsfResult(VolleyError error, SsfResult result) {
        if (null == error) {
            result.resultCode = ContactServerResultCode.NETWORK_ERROR;
            return;
        }

        if (error instanceof CancelError) {
            result.resultCode = ContactServerResultCode.CANCELED;
            return;
        }

        if (error instanceof ParseError) {
            result.resultCode = ContactServerResultCode.NETWORK_IO_ERROR;
            return;
        }
        if (error instanceof TimeoutError) {
            result.resultCode = ContactServerResultCode.NETWORK_TIMEOUT;
            return;
        }
        // Must stay before the NetworkError check because Volley's NoConnectionError extends
        // NetworkError.
        if (error instanceof NoConnectionError) {
            result.resultCode = ContactServerResultCode.NETWORK_NO_CONNECTION;
            return;
        }
        if (error instanceof SocketError) {
            result.resultCode = ContactServerResultCode.NETWORK_NO_CONNECTION;
            return;
        }
        if (error instanceof NetworkError) {
            result.resultCode = ContactServerResultCode.NETWORK_ERROR;
            praseServerError(error, result);

        } else if (error instanceof ServerError) {
            result.resultCode = ContactServerResultCode.SERVER_ERROR;
            praseServerError(error, result);
        }
    }

    private void praseServerError(VolleyError error, SsfResult result) {

        // With no response, the code becomes NETWORK_ERROR and nothing else is set. With a
        // response but no usable body, the HTTP status is recorded and the NETWORK_ERROR or
        // SERVER_ERROR code from updateSsfResult stays.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse == null) {
            result.resultCode = ContactServerResultCode.NETWORK_ERROR;
        }
        String strValue = null;

        ContactErrorResponse ssfError = null;
        Gson gson = new Gson();
        try {
            if (networkResponse != null) {
                if (null != networkResponse.data) {
                    if (GsonRequest.isGZiped(networkResponse)) {
                        byte[] data = Compressor.decompress(networkResponse.data);
                        strValue = new String(data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    } else {
                        strValue = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers));
                    }
                }
                if (!TextUtils.isEmpty(strValue)) {
                    ssfError = gson.fromJson(strValue, ContactErrorResponse.class);
                }
                result.httpStatusCode = networkResponse.statusCode;

            }
            if (ssfError != null) {
                result.resultCode = ssfError.getStatusCode(result.httpStatusCode);
                result.serverErrorCode = ssfError.getRcode();
                result.serverErrorMsg = ssfError.getRmsg();
            }
        } catch (JsonSyntaxException | IOException e) {
            // A decompression or JSON failure sets NETWORK_IO_ERROR. The HTTP status stays unset,
            // because the exception comes before it is copied.
            result.resultCode = ContactServerResultCode.NETWORK_IO_ERROR;
            return;
        }
    }
}
