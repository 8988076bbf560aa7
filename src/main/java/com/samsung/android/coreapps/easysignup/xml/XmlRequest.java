/*
 * Sends a Volley request whose response body is decoded with the charset named in its headers and
 * parsed by XmlParser into an Entry of the class given at construction, then wrapped in an
 * XmlResponse. On success the result is posted to the caller's Handler as a Message whose what is
 * the token, with the optional Bundle attached as its data. Any exception during parsing becomes a
 * ParseError for the error listener.
 */
package com.samsung.android.coreapps.easysignup.xml;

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
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.easysignup.entry.Entry;

import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParserException;

public class XmlRequest<T> extends Request<XmlResponse> {

	private static final String TAG = "XmlRequest";
	private Bundle mData;

	private final Class<?> mClass;

	protected Handler mHandler = null;
	protected int mToken = -1;

	public XmlRequest(int method, String url, Class<?> clazz, int token,
			Handler handler, Response.ErrorListener listener) {
		super(method, url, listener);
		mClass = clazz;
		mHandler = handler;
		mToken = token;
		// Caching is turned off in both constructors, so each request goes to the network.
		super.setShouldCache(false);
	}

	public XmlRequest(int method, String url, Class<?> clazz, int token,
			Handler handler, Response.ErrorListener listener, Bundle data) {
		super(method, url, listener);
		mData = data;
		mClass = clazz;
		mHandler = handler;
		mToken = token;
		super.setShouldCache(false);
	}

	@Override
	protected Response<XmlResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<XmlResponse> result;

		try {
			String xmlString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// An empty body still succeeds, but with a null result and no cache entry, so the
			// handler gets a message whose obj is null.
			if (!TextUtils.isEmpty(xmlString)) {

				CommonLog.d("ELog", "Response = " + xmlString, TAG);
				XmlParser xmlParser = new XmlParser();
				Entry entry = xmlParser.parse(xmlString, mClass);
				result = Response.success(new XmlResponse(entry, response),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				result = Response.success(null, null);
			}

		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		} catch (XmlPullParserException e) {
			result = Response.error(new ParseError(e));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	@Override
	protected void deliverResponse(XmlResponse xmlResponse) {
		// mHandler must be non-null here; the token becomes the message's what so the receiver can
		// tell requests apart.
		Message msg = mHandler.obtainMessage(mToken);
		msg.obj = xmlResponse;

		// The Bundle from the constructor or setData travels with the message only when one was
		// set.
		if (mData != null) {
			msg.setData(mData);
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Replaces the default retry policy, e.g. 10000, 1, 1.0f gives a 10 s timeout with one retry.
	 */
	public void setTimeout(int timeoutMs, int maxNumRetries, float backoffMult) {
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs,
				maxNumRetries, backoffMult);
		setRetryPolicy(retryPolicy);
	}

	public void setData(Bundle dataReq) {
		mData = dataReq;
	}
}
