/*
 * A concrete request that skips Volley's cache, returns the raw NetworkResponse as its result, and
 * sends success and failure to the ResponseListener with the request id and caller data. Headers
 * come from a map that chained addHeader calls fill in.
 */
package com.samsung.android.sdk.ssf.common.model;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.util.HashMap;
import java.util.Map;

public class FileRequest<T> extends CommonRequest<T> {

    private Map<String, String> mHeaderMap = new HashMap<String, String>();
    private static final String TAG = "SSF " + FileRequest.class.getSimpleName();

    public FileRequest(int method, String url, int reqWhat, ResponseListener responseListener) {
        super(method, url, reqWhat, responseListener);
        setShouldCache(false);
    }

    public FileRequest(int method, String url, int what, ResponseListener respListener,
            Bundle userData, int timeout, int retries, float backoffMult) {
        super(method, url, what, respListener, userData);
        setShouldCache(false);
        // DefaultRetryPolicy grows the timeout by the multiplier on each retry: 5,000 ms with
        // backoff 1 gives 10,000 ms on the second try.
        setRetryPolicy(new DefaultRetryPolicy(timeout, retries, backoffMult));
    }

    public FileRequest(int method, String url, int reqWhat, ResponseListener responseListener, Object userData) {
        super(method, url, reqWhat, responseListener, userData);
        setShouldCache(false);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The status is stored so that deliverResponse, which runs later, can pass it on.
        mHttpStatusCode = response.statusCode;
        CommonLog.d("Response header = " + response.headers.toString(), TAG);
        CommonLog.d("Response data length = " + response.data.length, TAG);

        // The cast is unchecked, so T must be a type that NetworkResponse can be assigned to. The
        // null cache entry matches setShouldCache(false).
        return Response.success((T) response, null);
    }

    @Override
    protected void deliverResponse(T response) {
        mResponseListener.onResponse(mReqWhat, response, mHttpStatusCode, mUserData);
    }

    @Override
    public void deliverError(VolleyError error) {
        mResponseListener.onError(mReqWhat, error, mUserData);
    }

    public FileRequest<T> addHeader(String key, String value) {
        // A repeated key replaces the earlier value; returning this allows calls to be chained.
        mHeaderMap.put(key, value);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        CommonLog.d(mHeaderMap.toString(), TAG);
        return mHeaderMap;
    }

    /**
     * This replaces any retry policy the constructor set.
     */
    public void setTimeout(int mills, int retry, float backoff) {
        setRetryPolicy(new DefaultRetryPolicy(mills, retry, backoff));
    }
}
