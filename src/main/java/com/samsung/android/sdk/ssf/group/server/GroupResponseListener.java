/*
 * Adapts Volley request outcomes to an SsfListener. Progress is passed straight through, and a
 * success wraps the HTTP status in a new SsfResult. An error is classified by parseError into a
 * result code plus server details, and then the same onResponse callback fires with a null
 * payload. Callers therefore tell success from failure by the SsfResult contents, not by which
 * callback is invoked.
 */
package com.samsung.android.sdk.ssf.group.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupErrorResponse;
import com.samsung.android.sdk.ssf.group.util.GroupLog;

public class GroupResponseListener<T> extends ResponseListener<T> {

    /**
     * Starts as this class's simple name, but the constructor replaces it with GroupManager's, so
     * log lines carry that tag.
     */
    protected String TAG = GroupResponseListener.class.getSimpleName();

    public GroupResponseListener(SsfListener callback) {
        super(callback);
        TAG = GroupManager.class.getSimpleName();
    }

    @Override
    public void onProgress(int reqWhat, int progress, Object userData) {
        mSsfListener.onProgress(reqWhat, progress, userData);
    }

    @Override
    public void onResponse(int reqWhat, T response, int statusCode, Object userData) {
        // Only httpStatusCode is set; resultCode is left as SsfResult initialises it.
        SsfResult ssfResult = new SsfResult();
        ssfResult.httpStatusCode = statusCode;
        mSsfListener.onResponse(reqWhat, response, ssfResult, userData);
    }

    @Override
    public void onError(int reqWhat, VolleyError error, Object userData) {
        SsfResult result = new SsfResult();

        // error must not be null, because it is dereferenced here before parseError's own null
        // check runs; parseError reads the status only into a local, so this is where result gets
        // it.
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            result.httpStatusCode = response.statusCode;
        }
        parseError(error, result);
        mSsfListener.onResponse(reqWhat, null, result, userData);
    }

    /**
     * Parsing error object and create Error response object
     * 
     * @param e
     *            Exception Object
     * @param ssfResult
     *            Output: populated with the result code and error details
     */
    private void parseError(VolleyError e, SsfResult ssfResult) {
        int httpCode = 0;
        String errorMsg = "";
        GroupErrorResponse errResp = null;
        // Starts as SERVER_ERROR and is replaced only when a body parses into an error object. It
        // ends up in serverErrorCode, so that field holds a mapped result code rather than the raw
        // server rcode.
        int sep = GroupServerResultCode.SERVER_ERROR;
        // Stays -1 for a Volley error that matches none of the type checks below.
        int resultCode = -1;
        if (e == null) {
            ssfResult.resultCode = resultCode;
            return;
        } 
        
        if (e instanceof CancelError) {
            GroupLog.e("consume cancel error, this is just for release thread", TAG);
            resultCode = GroupServerResultCode.CANCELED;
        } else if (e instanceof NoConnectionError || e instanceof SocketError) {
            Throwable t = e.getCause();
            if (t != null) {
                GroupLog.e(t, TAG);
            }
            resultCode = GroupServerResultCode.NETWORK_NO_CONNECTION;
        } else if (e instanceof TimeoutError) {
            GroupLog.e("Timeout Error", TAG);
            resultCode = GroupServerResultCode.NETWORK_TIMEOUT;
        } else if (e instanceof ServerError) {
            GroupLog.e("Server Error", TAG);
            resultCode = GroupServerResultCode.SERVER_ERROR;
        } else if (e instanceof NetworkError) {
            GroupLog.e("Network Error", TAG);
            resultCode = GroupServerResultCode.NETWORK_ERROR;
        } else if (e instanceof ParseError) {
            resultCode = GroupServerResultCode.NETWORK_IO_ERROR;
        }

        // Body handling runs for every error type, a cancel included, whenever a response is
        // attached.
        NetworkResponse response = e.networkResponse;
        if (response != null) {
            httpCode = response.statusCode;
            byte[] data = response.data;
            if (data != null) {
                // Decoded with the platform default charset and without gzip handling, unlike the
                // decoding in GroupException.
                errorMsg = new String(data);
            }
            try {
                Gson gson = new Gson();
                if (!TextUtils.isEmpty(errorMsg)) {
                    errResp = gson.fromJson(errorMsg, GroupErrorResponse.class);
                }
                if (errResp != null ) {
                    sep = errResp.getStatusCode(httpCode);
                }
            } catch (Exception ex) {
                GroupLog.e(ex, TAG);
            }

            // A gateway timeout overrides whatever the error type gave, so a ServerError with
            // status 504 reports NETWORK_TIMEOUT.
            if (httpCode == 504) {
                resultCode = GroupServerResultCode.NETWORK_TIMEOUT;
            }
            
            // errorMsg is rebuilt as a summary, so the stored serverErrorMsg reads like HTTP ERROR
            // [400 : <body>] rather than the raw body; with no response it stays empty.
            errorMsg = String.format("HTTP ERROR [%d : %s]", httpCode, errorMsg);
            GroupLog.e(errorMsg, TAG);
        }

        ssfResult.serverErrorCode = sep;
        ssfResult.resultCode = resultCode;
        ssfResult.serverErrorMsg = errorMsg;

    }
}
