package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;
import com.samsung.android.sdk.ssf.account.io.PushMessageRequest;
import com.samsung.android.sdk.ssf.account.io.PushMessageResponse;
import com.samsung.android.sdk.ssf.account.io.ServiceStatus;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;

import java.util.List;

/**
 *          This class contains the ConsumerServer API. <br>
 *          And This API is related with service activate,service on/off , alive,
 *          policy, push message APIs.{@hide}
 */
public class ServiceManager {

    /**
     * read policy API path (current path : dp/v3/policy)
     */
    private static final String PATH_REQ_POLICY = "dp/v3/policy";

    /**
     * send push message API path (current path : dp/v1/message)
     */
    private static final String PATH_SEND_MESSAGE = "dp/v1/message";

    /**
     * alive polling API path (current path : dp/v1/alive)
     */
    private static final String PATH_REQ_ALIVE = "dp/v1/alive";

    /**
     * service on/off API path (current path : dp/v1/on & dp/v1/off)
     */
    private static final String PATH_SERVICE_OFF = "dp/v1/off";
    private static final String PATH_SERVICE_ON = "dp/v1/on";

    /**
     * service activate/deactivate API path (current path : dp/v1/activate &
     * dp/v1/deactivate)
     */
    private static final String PATH_SERVICE_ACTIVATE = "dp/v1/activate";
    private static final String PATH_SERVICE_DEACTIVATE = "dp/v1/deactivate";

    /**
     * Holds only static request builders, so it is never instantiated.
     */
    private ServiceManager() {
    }

    /**
     * ConsumerServer API[U] Turn on/off the specified Push service(s) of the
     * user.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param serviceType The list of services need to be on/off.
     * @param bServiceStatus TRUE turns the services on / FALSE turns them off.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #updateService(SsfClient apiMgr, List<Integer> serviceType, boolean
     *      bServiceStatus, int reqWhat, SsfListener listener, ConnectTimeout
     *      timeout)
     */
    public static boolean updateService(SsfClient apiMgr, List<Integer> serviceType,
            boolean bServiceStatus, int reqWhat, SsfListener listener) {

        // Passes a null timeout, so the request keeps the timeout and retry settings GsonRequest
        // starts with.
        return updateService(apiMgr, serviceType, bServiceStatus, reqWhat, listener, null);
    }

    /**
     * ConsumerServer API[U] Turn on/off the specified Push service(s) of the
     * user.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param serviceType The list of services need to be on/off.
     * @param bServiceStatus TRUE turns the services on / FALSE turns them off.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoff multiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #updateService(SsfClient apiMgr, List<Integer> serviceType, boolean
     *      bServiceStatus, int reqWhat, SsfListener listener)
     * @see #updateService(SsfClient apiMgr, List<Integer> serviceType, boolean
     *      bServiceStatus, int reqWhat, SsfListener listener, ConnectTimeout
     *      timeout)
     */
    public static boolean updateService(SsfClient apiMgr, List<Integer> serviceType,
            boolean bServiceStatus, int reqWhat, SsfListener listener, ConnectTimeout timeout) {

        // Arguments are checked before the server address, so a missing argument throws even when
        // no server is set. An empty serviceType passes this check.
        if (apiMgr == null || serviceType == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "serviceType" + serviceType + "listner =" + listener);
        }

        // True only means the request was handed to the queue. The server's answer reaches
        // listener later through AccountResponseListener.
        boolean result = true;

        String serverURL = apiMgr.getServer();
        // Only null counts as unset here. An empty string still goes on to build a URL.
        if (serverURL == null) {
            return false;
        }
        // The path is appended as an already-encoded segment, so it is not escaped again.
        Uri.Builder builder = Uri.parse(serverURL).buildUpon();
        if (bServiceStatus) {
            builder.appendEncodedPath(PATH_SERVICE_ON);
        } else {
            builder.appendEncodedPath(PATH_SERVICE_OFF);
        }
        // The ids are joined with commas and then percent-encoded as one value. For example, [1,
        // 3] gives sid=1%2C3, and an empty list gives sid= with an empty value.
        builder.appendQueryParameter("sid", TextUtils.join(",", serviceType.toArray(new Integer[0])));

        String url = builder.build().toString();

        Class<ServiceStatus> clazz = ServiceStatus.class;
        ResponseListener<ServiceStatus> responseListener = new AccountResponseListener<ServiceStatus>(
                listener);
        GsonRequest<ServiceStatus> request = new GsonRequest<ServiceStatus>(Request.Method.POST,
                url, clazz, reqWhat, responseListener);

        // This call sends only Duid and Access-token, with no Authorization or User-Agent header.
        // Neither value is checked for null before this point.
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());

        // Without a ConnectTimeout the request keeps its default timeout and retry settings.
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        // The request goes on the shared queue and runs asynchronously. This method returns right
        // after queuing.
        RequestQueue queue = RequestManager.getRequestQueue();
        queue.add(request);

        return result;
    }

    /**
     * ConsumerServer API[U]: activate or deactivate the DUID <br>
     * deactivate. : service is off, but user is not flagged as delete.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param bDeactivate TRUE deactivate / FALSE activate
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #updateActivate(SsfClient apiMgr, boolean bDeactivate, int reqWhat,
     *      SsfListener listener, ConnectTimeout timeout)
     */
    public static boolean updateActivate(SsfClient apiMgr, boolean bDeactivate, int reqWhat,
            SsfListener listener) {

        // Passes a null timeout, so the request keeps its default timeout and retry settings.
        return updateActivate(apiMgr, bDeactivate, reqWhat, listener, null);
    }

    /**
     * ConsumerServer API[U]: activate or deactivate the DUID <br>
     * deactivate. : service is off, but user is not flagged as delete.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param bDeactivate TRUE deactivate / FALSE activate
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @param timeout is ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoffmultiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #updateActivate(SsfClient apiMgr, boolean bDeactivate, int reqWhat,
     *      SsfListener listener)
     * @see #updateActivate(SsfClient apiMgr, boolean bDeactivate, int reqWhat,
     *      SsfListener listener, ConnectTimeout timeout)
     */
    public static boolean updateActivate(SsfClient apiMgr, boolean bDeactivate, int reqWhat,
            SsfListener listener, ConnectTimeout timeout) {

        // Arguments are checked before the server address, so a missing argument throws even when
        // no server is set.
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listner =" + listener);
        }

        // Refresh token and DUID are both sent as headers below, so they are required up front.
        // Only these two are null-checked; the user agent and auth header are sent as the client
        // holds them.
        if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader="
                    + apiMgr.getRefreshToken() + "DUID= " + apiMgr.getDuid());
        }
        boolean result = true;

        String serverURL = apiMgr.getServer();
        if (serverURL == null) {
            return false;
        }
        Uri.Builder builder = Uri.parse(serverURL).buildUpon();
        // The flag's sense is the reverse of updateService: true here selects deactivate.
        if (bDeactivate) {
            builder.appendEncodedPath(PATH_SERVICE_DEACTIVATE);
        } else {
            builder.appendEncodedPath(PATH_SERVICE_ACTIVATE);
        }

        String url = builder.build().toString();

        // The body is parsed as a plain Object, so no typed result is produced for this call.
        Class<Object> clazz = Object.class;

        ResponseListener<Object> responseListener = new AccountResponseListener<Object>(listener);
        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, url, clazz,
                reqWhat, responseListener);

        // This header set matches TokenManager.updateAccessToken: User-Agent, Authorization, JSON
        // content types, Duid and Refresh-Token.
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Refresh-Token", apiMgr.getRefreshToken());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        queue.add(request);

        return result;
    }

    /**
     * ConsumerServer API[U] Keep push connection alive. <br>
     *
     * @param apiMgr The key information used in common by SSF.
     * @param params The alive parameter object which contains information for
     *            polling
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #updateAlive(SsfClient apiMgr, AliveReqInfo params, int reqWhat,
     *      SsfListener listener, ConnectTimeout timeout)
     */
    public static boolean updateAlive(SsfClient apiMgr, AliveReqInfo params, int reqWhat,
            SsfListener listener) {

        return updateAlive(apiMgr, params, reqWhat, listener, null);
    }

    /**
     * ConsumerServer API[U] Keep push connection alive. <br>
     *
     * @param apiMgr The key information used in common by SSF.
     * @param params The alive parameter object which contains information for
     *            polling
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoff multiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #updateAlive(SsfClient apiMgr, AliveReqInfo params, int reqWhat,
     *      SsfListener listener)
     * @see #updateAlive(SsfClient apiMgr, AliveReqInfo params, int reqWhat,
     *      SsfListener listener, ConnectTimeout timeout)
     */
    public static boolean updateAlive(SsfClient apiMgr, AliveReqInfo params, int reqWhat,
            SsfListener listener, ConnectTimeout timeout) {

        // All three arguments are required because params becomes the request body below.
        if (apiMgr == null || params == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "params=" + params + "listener =" + listener);
        }

        // The Authorization header is required. User-Agent is sent without a check.
        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader="
                    + apiMgr.getAuthHeader());
        }

        boolean result = true;

        String serverURL = apiMgr.getServer();
        if (serverURL == null) {
            return false;
        }
        // The alive path takes no query parameters, so everything the server needs travels in the
        // JSON body.
        Uri.Builder builder = Uri.parse(serverURL).buildUpon().appendEncodedPath(PATH_REQ_ALIVE);
        String url = builder.build().toString();
        Class<AliveResponse> clazz = AliveResponse.class;
        ResponseListener<AliveResponse> responseListener = new AccountResponseListener<AliveResponse>(
                listener);
        GsonRequest<AliveResponse> request = new GsonRequest<AliveResponse>(Request.Method.POST,
                url, clazz, reqWhat, responseListener);

        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        request.addHeader("Content-Type", "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        // Gson writes params from its fields by reflection, so renaming a field in AliveReqInfo
        // changes the JSON the server receives unless the field is annotated.
        Gson gson = new Gson();
        request.setBody(gson.toJson(params));

        RequestQueue queue = RequestManager.getRequestQueue();
        queue.add(request);

        return result;
    }

    /**
     * ConsumerServer API[R] Reads the service policy for the device's sales
     * code and model number.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #readPolicy(SsfClient apiMgr, int reqWhat, SsfListener listener,
     *      ConnectTimeout timeout)
     */
    public static boolean readPolicy(SsfClient apiMgr, int reqWhat, SsfListener listener) {

        return readPolicy(apiMgr, reqWhat, listener, null);
    }

    /**
     * ConsumerServer API[R]: Reads the service policy for the device's sales
     * code and model number.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoffmultiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #readPolicy(SsfClient apiMgr, int reqWhat, SsfListener listener)
     * @see #readPolicy(SsfClient apiMgr, int reqWhat, SsfListener listener,
     *      ConnectTimeout timeout)
     */
    public static boolean readPolicy(SsfClient apiMgr, int reqWhat, SsfListener listener,
            ConnectTimeout timeout) {

        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listener =" + listener);
        }
        // The auth header is checked before the server address, so a missing header throws even
        // when no server is set.
        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader="
                    + apiMgr.getAuthHeader());
        }
        // Unlike the other methods, result starts false and becomes true only after the request is
        // queued. The outcome is the same.
        boolean result = false;

        String serverURL = apiMgr.getServer();
        if (serverURL == null) {
            return result;
        }
        // Sales code and model number travel as the csc and mn query parameters, each
        // percent-encoded by the builder.
        Uri.Builder builder = Uri.parse(serverURL).buildUpon().appendEncodedPath(PATH_REQ_POLICY)
                .appendQueryParameter("csc", apiMgr.getSalesCode())
                .appendQueryParameter("mn", apiMgr.getModelNumber());

        String url = builder.build().toString();

        Class<PolicyResponse> clazz = PolicyResponse.class;

        ResponseListener<PolicyResponse> responseListener = new AccountResponseListener<PolicyResponse>(
                listener);
        // Policy is the only read in this class. It is sent as GET with no body.
        GsonRequest<PolicyResponse> request = new GsonRequest<PolicyResponse>(Request.Method.GET,
                url, clazz, reqWhat, responseListener);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("User-Agent", apiMgr.getUserAgent());

        // Without a ConnectTimeout the request keeps its default timeout and retry settings.
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        queue.add(request);
        result = true;

        return result;
    }

    /**
     * ConsumerServer API[C] Send a push message. <br>
     *
     * @param apiMgr The key information used in common by SSF.
     * @param message_type push message type.
     * @param messageRequest The push message sent as the request body.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #sendPushMessage(SsfClient apiMgr, String message_type,
     *      PushMessageRequest messageRequest, int reqWhat, SsfListener
     *      listener, ConnectTimeout timeout)
     */
    public static boolean sendPushMessage(SsfClient apiMgr, String message_type,
            PushMessageRequest messageRequest, int reqWhat, SsfListener listener) {

        return sendPushMessage(apiMgr, message_type, messageRequest, reqWhat, listener, null);
    }

    /**
     * ConsumerServer API[C] Send a push message. <br>
     *
     * @param apiMgr The key information used in common by SSF.
     * @param message_type push message type.
     * @param messageRequest The push message sent as the request body.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoff multiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE: the server address is not set.<br>
     * @see #sendPushMessage(SsfClient apiMgr, String message_type,
     *      PushMessageRequest messageRequest, int reqWhat, SsfListener
     *      listener)
     * @see #sendPushMessage(SsfClient apiMgr, String message_type,
     *      PushMessageRequest messageRequest, int reqWhat, SsfListener
     *      listener, ConnectTimeout timeout)
     */
    public static boolean sendPushMessage(SsfClient apiMgr, String message_type,
            PushMessageRequest messageRequest, int reqWhat, SsfListener listener,
            ConnectTimeout timeout) {

        // Only apiMgr and listener are checked. A null messageRequest is not rejected, and Gson
        // writes it as the JSON text null.
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listner =" + listener);
        }

        boolean result = true;

        String serverURL = apiMgr.getServer();

        if (serverURL == null) {
            return false;
        }

        Uri.Builder builder = Uri.parse(serverURL).buildUpon()
                .appendEncodedPath(PATH_SEND_MESSAGE);

        // message_type is percent-encoded by the builder as the value of a single query parameter.
        builder.appendQueryParameter("message_type", message_type);

        String url = builder.build().toString();

        Class<PushMessageResponse> clazz = PushMessageResponse.class;

        ResponseListener<PushMessageResponse> responseListener = new AccountResponseListener<PushMessageResponse>(
                listener);
        GsonRequest<PushMessageResponse> request = new GsonRequest<PushMessageResponse>(
                Request.Method.POST, url, clazz, reqWhat, responseListener);

        // Sends Duid, Access-token and Authorization together. This is the widest set of auth
        // headers in this class, and none of the values is checked for null.
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        request.addHeader("Authorization", apiMgr.getAuthHeader());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        // The push message goes in the body as JSON, while its type stays in the query string.
        Gson gson = new Gson();
        request.setBody(gson.toJson(messageRequest));

        RequestQueue queue = RequestManager.getRequestQueue();
        queue.add(request);

        return result;
    }
}
