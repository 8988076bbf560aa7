/*
 * Holds the outcome of an XML request as a result code, a result object, an optional VolleyError
 * and the raw NetworkResponse. The success constructor takes its code from the HTTP status. The
 * error constructor maps a missing connection to NO_CONNECTION and every other failure to ERROR,
 * then tries to read the error body as JSON into an ErrorResp. The third constructor marks the
 * response SUCCESS without looking at it.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.easysignup.entry.ErrorResp;
import com.samsung.android.coreapps.easysignup.util.HttpResultCode;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.UnsupportedEncodingException;

public class XmlResponse {
    
    public static final String TAG = "XmlResponse";
    
    private HttpResultCode httpResultCode;

    private Object httpResultObject;
    
    private VolleyError error;
    
    private NetworkResponse networkResponse;
    
    public XmlResponse(Object resultObject, NetworkResponse response) {
        this.httpResultObject = resultObject;
        this.networkResponse = response;
        parseResponse();
    }

    public XmlResponse(VolleyError error) {
        this.error = error;
        // This may be null for failures that never got a response, which leaves getHttpStatusCode
        // returning -1.
        this.networkResponse = error.networkResponse;
        parseError();
    }
    
    /**
     * The result object stays null here and the status is not checked.
     */
    public XmlResponse(NetworkResponse response) {
        this.networkResponse = response;
        this.setHttpResultCode(HttpResultCode.SUCCESS);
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

    /**
     * Sets the result code from the HTTP status of the response.
     */
    protected final void parseResponse() {
        // With a null response the result code stays null; otherwise only 204 gives NO_CONTENT,
        // and every other status maps to SUCCESS.
        if (networkResponse != null) {
            if (networkResponse.statusCode == 204) {
                httpResultCode = HttpResultCode.NO_CONTENT;
            } else {
                httpResultCode = HttpResultCode.SUCCESS;
            }
        }
    }

    protected final void parseError() {
        
        
        CommonLog.e(error.toString(), TAG);
    
        
        // A connection failure is checked first, so no body parsing is tried for it.
        if (error instanceof NoConnectionError) {
            setHttpResultCode(HttpResultCode.NO_CONNECTION);
        } else {
            setHttpResultCode(HttpResultCode.ERROR);
            
            if (networkResponse != null) {
                try {
                    // The error body is decoded with its header charset and parsed as JSON, not
                    // XML, into ErrorResp, which becomes the result object.
                    String palinJson = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    if (!TextUtils.isEmpty(palinJson)) {
                        CommonLog.e(palinJson, TAG);
                        Gson gson = new Gson();
                        setHttpResultObject(gson.fromJson(palinJson, ErrorResp.class));
                    }
                }
                catch (UnsupportedEncodingException e) {
                    // The original error is replaced, so getErrorMessage then reports the parse
                    // failure and the result object stays null.
                    error = new ParseError(e);
                }
                catch (JsonSyntaxException e) {
                    error = new ParseError(e);
                }
            }
        }
    }

    public String getErrorMessage() {
        return error != null ? error.getMessage() : null;
    }
    
    
    public int getHttpStatusCode() {
        // -1 marks the absence of any network response.
        return networkResponse != null ? networkResponse.statusCode : -1;
    }
}
