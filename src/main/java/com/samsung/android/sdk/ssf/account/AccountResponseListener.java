/*
 * Turns Volley outcomes for account requests into SsfResult values and passes them to the
 * mSsfListener held by the ResponseListener base. Failures are classified by error type. When the
 * server replied, the JSON body is parsed as AccountErrorResponse and its codes replace the
 * type-based result code. Successes report SUCCEEDED with the HTTP status, and a 200 with no body
 * gets a placeholder object so the listener sees a non-null result.
 */
package com.samsung.android.sdk.ssf.account;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AccountErrorResponse;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;

import java.io.UnsupportedEncodingException;

class AccountResponseListener<T> extends ResponseListener<T> {


    public AccountResponseListener(SsfListener listener) {
        super(listener);
    }

    /**
     * Every path calls the listener exactly once with a null result object. A null error skips all
     * classification and reports a null SsfResult.
     */
    @Override
    public void onError(int what, VolleyError error, Object userData) {
        String errorString = null;
        Gson gson = new Gson();
        SsfResult ssfResult = null;

        if (error != null) {
            AccountErrorResponse errorFields = null;
            ssfResult = new SsfResult();

            // Cancel, timeout and no-connection are checked before the general types and report
            // only a result code, leaving httpStatusCode at 0.
            if (error instanceof CancelError) {
                ssfResult.resultCode = ResultCode.CANCELED;
            }  else if (error instanceof TimeoutError) {
                ssfResult.resultCode = ResultCode.NETWORK_TIMEOUT;
            } else if (error instanceof NoConnectionError || error instanceof SocketError) {
                ssfResult.resultCode = ResultCode.NETWORK_NO_CONNECTION;
            } else {
                // An error that is neither NetworkError nor ServerError leaves resultCode at 0
                // unless the parsed body sets it.
                if (error instanceof NetworkError) {
                    ssfResult.resultCode = ResultCode.NETWORK_ERROR;
                } else if (error instanceof ServerError) {
                    ssfResult.resultCode = ResultCode.SERVER_ERROR;
                }

                NetworkResponse response = error.networkResponse;
                // Without a response there is no status or body to read, so a fresh result with
                // NETWORK_ERROR is reported instead, even for a ServerError.
                if (response == null) {
                    SsfResult result = new SsfResult();
                    result.resultCode = ResultCode.NETWORK_ERROR;

                    mSsfListener.onResponse(what, null, result, userData);
                    return;
                }
                if (response.data != null) {
                    try {
                        errorString = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                ssfResult.httpStatusCode = response.statusCode;
                // A body that fails to parse is ignored, leaving the type-based code and the HTTP
                // status as the result.
                try {
                    if (errorString == null || TextUtils.isEmpty(errorString)) {
                        errorFields = null;
                    } else {
                        errorFields = gson.fromJson(errorString, AccountErrorResponse.class);
                    }
                } catch (Exception e){
                }
                if (errorFields != null) {
                    ssfResult.serverErrorCode = errorFields.getRcode();
                    ssfResult.serverErrorMsg = errorFields.getRmsg();
                    // The parsed body may override the code chosen from the error type, taking the
                    // HTTP status as input.
                    ssfResult.resultCode = errorFields.getStatusCode(ssfResult.httpStatusCode);
                    // for daily limit errors the message carries the remaining blocking hours
                    if (ssfResult.resultCode == AccountServerResultCode.DAILY_SMS_LIMIT_OVER
                        || ssfResult.resultCode == AccountServerResultCode.DAILY_ACS_LIMIT_OVER
                        ) {
                        // For example, a left blocking hour value of 5 becomes the message "5",
                        // replacing the server's text.
                        ssfResult.serverErrorMsg = String.valueOf(errorFields.getLeftBlockingHour());
                    }
                }
            }
       }
       mSsfListener.onResponse(what, null, ssfResult, userData);
    }

    @Override
    public void onResponse(int what, Object response, int statusCode, Object userData) {
        // Any status reaching this path is reported as SUCCEEDED, with the status kept in
        // httpStatusCode.
        SsfResult result = new SsfResult();
        result.httpStatusCode = statusCode;
        result.resultCode = ResultCode.SUCCEEDED;
        /* This is special for no content
           Some API of account doesn't have responsefields.
           so if responsefield is null, ssf can't notify resonse is successful
           therefore ssf needs create temporally object
         */
        if (statusCode == 200 && response == null) {
            mSsfListener.onResponse(what, new Object(), result, userData);
        } else {
            // A null response with any status other than 200, such as 204, is passed on as null.
            mSsfListener.onResponse(what, response, result, userData);
        }
    }

}
