/*
 * Runs a Volley request whose XML reply is turned into an Entry by XmlParser and wrapped, together
 * with the raw network response, in an XmlResponse. The wrapped result is posted to a Handler as a
 * Message whose what is the token, with an optional Bundle that can be set at construction or
 * later. Caching is off, and no retry policy is set unless setTimeout is called.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.easysignup.entry.Entry;
import com.samsung.android.coreapps.easysignup.xml.XmlParser;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParserException;

public class XmlRequest<T> extends Request<XmlResponse> {

    private static final String TAG = "XmlRequest";

    protected Handler mHandler = null;
    private final Class<?> mClass;
    protected int mToken = -1;
    private Bundle mData;

    /**
     * This constructor leaves the Bundle null, so delivered messages carry no extra data unless
     * setData is called.
     */
    public XmlRequest(int method, String url, Class<?> clazz, int token, Handler handler, Response.ErrorListener listener) {
        super(method, url, listener);
        mClass = clazz;
        mHandler = handler;
        mToken = token;
        setShouldCache(false);
    }

    public XmlRequest(int method, String url, Class<?> clazz, int token, Handler handler, Response.ErrorListener listener, Bundle data) {
        super(method, url, listener);
        mData = data;
        mClass = clazz;
        mHandler = handler;
        mToken = token;
        setShouldCache(false);
    }

    @Override
    protected Response<XmlResponse> parseNetworkResponse(NetworkResponse response) {
        Response<XmlResponse> result;
        try {
            // The body is decoded with the charset named in the response headers before the
            // emptiness check.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (!TextUtils.isEmpty(xml)) {
                CommonLog.d("ELog", "Response = " + xml, TAG);
               XmlParser parser = new XmlParser();
               // mClass tells the parser which Entry type to build from the XML.
               Entry entry = parser.parse(xml, mClass);
                // Wrapping keeps the NetworkResponse, so the receiver can read the HTTP status; a
                // 204 status yields NO_CONTENT, and any other yields SUCCESS.
                XmlResponse xmlResponse = new XmlResponse(entry, response);
                result = Response.success(xmlResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // An empty body gives a null result instead of an XmlResponse, so the receiver
                // must check obj for null.
                result = Response.success(null, null);
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (XmlPullParserException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            // The final catch turns any other failure during parsing into a ParseError, so this
            // method never throws.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(XmlResponse response) {
        Message msg = mHandler.obtainMessage(mToken);
        msg.obj = response;

        if (mData != null) {
            msg.setData(mData);
        }

        // The Bundle is read when the response is delivered, so a setData call made before then
        // still takes effect.
        mHandler.sendMessage(msg);
    }

    public void setTimeout(int timeoutMs, int maxRetries, float backOffMult) {
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backOffMult));
    }

    public void setData(Bundle data) {
        mData = data;
    }
}
