/*
 * Builds and queues HTTP requests to the messaging service server for five operations: looking up
 * chat ids by phone number, looking up phone numbers by chat id, fetching a key set, and uploading
 * or fetching public keys. Each method builds a URL from the client's API server URL, a fixed path
 * and an svcid query parameter. It wraps that URL in a GsonRequest tagged with one of the
 * TOKEN_REQ constants, adds the Duid and Access-token headers from the client, and puts the
 * request on the shared RequestManager queue. No method returns a result or waits for the reply.
 * The reply reaches the supplied ServiceServerResponseListener, which switches on the token to
 * decode the response type chosen here.
 */
package com.samsung.android.sdk.ssf.message.server;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.util.CommonUtils;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.util.ArrayList;

public class ServiceServerProtocol {
    private static final String TAG = ServiceServerProtocol.class.getSimpleName();

    /**
     * These paths go through appendEncodedPath, so they are inserted as written and must already
     * be URL-safe. The two public key methods share PATH_PUBLIC_KEY and differ only in HTTP
     * method.
     */
    private static final String PATH_GET_DUID = "fmsg/v1/contact/chatid";
    private static final String PATH_REQUEST_MSISDN = "fmsg/v1/contact/msisdn";
    private static final String PATH_KEY = "fmsg/v1/version/key";
    private static final String PATH_PUBLIC_KEY = "fmsg/v1/version/publickey";

    public static final String KEY_SVCID = "svcid";
    public static final String KEY_CHATID = "chatid";
    public static final String KEY_RESET = "reset";

    /**
     * Each token is handed to its GsonRequest and comes back as reqWhat in
     * ServiceServerResponseListener, where it selects one switch case. A new request type
     * therefore needs its own distinct value and a matching case there.
     */
    public static final int TOKEN_REQ_GET_DUID = 1;
    public static final int TOKEN_REQ_GET_MSISDN = 2;
    public static final int TOKEN_REQ_GET_KEY = 3;
    public static final int TOKEN_REQ_SET_PUBLIC_KEY = 4;
    public static final int TOKEN_REQ_GET_PUBLIC_KEY = 5;

    /**
     * Sends a getDuid request to the server. The listener receives the matching users as a list.
     *
     * @throws IllegalArgumentException
     */
    public static void sendGetDuidRequest(SsfClient client, int svcId, ArrayList<String> msisdnList, ServiceServerResponseListener responseListener, Object userData)
            throws IllegalArgumentException {
        // The checks run in this order, and the first one that fails throws before any URL is
        // built or request is queued, so a rejected call causes no network traffic. The duid and
        // access token are required because they are sent as headers.
        if (client == null) {
            throw new IllegalArgumentException("Invalid client.");
        }
        if(TextUtils.isEmpty(client.getApiServerUrl())) {
            throw new IllegalArgumentException("Invalid serviceServerAddress.");
        }
        if(msisdnList == null || msisdnList.size() == 0) {
            throw new IllegalArgumentException("Invalid msisdnList.");
        }
        if(responseListener == null) {
            throw new IllegalArgumentException("Invalid responseListener.");
        }
        if(TextUtils.isEmpty(client.getDuid())) {
            throw new IllegalArgumentException("Invalid client.duid.");
        }
        if(TextUtils.isEmpty(client.getAccessToken())) {
            throw new IllegalArgumentException("Invalid client.accessToken.");
        }

        // Here the API id only appears in the log line. The two public key methods also send it as
        // an APIID query parameter.
        final String tdkApiId = CommonUtils.getTdkApiId(svcId, client.getDeviceId());

        // With svcId 3 the URL becomes the server URL followed by fmsg/v1/contact/chatid?svcid=3.
        Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GET_DUID).appendQueryParameter(KEY_SVCID,
                String.valueOf(svcId));

        final String url = uriBuilder.build().toString();
        // This is a POST whose reply is parsed as GetDuidResponse and dispatched under
        // TOKEN_REQ_GET_DUID.
        final GsonRequest<GetDuidResponse> request = new GsonRequest<GetDuidResponse>(Method.POST, url, GetDuidResponse.class, TOKEN_REQ_GET_DUID,
                responseListener, userData);

        GetDuidRequest getDuidRequest = new GetDuidRequest();
        // Numbers are added one by one in list order, and duplicates are sent as given.
        for (String msisdn : msisdnList) {
            MessageLog.d("sendGetDuidRequest. msisdn: " + msisdn, TAG);
            getDuidRequest.add(msisdn);
        }

        request.setBody(getDuidRequest);
        request.addHeader("Duid", client.getDuid());
        request.addHeader("Access-token", client.getAccessToken());
        request.addHeader("Content-Type", "application/json");
        // Only the two contact lookups set a 15000 ms timeout. The key requests keep whatever
        // timeout GsonRequest uses by default.
        request.setTimeout(15000);

        MessageLog.i("sendGetDuidRequest. APIID : " + tdkApiId, TAG);
        MessageLog.d(request.toString(), TAG);
        // Queuing hands the request to the queue and returns at once. Success or failure arrives
        // later through responseListener together with userData.
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Sends a getMsisdn request to the server. The listener receives the matching users as a list.
     *
     * @throws IllegalArgumentException
     */
    public static void sendGetMsisdnRequest(SsfClient client, int svcId, ArrayList<Long> duidList, ServiceServerResponseListener responseListener, Object userData)
            throws IllegalArgumentException {
        // These are the same ordered checks as in sendGetDuidRequest, applied to the chat id list
        // instead of phone numbers.
        if (client == null) {
            throw new IllegalArgumentException("Invalid client.");
        }
        if(TextUtils.isEmpty(client.getApiServerUrl())) {
            throw new IllegalArgumentException("Invalid serviceServerAddress.");
        }
        if(duidList == null || duidList.size() == 0) {
            throw new IllegalArgumentException("Invalid duidList.");
        }
        if(responseListener == null) {
            throw new IllegalArgumentException("Invalid responseListener.");
        }
        if(TextUtils.isEmpty(client.getDuid())) {
            throw new IllegalArgumentException("Invalid client.duid.");
        }
        if(TextUtils.isEmpty(client.getAccessToken())) {
            throw new IllegalArgumentException("Invalid client.accessToken.");
        }

        final String tdkApiId = CommonUtils.getTdkApiId(svcId, client.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_REQUEST_MSISDN).appendQueryParameter(KEY_SVCID, String.valueOf(svcId));

        final String uri = uriBuilder.build().toString();
        final GsonRequest<GetMsisdnResponse> request = new GsonRequest<GetMsisdnResponse>(Method.POST, uri, GetMsisdnResponse.class, TOKEN_REQ_GET_MSISDN,
                responseListener, userData);

        // Unlike the per-element loop in sendGetDuidRequest, the whole list is handed to the body
        // object in one call.
        final GetMsisdnRequest req = new GetMsisdnRequest();
        req.setChatidList(duidList);

        request.setBody(req);
        request.addHeader("Duid", client.getDuid());
        request.addHeader("Access-token", client.getAccessToken());
        request.addHeader("Content-Type", "application/json");
        request.setTimeout(15000);

        MessageLog.d("sendGetMsisdnRequest. APIID : " + tdkApiId, TAG);
        MessageLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Unlike the contact lookups, this method checks no arguments. The caller must supply a client
     * with a server URL, duid and access token.
     */
    public static void sendGetKeyRequest(SsfClient ssfClient, int svcId, String GcmRegId, boolean reset,
            ServiceServerResponseListener responseListener, Object userData) {
        final String tdkApiId = CommonUtils.getTdkApiId(svcId, ssfClient.getDeviceId());
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_KEY)
                .appendQueryParameter(KEY_SVCID, String.valueOf(svcId));
        // The reset parameter is added only when reset is true, and gcmid only when non-empty. For
        // example, svcId 3, reset true and id "abc" give
        // fmsg/v1/version/key?svcid=3&reset=true&gcmid=abc. With reset false and an empty id, only
        // svcid is sent.
        if (reset) {
            uriBuilder.appendQueryParameter(KEY_RESET, String.valueOf(reset));
        }
        if (!TextUtils.isEmpty(GcmRegId)) {
            uriBuilder.appendQueryParameter("gcmid", GcmRegId);
        }
        final String uri = uriBuilder.build().toString();
        // This is a GET with no body. The Content-Type header is still added as in the other
        // requests.
        GsonRequest<GetKeyResp> request = new GsonRequest<GetKeyResp>(Method.GET, uri, GetKeyResp.class, TOKEN_REQ_GET_KEY,
                responseListener, userData);
        request.addHeader("Duid", ssfClient.getDuid());
        request.addHeader("Access-token", ssfClient.getAccessToken());
        request.addHeader("Content-Type", "application/json");

        MessageLog.d("sendGetKeyRequest. APIID : " + tdkApiId, TAG);
        MessageLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }

    public static void sendSetPublicKeyRequest(SsfClient ssfClient, int svcId, PublicKeySet publicKeySet, ServiceServerResponseListener responseListener,
            Object userData) {
        final String tdkApiId = CommonUtils.getTdkApiId(svcId, ssfClient.getDeviceId());
        // Only the two public key requests carry the APIID query parameter, placed before svcid.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_PUBLIC_KEY)
                .appendQueryParameter("APIID", tdkApiId).appendQueryParameter(KEY_SVCID, String.valueOf(svcId));

        final String uri = uriBuilder.build().toString();
        // The reply type is PublicKeySet, but the listener discards the parsed body for
        // TOKEN_REQ_SET_PUBLIC_KEY and reports only the status.
        GsonRequest<PublicKeySet> request = new GsonRequest<PublicKeySet>(Method.POST, uri, PublicKeySet.class, TOKEN_REQ_SET_PUBLIC_KEY,
                responseListener, userData);
        request.setBody(publicKeySet);
        request.addHeader("Duid", ssfClient.getDuid());
        request.addHeader("Access-token", ssfClient.getAccessToken());
        request.addHeader("Content-Type", "application/json");

        MessageLog.d("sendSetPublicKeyRequest. APIID : " + tdkApiId, TAG);
        MessageLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }

    public static void sendGetPublicKeyRequest(SsfClient ssfClient, int svcId, ArrayList<Long> duids,
            ServiceServerResponseListener responseListener, Object userData) {
        final String tdkApiId = CommonUtils.getTdkApiId(svcId, ssfClient.getDeviceId());
        // The chat ids are joined into one comma-separated value. For example, [10, 20] builds
        // "10,20," and the substring below trims it to "10,20".
        StringBuffer duidList = new StringBuffer();
        String postDuidList=null;
        for (Long duid : duids) {
            duidList.append(duid).append(",");
        }
        // Drop the trailing comma.
        postDuidList = duidList.substring(0, duidList.length() - 1);

        // appendQueryParameter percent-encodes its value, so the commas are sent as %2C inside
        // chatid.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_PUBLIC_KEY)
                .appendQueryParameter("APIID", tdkApiId).appendQueryParameter(KEY_SVCID, String.valueOf(svcId))
                .appendQueryParameter(KEY_CHATID, postDuidList);

        final String uri = uriBuilder.build().toString();
        // The reply is decoded as an array with one GetPublicKeyResp per key owner.
        GsonRequest<GetPublicKeyResp[]> request = new GsonRequest<GetPublicKeyResp[]>(Method.GET, uri, GetPublicKeyResp[].class, TOKEN_REQ_GET_PUBLIC_KEY,
                responseListener, userData);
        request.addHeader("Duid", ssfClient.getDuid());
        request.addHeader("Access-token", ssfClient.getAccessToken());
        request.addHeader("Content-Type", "application/json");

        MessageLog.d("sendGetPublicKeyRequest. APIID : " + tdkApiId, TAG);
        MessageLog.d(request.toString(), TAG);
        RequestManager.getRequestQueue().add(request);
    }
}
