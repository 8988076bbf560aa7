/*
 * Builds and queues asynchronous HTTP requests to the chat server for key versions, chat-id lookup
 * from phone entries, number lookup from chat ids, and setting or fetching public keys. Every
 * method follows the same steps: parse the server address, append a fixed path and an svcid query
 * value, create a request typed to the expected JSON response, set the Duid, Access-token and
 * Content-Type headers and a timeout, log it, and add it to the shared RequestManager queue.
 * Nothing is returned, and no state is kept between calls beyond the constants.
 */
package com.samsung.android.coreapps.chat.server.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.samsung.android.coreapps.chat.json.GetPublicKeyResp;
import com.samsung.android.coreapps.chat.json.KeySet;
import com.samsung.android.coreapps.chat.json.RequestDuid;
import com.samsung.android.coreapps.chat.json.RequestDuidResp;
import com.samsung.android.coreapps.chat.json.RequestMsisdn;
import com.samsung.android.coreapps.chat.json.RequestMsisdnResp;
import com.samsung.android.coreapps.chat.json.SetPublicKey;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.model.ChatGsonRequest;
import com.samsung.android.coreapps.common.model.GsonRequest;
import com.samsung.android.coreapps.common.model.RequestManager;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

public class ServiceRestApi {
    private static final String TAG = ServiceRestApi.class.getSimpleName();

    /**
     * These are query parameter names. KEY_SVCID goes on every request, KEY_RESET only on the
     * isFirst getKey variant, and KEY_CHATID only on getPublicKey.
     */
    public static final String KEY_CHATID = "chatid";
    public static final String KEY_SVCID = "svcid";
    public static final String KEY_RESET = "reset";


    /**
     * Delegates with svcId 1, so this key request always carries svcid=1 and passes the caller's
     * Bundle through to the request.
     */
    public static void getKey(final int token, Handler cbHandler,
                              Response.ErrorListener errorListener,
                              Bundle data, String svrAddr, String GcmRegId,
                              String duid, String accessToken) {
        getKey(token, cbHandler, errorListener, data, svrAddr, GcmRegId, duid, accessToken, 1);
    }

    public static void getKey(final int token, Handler cbHandler,
                              Response.ErrorListener errorListener,
                              Bundle data, String svrAddr, String GcmRegId,
                              String duid, String accessToken, int svcId) {
        // In this method the API id is used only in the debug log below and is not sent to the
        // server.
        String TDKapiid = DeviceUtils.getTdkApiId(1);

        // appendEncodedPath adds the fixed path after any path already in svrAddr without
        // re-encoding it, while appendQueryParameter encodes each value it adds.
        Uri.Builder builder = Uri.parse(svrAddr).buildUpon();
        builder.appendEncodedPath("fmsg/v1/version/key");
        builder.appendQueryParameter(KEY_SVCID, String.valueOf(svcId));
        // gcmid is added only when SUPPORT_GCM is false and a non-empty id is given; otherwise the
        // query holds just svcid.
        if (!CommonFeature.SUPPORT_GCM && !TextUtils.isEmpty(GcmRegId)) {
            builder.appendQueryParameter("gcmid", GcmRegId);
        }

        String rootUrl = builder.build().toString();
        // The request holds the token, handler, data Bundle and error listener. Because the method
        // returns nothing, the KeySet result or the error reaches the caller only through these
        // objects.
        ChatGsonRequest<KeySet> request = new ChatGsonRequest<KeySet>(
                Request.Method.GET, rootUrl,
                KeySet.class, token, cbHandler, data, errorListener);
        request.addHeader("Duid", duid);
        request.addHeader("Access-token", accessToken);
        request.addHeader("Content-Type",
                "application/json");
        // Every request in this class uses the same timeout value of 15000.
        request.setTimeout(15000);
        FLog.d("fmsg/v1/version/key" + ", APIID : "
                + TDKapiid, TAG);
        FLog.d(request.toString(), TAG);
        // Adding the request to the shared queue is what sends it, so all headers, the body and
        // the timeout are set before this step.
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * This variant fixes the service id at 6 and passes no data Bundle. When isFirst is true it
     * adds reset=true; for example, isFirst true with an empty GcmRegId gives the query
     * svcid=6&reset=true.
     */
    public static void getKey(final int token, Handler cbHandler,
                              Response.ErrorListener errorListener,
                              String svrAddr, String GcmRegId,
                              String duid, String accessToken, boolean isFirst) {
        String TDKapiid = DeviceUtils.getTdkApiId(1);

        Uri.Builder builder = Uri.parse(svrAddr).buildUpon();
        builder.appendEncodedPath("fmsg/v1/version/key");
        builder.appendQueryParameter(KEY_SVCID, String.valueOf(6));
        if (!CommonFeature.SUPPORT_GCM && !TextUtils.isEmpty(GcmRegId)) {
            builder.appendQueryParameter("gcmid", GcmRegId);
        }

        if (isFirst) {
            builder.appendQueryParameter(KEY_RESET, "true");
        }

        String rootUrl = builder.build().toString();
        ChatGsonRequest<KeySet> request = new ChatGsonRequest<KeySet>(
                Request.Method.GET, rootUrl,
                KeySet.class, token, cbHandler, errorListener);
        request.addHeader("Duid", duid);
        request.addHeader("Access-token", accessToken);
        request.addHeader("Content-Type",
                "application/json");
        request.setTimeout(15000);
        FLog.d("fmsg/v1/version/key" + ", APIID : "
                + TDKapiid, TAG);
        FLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Posts the users list to contact/chatid under the given service id and expects a
     * RequestDuidResp in reply.
     */
    public static void getUserId(final int token, Handler cbHandler,
                                 Response.ErrorListener errorListener,
                                 ArrayList<String> users, String svrAddr,
                                 String duid, String accessToken, int svcId) {

        String TDKapiid = DeviceUtils.getTdkApiId(1);
        Uri.Builder builder = Uri.parse(svrAddr).buildUpon();
        builder.appendEncodedPath("fmsg/v1/contact/chatid");
        builder.appendQueryParameter(KEY_SVCID, String.valueOf(svcId));
        String rootUrl = builder.build().toString();

        GsonRequest<RequestDuidResp> request = new GsonRequest<RequestDuidResp>(
                Request.Method.POST, rootUrl, RequestDuidResp.class, token,
                cbHandler, errorListener);
        RequestDuid req = new RequestDuid();
        // Each entry is split on ';'. With two or more parts, for example "a;b", the first two
        // parts fill the first two slots of the request body and anything after them is ignored.
        // With no ';', for example "5551234", the whole string goes to the third slot. An empty
        // string splits to one empty part and is added the same way.
        for (String s : users) {
            String[] sp = s.split(";");
            if (sp.length < 2) {
                req.add(null, null, sp[0]);
                FLog.d("getUserId from user msisdn : " + s, TAG);
            } else {
                req.add(sp[0], sp[1], null);
            }
        }
        request.setBody(req);

        request.addHeader("Duid", duid);
        request.addHeader("Access-token", accessToken);
        request.addHeader("Content-Type",
                "application/json");
        request.setTimeout(15000);
        FLog.d("fmsg/v1/contact/chatid" + ", APIID : "
                + TDKapiid, TAG);
        FLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * The whole chatID list is added to the request body in a single call, and the reply is parsed
     * as RequestMsisdnResp.
     */
    public static void getMsisdn(final int token, Handler cbHandler,
                                 Response.ErrorListener errorListener,
                                 ArrayList<Long> chatID, String svrAddr,
                                 String duid, String accessToken, int svcId) {

        String TDKapiid = DeviceUtils.getTdkApiId(1);
        Uri.Builder builder = Uri.parse(svrAddr).buildUpon();
        builder.appendEncodedPath("fmsg/v1/contact/msisdn");
        builder.appendQueryParameter(KEY_SVCID, String.valueOf(svcId));
        String rootUrl = builder.build().toString();

        GsonRequest<RequestMsisdnResp> request = new GsonRequest<RequestMsisdnResp>(
                Request.Method.POST, rootUrl, RequestMsisdnResp.class, token,
                cbHandler, errorListener);
        RequestMsisdn req = new RequestMsisdn();
        req.add(chatID);
        request.setBody(req);

        request.addHeader("Duid", duid);
        request.addHeader("Access-token", accessToken);
        request.addHeader("Content-Type",
                "application/json");
        request.setTimeout(15000);
        FLog.d("fmsg/v1/contact/msisdn" + ", APIID : "
                + TDKapiid, TAG);
        FLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Posts the given SetPublicKey with the service id fixed at 6. This is the only method here
     * that sends the API id as an APIID query parameter, and the response is parsed into the same
     * SetPublicKey type as the body.
     */
    public static void setPublicKey(final int token, Handler cbHandler,
                                    Response.ErrorListener errorListener,
                                    SetPublicKey setPublicKey, String svrAddr,
                                    String duid, String accessToken) {

        String TDKapiid = DeviceUtils.getTdkApiId(1);
        Uri.Builder builder = Uri.parse(svrAddr).buildUpon();
        builder.appendEncodedPath("fmsg/v1/version/publickey");
        builder.appendQueryParameter("APIID", TDKapiid);
        builder.appendQueryParameter(KEY_SVCID,
                String.valueOf(6));
        String rootUrl = builder.build().toString();

        GsonRequest<SetPublicKey> request = new GsonRequest<SetPublicKey>(
                Request.Method.POST, rootUrl, SetPublicKey.class, token,
                cbHandler, errorListener);
        request.setBody(setPublicKey);

        request.addHeader("Duid", duid);
        request.addHeader("Access-token", accessToken);
        request.addHeader("Content-Type",
                "application/json");
        request.setTimeout(15000);
        FLog.d("set " + "fmsg/v1/version/publickey"
                + ", APIID : " + TDKapiid, TAG);
        FLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * duids is sent as a single chatid query value, so several ids must already be joined into
     * that one string. The reply is parsed as an array of GetPublicKeyResp, and the Duid header
     * carries myDuid rather than the ids being looked up.
     */
    public static void getPublicKey(final int token, Handler cbHandler,
                                    Response.ErrorListener errorListener,
                                    String duids, String svrAddr, String myDuid,
                                    String accessToken) {
        FLog.d("getPublicKey, duids: " + duids, TAG);
        String TDKapiid = DeviceUtils.getTdkApiId(1);
        Uri.Builder builder = Uri.parse(svrAddr).buildUpon();
        builder.appendEncodedPath("fmsg/v1/version/publickey");
        builder.appendQueryParameter(KEY_SVCID, String.valueOf(6));
        builder.appendQueryParameter(KEY_CHATID, duids);
        String rootUrl = builder.build().toString();

        GsonRequest<GetPublicKeyResp[]> request = new GsonRequest<GetPublicKeyResp[]>(
                Request.Method.GET, rootUrl, GetPublicKeyResp[].class, token,
                cbHandler, errorListener);

        request.addHeader("Duid", myDuid);
        request.addHeader("Access-token", accessToken);
        request.addHeader("Content-Type",
                "application/json");
        request.setTimeout(15000);
        FLog.d("get " + "fmsg/v1/version/publickey"
                + ", APIID : " + TDKapiid, TAG);
        FLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }
}
