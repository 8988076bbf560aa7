/*
 * Sends an HTTP request through Volley and turns the XML reply into an object of the requested
 * class with a GsonXml instance. The request body is set beforehand through one of the setBody
 * overloads, and headers through addHeader. On success the parsed object is posted to the caller's
 * Handler as a Message whose what is the token, with an optional Bundle attached. Caching is
 * turned off, each request runs once with a ten-second timeout unless setTimeout replaces that
 * policy, and every request asks for immediate priority.
 */
package com.samsung.android.sdk.ssf.account.io.gsonxml;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.common.model.CommonRequest;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonXmlRequest<T> extends CommonRequest<T> {
    private static final String TAG = "GsonXmlRequest";
    /**
     * With zero retries and a zero backoff multiplier, the default policy makes a single attempt
     * that gives up after 10,000 ms.
     */
    private static final int MAX_RETRIES = 0;
    private static final float BACKOFF_MULT = 0f;
    private static final int TIMEOUT_MS = 10 * 1000;
    
    private final Class<?> mClass;
    private final GsonXml mGsonXml;
    private Handler mHandler;
    private int mToken;
    /**
     * Header names are map keys, so adding the same name twice keeps only the last value.
     */
    private Map<String, String> mHeaderMap = new HashMap<String, String>();
    /**
     * Only the byte-array setBody overload changes this; the String and Object overloads keep
     * whatever type is current.
     */
    private String mProtocolContentType = "text/xml";
    private byte[] mBodyBytes;
    
    private Bundle mData = null;

    public GsonXmlRequest(int method, String url, Class<T> clazz, int token, Handler handler, Response.ErrorListener listener) {
        super(method, url, listener);
        mClass = clazz;
        mToken = token;
        mHandler = handler;
        // One parser instance is built per request and reused by parseNetworkResponse for the
        // response body.
        mGsonXml = GsonXmlParser.createGson(true);
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
    }
    
    public GsonXmlRequest(int method, String url, Class<T> clazz, int token, Handler handler, Bundle data, Response.ErrorListener listener) {
        this(method, url, clazz, token, handler, listener);
        mData = data;
    }

    /**
     * Maps the Volley method constant back to its verb name for toString; any constant not listed,
     * such as Volley's deprecated GET-or-POST value, gives an empty string.
     */
    private String getMethodType() {
        String methodType = "";
        
        switch (getMethod()) {
            case Request.Method.GET:
                methodType = "GET";
                break;
            case Request.Method.DELETE:
                methodType = "DELETE";
                break;
            case Request.Method.POST:
                methodType = "POST";
                break;
            case Request.Method.PUT:
                methodType = "PUT";
                break;
            case Request.Method.HEAD:
                methodType = "HEAD";
                break;
            case Request.Method.OPTIONS:
                methodType = "OPTIONS";
                break;
            case Request.Method.TRACE:
                methodType = "TRACE";
                break;
            case Request.Method.PATCH:
                methodType = "PATCH";
                break;
            default:
                break;
        }
        return methodType;

    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the response Content-Type header, with Volley's default when
            // none is given.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (!TextUtils.isEmpty(xml)) {
                CommonLog.d("ELog", "Response = " + xml, TAG);
                // The parsed object is cast to Response<T> because mClass is held as Class<?>;
                // cache headers are still parsed even though this request never caches.
                result = (Response<T>) Response.success(mGsonXml.fromXml(xml, mClass), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // An empty body counts as success with a null result and no cache entry, so the
                // handler's message carries a null obj.
                result = (Response<T>) Response.success(null, null);
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Only these two exceptions become ParseError; anything else thrown by the parser
            // leaves this method.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public void deliverResponse(T response) {
        // obtainMessage sets the message's what field to the token, letting the receiver tell
        // concurrent requests apart.
        Message msg = mHandler.obtainMessage(mToken);
        msg.obj = response;
        
        // The Bundle passed to the seven-argument constructor rides along as the message data.
        if(mData != null) {
            msg.setData(mData);
        }
        
        mHandler.sendMessage(msg);
    }

    @Override
    public String getBodyContentType() {
        return mProtocolContentType;
    }

    /**
     * Returns this so calls can be chained, for example addHeader("A", "1").addHeader("B", "2").
     */
    public GsonXmlRequest addHeader(String name, String value) {
        mHeaderMap.put(name, value);
        
        return this;
    }
    
    @Override
    public Map<String, String> getHeaders() {
        CommonLog.d("ELog", mHeaderMap.toString(), TAG);
        
        // The live map is returned, so later addHeader calls change what this method reports.
        return mHeaderMap;
    }
    
    /**
     * The object is written as JSON without HTML escaping, so characters such as < and > stay
     * literal.
     */
    public void setBody(Object obj) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String str = gson.toJson(obj);
        CommonLog.d("ELog", "body = " + str, TAG);
        mBodyBytes = str.getBytes();
    }
    
    public void setBody(String str) {
        mBodyBytes = str.getBytes();
        CommonLog.d("ELog", "body = " + str, TAG);
    }
    
    public void setBody(byte[] body, String contentType) {
        mProtocolContentType = contentType;
        mBodyBytes = body;
    }
    
    public void setTimeout(int timeoutMs, int maxRetries, float backOffMult) {
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backOffMult));
    }

    public byte[] getBody() throws AuthFailureError {
        // Falls back to the superclass body only when no setBody overload has been called.
        return mBodyBytes == null ? super.getBody() : mBodyBytes ;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(getMethodType()).append("]").append(super.toString());
        
        return sb.toString();
    }

    @Override
    public Priority getPriority() {
        // IMMEDIATE is the highest Volley priority, so the queue takes these requests ahead of
        // lower-priority ones.
        return Priority.IMMEDIATE;
    }
}
