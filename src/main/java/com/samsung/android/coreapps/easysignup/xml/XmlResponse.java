/*
 * Holds the outcome of a network call: a result code, an optional result object, the raw
 * NetworkResponse and, for failures, the VolleyError. Each constructor sets the code in its own
 * way: a parsed result maps status 204 to NO_CONTENT and any other status to SUCCESS, an error
 * maps NoConnectionError to NO_CONNECTION and everything else to ERROR, and a bare response is
 * always SUCCESS. The getters then expose the code, object, error message and HTTP status.
 */
package com.samsung.android.coreapps.easysignup.xml;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.easysignup.entry.ErrorResp;
import com.samsung.android.coreapps.easysignup.util.HttpResultCode;

import java.io.UnsupportedEncodingException;

public class XmlResponse {

	public static final String TAG = "XmlResponse";
	private NetworkResponse networkResponse;
	private Object httpResultObject;
	private VolleyError error;

	private HttpResultCode httpResultCode;

	/**
	 * If response is null, parseResponse leaves the result code null.
	 */
	public XmlResponse(Object result, NetworkResponse response) {
		httpResultObject = result;
		networkResponse = response;
		parseResponse();
	}

	public XmlResponse(VolleyError volleyError) {
		error = volleyError;
		// volleyError must be non-null; its networkResponse may be null, e.g. when no connection
		// was made.
		networkResponse = volleyError.networkResponse;
		parseError();
	}

	public XmlResponse(NetworkResponse response) {
		networkResponse = response;
		setHttpResultCode(HttpResultCode.SUCCESS);
	}

	public HttpResultCode getHttpResultCode() {
		return httpResultCode;
	}

	public void setHttpResultCode(HttpResultCode httpResultCode) {
		this.httpResultCode = httpResultCode;
	}

	public Object getHttpResultObject() {
		return httpResultObject;
	}

	public void setHttpResultObject(Object httpResultObject) {
		this.httpResultObject = httpResultObject;
	}

	protected final void parseResponse() {
		if (networkResponse != null) {
			if (networkResponse.statusCode == 204) {
				httpResultCode = HttpResultCode.NO_CONTENT;
				return;
			}
			httpResultCode = HttpResultCode.SUCCESS;
		}
	}

	protected final void parseError() {
		CommonLog.e(error.toString(), TAG);

		if (error instanceof NoConnectionError) {
			setHttpResultCode(HttpResultCode.NO_CONNECTION);
		} else {
			setHttpResultCode(HttpResultCode.ERROR);

			if (networkResponse != null) {
				try {
					String xmlString = new String(networkResponse.data,
							HttpHeaderParser
									.parseCharset(networkResponse.headers));

					// Despite the variable name, a non-empty error body is read as JSON with Gson
					// into an ErrorResp, which becomes the result object.
					if (!TextUtils.isEmpty(xmlString)) {
						CommonLog.e(xmlString, TAG);
						Gson gson = new Gson();
						setHttpResultObject(gson.fromJson(xmlString,
								ErrorResp.class));

					}
				} catch (UnsupportedEncodingException e) {
					// A decoding failure replaces the original error, so getErrorMessage then
					// reports the ParseError instead.
					error = new ParseError(e);
				} catch (JsonSyntaxException e) {
					error = new ParseError(e);
				}
			}

		}
	}

	public String getErrorMessage() {
		if (error != null) {
			return error.getMessage();
		} else {
			return null;
		}
	}

	/**
	 * Returns -1 when no NetworkResponse was received, for instance after a connection failure.
	 */
	public int getHttpStatusCode() {
		if (networkResponse != null) {
			return networkResponse.statusCode;
		} else {
			return -1;
		}
	}
}
