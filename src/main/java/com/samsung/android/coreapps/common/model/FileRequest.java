/*
 * A non-cached Volley request whose result is the raw response body, posted unchanged to the
 * handler under the request token, with the optional bundle attached. Headers build up through the
 * chainable addHeader, and the retry policy can be set in the constructor or later through
 * setTimeout.
 */
package com.samsung.android.coreapps.common.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.samsung.android.coreapps.common.util.CommonLog;

import java.util.HashMap;
import java.util.Map;

public class FileRequest<T> extends CommonRequest<T> {
    private static final String TAG = FileRequest.class.getSimpleName();

    private final Map<String, String> mHeaderMap = new HashMap<String, String>();

    public FileRequest(int method, String url, int token, Handler handler, Bundle data, Response.ErrorListener errorListener) {
        // This constructor keeps Volley's default retry policy.
        super(method, url, token, handler, data, errorListener);
        setShouldCache(false);
    }

    public FileRequest(int method, String url, int token, Handler handler, Bundle data, Response.ErrorListener errorListener, int timeoutMs, int maxRetries, float backoffMult) {
        super(method, url, token, handler, data, errorListener);
        setShouldCache(false);

        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMult));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The result is always response.data, a byte array, whatever T is declared as. The null
        // cache entry means nothing is stored in Volley's cache.
        return (Response<T>) Response.success(response.data, null);
    }

    @Override
    protected void deliverResponse(T response) {
        // The message's what is the request token and its obj is the body bytes.
        Message msg = mHandler.obtainMessage(mToken, response);
        if (mData != null) {
            msg.setData(mData);
        }
        mHandler.sendMessage(msg);
    }

    public FileRequest<T> addHeader(final String name, final String value) {
        mHeaderMap.put(name, value);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	CommonLog.d(mHeaderMap.toString(), TAG);
        // Returns the live map rather than a copy, so headers added later show up in later calls.
        return mHeaderMap;
    }

    public void setTimeout(int timeoutMs, int maxRetries, float backoffMult) {
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMult));
    }
}
