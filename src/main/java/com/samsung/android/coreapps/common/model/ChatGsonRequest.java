/*
 * A GsonRequest that, when delivering a parsed response, copies the numeric svcid query parameter
 * of the request URL into the message's data bundle as service_id. The constructors only pass
 * their arguments through to GsonRequest.
 */
package com.samsung.android.coreapps.common.model;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.samsung.android.coreapps.common.util.FLog;

public class ChatGsonRequest<T> extends GsonRequest<T> {
    private static final String TAG = "ChatGsonRequest";

    public ChatGsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Response.ErrorListener errorListener) {
        super(method, url, clazz, token, handler, errorListener);
    }

    public ChatGsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Response.ErrorListener errorListener, int timeoutMs, int maxRetries, float backoffMult) {
        super(method, url, clazz, token, handler, errorListener, timeoutMs, maxRetries, backoffMult);
    }

    public ChatGsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Bundle data, Response.ErrorListener errorListener) {
        super(method, url, clazz, token, handler, data, errorListener);
    }

    public ChatGsonRequest(int method, String url, Class<T> clazz, int token, Handler handler, Bundle data, Response.ErrorListener errorListener, int timeoutMs, int maxRetries, float backoffMult) {
        super(method, url, clazz, token, handler, data, errorListener, timeoutMs, maxRetries, backoffMult);
    }

    @Override
    protected void deliverResponse(T t) {
        // The message's what is the request token and its obj is the parsed object.
        Message msg = mHandler.obtainMessage(mToken, t);

        // A missing svcid is only logged; the response is still sent, without service_id.
        String serviceId = Uri.parse(getUrl()).getQueryParameter("svcid");
        if (serviceId == null) {
            FLog.e("svcId is null", TAG);
        } else {
            FLog.d("svcId = " + serviceId, TAG);
            // A request built without a bundle gets one here so service_id has somewhere to go.
            // The bundle is the request's own field, so it stays on the request afterward.
            if (mData == null) {
                mData = new Bundle();
            }

            // A non-numeric svcid makes Integer.parseInt throw NumberFormatException here, before
            // any message is sent.
            FLog.e("add service id(" + Integer.parseInt(serviceId) + ") to mData", TAG);
            mData.putInt("service_id", Integer.parseInt(serviceId));
        }

        if (mData != null) {
            msg.setData(mData);
        }
        mHandler.sendMessage(msg);
    }
}
