/*
 * Wraps a Volley request that sends a JSON body and decodes the reply into a class the caller
 * chooses, or into a Bundle of strings when that class is Bundle. The setters fill in the body
 * bytes, content type, extra headers and gzip flags before the request is queued. Volley then
 * calls getHeaders and getBody, which add gzip headers and compress POST bodies when gzip is on.
 * parseNetworkResponse records the status code, unzips the reply when both sides agreed on gzip,
 * and parses it, turning failures into ParseError. deliverResponse and deliverError pass each
 * outcome to the ResponseListener, together with the request id and user data.
 */
package com.samsung.android.sdk.ssf.common.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.common.util.Compressor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GsonRequest<T> extends CommonRequest<T> {
    private static final String TAG = "SSF " + GsonRequest.class.getSimpleName();
    /**
     * Target type for Gson; passing Bundle.class selects the flat key-to-string path in
     * parseNetworkResponse instead.
     */
    private final Class<T> mResponseClass;
    private final Gson mGson;
    private final Map<String, String> mHeaderMap = new HashMap<String, String>();
    private String mProtocolContentType = "application/json";
    /**
     * Stays null until one of the setBody overloads runs; while it is null, getBody falls back to
     * the superclass body.
     */
    private byte[] mBodyBytes;

    /**
     * Both flags change together, and only through setUseGZip.
     */
    private boolean mUseRequestGZip = false;
    private boolean mUseResponseGZip = false;
    /**
     * Default policy: the first attempt times out after 5000 ms and there is one retry; with a
     * multiplier of 1, Volley's backoff raises the retry timeout to 5000 + 5000 * 1 = 10000 ms.
     */
    private static final float BACKOFF_MULT = 1f;
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_RETRIES = 1;

    public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat,
            ResponseListener<T> responseListener) {
        super(method, url, reqWhat, responseListener);
        mResponseClass = responseClass;
        mGson = new Gson();
        // Every constructor turns off Volley's response cache, so each request goes to the
        // network.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
    }

    public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat,
            ResponseListener<T> responseListener, int timeoutMs,
            int maxRetries, float backOffMultiplier) {
        super(method, url, reqWhat, responseListener);
        mResponseClass = responseClass;
        mGson = new Gson();
        setShouldCache(false);

        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backOffMultiplier));
    }

    public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat,
            ResponseListener<T> responseListener, Object userData) {
        super(method, url, reqWhat, responseListener, userData);
        mResponseClass = responseClass;
        mGson = new Gson();
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
    }

    public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat,
            ResponseListener<T> responseListener, Object userData, int timeoutMs,
            int maxRetries, float backOffMultiplier) {
        super(method, url, reqWhat, responseListener, userData);
        mResponseClass = responseClass;
        mGson = new Gson();
        setShouldCache(false);

        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backOffMultiplier));
    }

    /**
     * Returns true only when the header map holds the exact key "Content-Encoding" with the value
     * gzip in any letter case; a null or empty map gives false.
     */
    public static boolean isGZiped(NetworkResponse nr) {
        boolean resultValue = false;
        Map<String, String> headerMap = nr.headers;
        if (headerMap != null && !headerMap.isEmpty() && headerMap.containsKey("Content-Encoding")
                && headerMap.get("Content-Encoding").equalsIgnoreCase("gzip")) {
            resultValue = true;
        }
        return resultValue;
    }

    /**
     * Replaces the whole retry policy, so any retry count or multiplier set earlier goes back to
     * the defaults.
     */
    public void setTimeout(int timeout) {
        setRetryPolicy(new DefaultRetryPolicy(timeout, MAX_RETRIES, BACKOFF_MULT));
    }

    public void setTimeout(int timeout, int max_retries, float backOffMultiplier) {
        setRetryPolicy(new DefaultRetryPolicy(timeout, max_retries, backOffMultiplier));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            // The status code is stored before parsing so deliverResponse can report it; it is set
            // even when parsing later fails.
            mHttpStatusCode = response.statusCode;
            String json;
            // The reply is decompressed only when this request asked for gzip and the server
            // declared gzip; otherwise the raw bytes are decoded with the charset taken from the
            // headers.
            if (getUseResponseGZip() && isGZiped(response)) {
                byte[] decompressed = Compressor.decompress(response.data);
                json = new String(decompressed, HttpHeaderParser.parseCharset(response.headers));
            } else {
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }

            if (!TextUtils.isEmpty(json)) {
                // Each member of the top-level object becomes a Bundle string; for example
                // {"a":1,"b":"x"} gives a="1" and b="x".
                if (mResponseClass == Bundle.class) {
                    JsonParser jp = new JsonParser();
                    JsonElement je = jp.parse(json);
                    JsonObject jo = je.getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> map = jo.entrySet();
                    Bundle res = new Bundle();
                    for (Iterator<Map.Entry<String, JsonElement>> iter = map.iterator(); iter
                            .hasNext();) {
                        Map.Entry<String, JsonElement> mapE = iter.next();
                        String key = mapE.getKey();
                        String value = mapE.getValue().getAsString();
                        res.putString(key, value);
                    }
                    CommonLog.d("Response = " + json, TAG);
                    result = Response.success((T) res,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    T t = mGson.fromJson(json, mResponseClass);
                    CommonLog.d("Response = " + json, TAG);
                    result = Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // An empty body is still a success; the listener receives a null response, and no
                // cache entry is produced.
                result = Response.success(null, null);
            }
        } catch (UnsupportedEncodingException e) {
            // Charset, JSON syntax and decompression I/O failures all become a ParseError, which
            // Volley routes to deliverError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        mResponseListener.onResponse(mReqWhat, response, mHttpStatusCode, mUserData);
    }

    @Override
    public void deliverError(VolleyError error) {
        mResponseListener.onError(mReqWhat, error, mUserData);
    }

    @Override
    public String getBodyContentType() {
        return mProtocolContentType;
    }

    /**
     * Overrides the default "application/json"; a later call to setBody(byte[], String) replaces
     * this value again.
     */
    public void setBodyContentType(String contentType) {
        mProtocolContentType = contentType;
    }

    /**
     * Returns this so calls can be chained; adding a key that already exists replaces its value.
     */
    public GsonRequest<T> addHeader(String key, String value) {
        mHeaderMap.put(key, value);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        CommonLog.d(mHeaderMap.toString(), TAG);
        // The gzip headers are written into the same map on every call, so they overwrite any
        // same-named header given to addHeader.
        if (getUseResponseGZip()) {
            mHeaderMap.put("Accept-Encoding", "gzip");
        }
        // Only POST gets Content-Encoding, which matches getBody, where only POST bodies are
        // compressed.
        if (getUseRequestGZip() && getMethod() == Method.POST) {
            mHeaderMap.put("Content-Encoding", "gzip");
        }
        return mHeaderMap;
    }

    public void setBody(Object obj) {
        // HTML escaping is disabled so characters such as < and = stay literal in the JSON; the
        // bytes use the platform default charset.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String body = gson.toJson(obj);
        CommonLog.d("body = " + body, TAG);
        mBodyBytes = body.getBytes();
    }

    public void setBody(String body) {
        CommonLog.d("body = " + body, TAG);
        mBodyBytes = body.getBytes();
    }

    public void setBody(byte[] body, String contentType) {
        // The given content type replaces any earlier setBodyContentType. The array is kept, not
        // copied.
        mProtocolContentType = contentType;
        mBodyBytes = body;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] result = null;
        if (mBodyBytes == null) {
            result = super.getBody();
        } else {
            result = mBodyBytes;
            if (getUseRequestGZip() && getMethod() == Method.POST) {
                try {
                    // Compress a copy so that retries do not compress the body again
                    result = Compressor.compress(mBodyBytes);
                } catch (IOException e) {
                    // getBody may only throw AuthFailureError, so a compression failure is
                    // reported as one.
                    throw new AuthFailureError();
                }
            }
        }
        return result;
    }

    public boolean getUseRequestGZip() {
        return mUseRequestGZip;
    }

    public boolean getUseResponseGZip() {
        return mUseResponseGZip;
    }

    /**
     * Turns on compressed request bodies and gzip replies together; returns this for chaining.
     */
    public GsonRequest<T> setUseGZip(boolean useGZip) {
        this.mUseRequestGZip = useGZip;
        this.mUseResponseGZip = useGZip;
        return this;
    }
}
