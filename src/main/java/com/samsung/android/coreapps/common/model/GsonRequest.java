/*
 * Sends an HTTP request whose body is an object serialized to JSON, a string or raw bytes, and
 * parses the response text with Gson into the class given at construction. Every constructor turns
 * off caching and sets a retry policy: 5000 ms, one retry and backoff 1, unless values are passed
 * in. setTimeout can replace that policy later. Volley calls parseNetworkResponse with the network
 * result and hands a success to deliverResponse, which posts it to the handler under the request
 * token.
 */
package com.samsung.android.coreapps.common.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.common.util.CommonLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by Gson.
 */
public class GsonRequest<T> extends CommonRequest<T> {
    private final static String TAG = "GsonRequest";

    /**
     * With DefaultRetryPolicy, each retry adds the current timeout times BACKOFF_MULT, so the
     * first attempt waits 5000 ms and the single retry waits 10000 ms.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_RETRIES = 1;
    private static final float BACKOFF_MULT = 1f;

    /**
     * A plain Gson instance, used only for parsing; setBody(Object) builds its own.
     */
    private final Gson mGson;
    private final Class<T> mClass;
    /**
     * Starts empty; getHeaders sends exactly these entries and no others.
     */
    private final Map<String, String> mHeaderMap = new HashMap<String, String>();

    /**
     * Default body type; setBody(byte[], String) switches it to the given type, or to
     * application/octet-stream when none is given.
     */
    private String mProtocolContentType = "application/json";
    /**
     * Set by each setBody overload, with the last call winning.
     */
    private byte[] mBodyBytes;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     */
    public GsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Bundle data, Response.ErrorListener errorListener) {
        super(method, url, token, handler, data, errorListener);
        this.mClass = clazz;
        this.mGson = new Gson();
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
    }

    public GsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Bundle data, Response.ErrorListener errorListener, int timeoutMs, int maxRetries, float backoffMult) {
        super(method, url, token, handler, data, errorListener);
        this.mClass = clazz;
        this.mGson = new Gson();
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMult));
    }

    public GsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Response.ErrorListener errorListener) {
        super(method, url, token, handler, errorListener);
        this.mClass = clazz;
        this.mGson = new Gson();
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
    }

    public GsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Response.ErrorListener errorListener, int timeoutMs, int maxRetries, float backoffMult) {
        super(method, url, token, handler, errorListener);
        this.mClass = clazz;
        this.mGson = new Gson();
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMult));
    }

    /**
     * Only the timeout changes; retries and backoff keep their defaults.
     */
    public void setTimeout(int timeoutMs) {
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, MAX_RETRIES, BACKOFF_MULT));
    }

    public void setTimeout(int timeoutMs, int maxRetries, float backoffMult) {
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMult));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> res = null;
        try {
            // The charset comes from the Content-Type header, and Volley's parseCharset falls back
            // to ISO-8859-1 when the header has none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// An empty body counts as success with a null object and no cache entry, so the
			// handler receives a null obj rather than an error.
			if (!TextUtils.isEmpty(json)) {
				CommonLog.d("Response = " + json, TAG);
				CommonLog.writeToFile("Response = " + json, TAG);
				CommonLog.writeToFile("", "");
				res = Response.success(
						mGson.fromJson(json, mClass),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				res = Response.success(null, null);
			}
        } catch (UnsupportedEncodingException e) {
            // Both kinds of failure become a ParseError, which Volley sends to the error listener
            // instead of deliverResponse.
            res = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            res = Response.error(new ParseError(e));
        }
        return res;
    }

    @Override
    protected void deliverResponse(T response) {
        Message msg = mHandler.obtainMessage(mToken, response);
        if (mData != null) {
        	msg.setData(mData);
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public String getBodyContentType() {
        return mProtocolContentType;
    }

    /**
     * A later call to setBody(byte[], String) overwrites this.
     */
    public void setBodyContentType(String contentType) {
        this.mProtocolContentType = contentType;
    }

    public GsonRequest<T> addHeader(final String name, final String value) {
        mHeaderMap.put(name, value);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        CommonLog.d(mHeaderMap.toString(), TAG);
        return mHeaderMap;
    }

    public void setBody(Object body) {
        // HTML escaping is turned off, so characters such as < and = go out as they are instead of
        // as Unicode escapes.
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String bodyStr = gson.toJson(body);
        CommonLog.d("body = " + bodyStr, TAG);
        CommonLog.writeToFile("body = " + bodyStr, TAG);

        // getBytes uses the platform default charset, which is UTF-8 on Android. The content type
        // stays as it was, application/json unless changed.
        mBodyBytes = bodyStr.getBytes();
    }

    public void setBody(String body) {
        CommonLog.d("body = " + body, TAG);
        CommonLog.writeToFile("body = " + body, TAG);
        mBodyBytes = body.getBytes();
    }

	public void setBody(byte[] bytes, String contentType) {
		this.mProtocolContentType = TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
		this.mBodyBytes = bytes;
	}

    @Override
    public byte[] getBody() throws AuthFailureError {
    	// With no setBody call, Volley's default body, built from getParams, is sent.
    	if (mBodyBytes == null) {
    		return super.getBody();
    	}

    	return mBodyBytes;
    }

    @Override
    public String toString() {
        // Puts the method name in brackets in front of Volley's own description, for example
        // [POST].
        return "[" + getMethodType() + "]" + super.toString();
    }

    private String getMethodType() {
        String methodType = "";

        // Method codes not listed here, such as Volley's DEPRECATED_GET_OR_POST, leave the name
        // empty, which gives [].
        switch (getMethod()) {
            case Method.GET:
                methodType = "GET";
                break;
            case Method.DELETE:
                methodType = "DELETE";
                break;
            case Method.POST:
                methodType = "POST";
                break;
            case Method.PUT:
                methodType = "PUT";
                break;
            case Method.HEAD:
                methodType = "HEAD";
                break;
            case Method.OPTIONS:
                methodType = "OPTIONS";
                break;
            case Method.TRACE:
                methodType = "TRACE";
                break;
            case Method.PATCH:
                methodType = "PATCH";
                break;
        }

        return methodType;
    }
}
