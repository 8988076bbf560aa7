package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.AuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.Cancel2FAParams;
import com.samsung.android.sdk.ssf.account.io.Cancel2FAResp;
import com.samsung.android.sdk.ssf.account.io.ForceAuthInfo;
import com.samsung.android.sdk.ssf.account.io.ForceAuthResponse;
import com.samsung.android.sdk.ssf.account.io.IsAuthRequest;
import com.samsung.android.sdk.ssf.account.io.MtAuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthParams;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthResp;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthRespV3;
import com.samsung.android.sdk.ssf.account.io.TwoFAReqInfo;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;

/**
 * 
 * This class provides API for authentication requests against the SSF server.
 *
 */
@SuppressWarnings("deprecation")
public class AuthManager {

    /**
     * Paths are relative to the server base URL. They go through appendEncodedPath, which adds
     * them as they are, so they must already be URL-encoded.
     */
    private static final String PATH_ISAUTH = "dp/v2/isauth";
    private static final String PATH_FORCE_AUTH = "debugtool/temp/msisdn/force-auth";
    private static final String PATH_REQ_AUTH = "dp/v1/reqauth";
    private static final String PATH_REQ_2FA_AUTH = "dp/v2/reqauth";
    private static final String PATH_REQ_2FA_AUTH_V3 = "dp/v3/reqauth";
    private static final String PATH_CONFIRM_AUTH = "dp/v1/auth";
    private static final String PATH_ISREQ_2FA_AUTH = "dp/v1/isreqauth";
    private static final String PATH_CANCEL_2FA = "dp/v1/cancel";

    /**
     * Only static request helpers live here, so no instance is ever created.
     */
    private AuthManager() {
    }

    /**
     * Checks the authentication state of this device, using the device id of the Api Manager.
     *
     * @param apiMgr  Api Manager
     * @param imsi IMSI of the user.
     * @param mo_msg_fmt_ver Version of the MO message format.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Listener for response handling.
     * @param timeout Object of custom connection timeout
     * @return success/fail
     *
     */
    public static boolean isAuthenticated(SsfClient apiMgr, String imsi, Integer mo_msg_fmt_ver, int reqWhat,
            SsfListener listener, ConnectTimeout timeout) {
        // Without a client the device id stays null. The full overload then throws
        // IllegalArgumentException on the null client before the device id matters.
        String deviceid = null;
        if (apiMgr != null) {
            deviceid = apiMgr.getDeviceId();
        }
        // A null type leaves the type field of the request body unset.
        return isAuthenticated(apiMgr, null, imsi, deviceid, mo_msg_fmt_ver, reqWhat, listener, timeout);
    }

    /**
     * Checks the authentication state of the given device.
     *
     * @param apiMgr  Api Manager
     * @param type Optional type of the request; ignored when empty.
     * @param imsi IMSI of the user.
     * @param deviceid Unique Device id of the user.
     * @param mo_msg_fmt_ver Version of the MO message format.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Listener for response handling.
     * @param timeout Object of custom connection timeout
     * @return success/fail
     *
     */
    public static boolean isAuthenticated(SsfClient apiMgr, String type, String imsi, String deviceid,
            Integer mo_msg_fmt_ver, int reqWhat, SsfListener listener, ConnectTimeout timeout) {

        // This check runs first, so the lines below can call apiMgr without a
        // NullPointerException.
        if (apiMgr == null || imsi == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr="+apiMgr
                 + "imsi =" + imsi + "listener="+listener);
        }

        // The body carries the imsi argument, checked above; the device id and the Authorization
        // header must be present too.
        if (deviceid == null || apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null.. deviceID="+deviceid
                           + " imsi =" +imsi + " AuthHeader = " + apiMgr.getAuthHeader() );
        }

        // A missing server is not treated as an argument error. The method returns false, nothing
        // is queued and the listener is never called. In these methods true only means the request
        // was queued, not that authentication succeeded.
        String server = apiMgr.getServer();
        if (server == null) {
            return false;
        }

        IsAuthRequest isAuthRequest = new IsAuthRequest();
        Uri.Builder uriBuilder = Uri.parse(apiMgr.getServer()).buildUpon()
                                .appendEncodedPath(PATH_ISAUTH);
        isAuthRequest.setDevice_id(deviceid);
        isAuthRequest.setImsi(imsi);
        isAuthRequest.setCsc(apiMgr.getSalesCode());
        isAuthRequest.setMn(apiMgr.getModelNumber());
        isAuthRequest.setMoMsgFmtVer(mo_msg_fmt_ver);
        // isEmpty treats null and "" alike, so neither one sets a type in the body.
        if (!TextUtils.isEmpty(type)) {
            isAuthRequest.setType(type);
        }

        // The response JSON is bound to AuthResponse. reqWhat is handed to the request to identify
        // this call.
        GsonRequest<AuthResponse> request = new GsonRequest<AuthResponse>(Request.Method.POST,
                uriBuilder.build().toString(), AuthResponse.class, reqWhat,
                new AccountResponseListener<AuthResponse>(listener));
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("User-Agent", apiMgr.getUserAgent());

        // With a null timeout the request keeps the timeout and retry settings it was built with.
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        // A default Gson skips null fields, so unset optional fields are left out of the JSON
        // instead of being sent as null.
        Gson gson = new Gson();
        request.setBody(gson.toJson(isAuthRequest));

        // The queue sends the request asynchronously, and the outcome reaches the caller only
        // through the listener.
        RequestManager.getRequestQueue().add(request);
        return true;
    }


    /**
     * Request Authentication or Re-Authentication.
     *
     * @param apiMgr   Api Manager
     * @param params   Request parameter for authentication.
     * @param auth_type  Authentication Type.
     * @param reqWhat  An arbitrary integer identifying which individual request is sending.
     * @param listener Listener for response handling.
     * @return success/fail
     *
     */
    public static boolean requestAuth(SsfClient apiMgr, MtAuthReqInfo params, String auth_type,
            int reqWhat, SsfListener listener) {
        return requestAuth(apiMgr, params, auth_type, reqWhat, listener, null);
    }

    /**
     * Request Authentication or Re-Authentication.
     *
     * @param apiMgr Api Manager
     * @param params Request parameter for authentication.
     * @param auth_type Authentication Type.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Listener for response handling.
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     *
     */
    public static boolean requestAuth(SsfClient apiMgr, MtAuthReqInfo params, String auth_type,
            int reqWhat, SsfListener listener, ConnectTimeout timeout) {
        if (apiMgr == null || params == null || auth_type == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "info =" + params + "type =" + auth_type
                         + "listener=" + listener);
        }

        // Besides the null checks, an empty auth_type is refused here.
        if (apiMgr.getDeviceId() == null || apiMgr.getAuthHeader() == null || auth_type.isEmpty()) {
            throw new IllegalArgumentException("Input shouldn't be null.. deviceID=" + apiMgr.getDeviceId()
                    + " AuthHeader = " + apiMgr.getAuthHeader());
        }

        String server = apiMgr.getServer();
        if (server == null) {
            return false;
        }

        // appendQueryParameter percent-encodes the value, while the path is appended as is. For
        // auth_type "SMS" the URL ends in dp/v1/reqauth?auth_type=SMS.
        Uri.Builder uriBuilder = Uri.parse(server).buildUpon()
                                        .appendEncodedPath(PATH_REQ_AUTH)
                                        .appendQueryParameter("auth_type", auth_type);

        // Object.class is passed as the response type, so no typed response class is bound for
        // this endpoint.
        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST,
                uriBuilder.build().toString(), Object.class, reqWhat,
                new AccountResponseListener<Object>(listener));
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        // This request declares a JSON Content-Type explicitly. isAuthenticated and
        // forceAuthenticate send a JSON body without adding this header.
        request.addHeader("Content-Type", "application/json");


        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        request.setBody(gson.toJson(params));

        RequestManager.getRequestQueue().add(request);
        return true;

    }

    /**
     * Creates the forced authentication or re-authentication
     *
     * @param apiMgr  Api Manager
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param info Authentication request parameter for Forceauthentication
     * @param listener Listener for response handling.
     * @return success/fail
     */
    public static boolean forceAuthenticate(SsfClient apiMgr,
            int reqWhat, ForceAuthInfo info, SsfListener listener) {
        return forceAuthenticate(apiMgr, reqWhat, info, listener, null);
    }

    /**
     * Creates the forced authentication or re-authentication
     *
     * @param apiMgr  Api Manager
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param info Authentication request parameter for Forceauthentication
     * @param listener Listener for response handling.
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     *
     */
    public static boolean forceAuthenticate(SsfClient apiMgr,
            int reqWhat, ForceAuthInfo info, SsfListener listener,
            ConnectTimeout timeout) {
        if (apiMgr == null || info == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                           + "info =" + info  + "listener=" + listener);
        }

        if (apiMgr.getDeviceId() == null || apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null.. deviceID=" +
                              apiMgr.getDeviceId()  + " AuthHeader = " + apiMgr.getAuthHeader());
        }

        String server = apiMgr.getServer();
        if (server == null) {
            return false;
        }


        // There are no query parameters, so everything the server gets comes from the JSON body
        // built from info.
        Uri.Builder uriBuilder = Uri.parse(server).buildUpon()
                .appendEncodedPath(PATH_FORCE_AUTH);

        GsonRequest<ForceAuthResponse> request = new GsonRequest<ForceAuthResponse>(Request.Method.POST,
                uriBuilder.build().toString(), ForceAuthResponse.class, reqWhat,
                new AccountResponseListener<ForceAuthResponse>(listener));
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        request.addHeader("Authorization", apiMgr.getAuthHeader());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        request.setBody(gson.toJson(info));

        RequestManager.getRequestQueue().add(request);
        return true;
    }


    /**
     * Request 2FA Authentication (Issuing AUTHCODE) process
     *
     * @param apiMgr Api Manager
     * @param auth_type Type of auth_type.
     * @param info Contains the credential that needed to start
     *             authentication process.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Success/failure notify Variable for Async processing.
     * @return success/fail
     */
    public static boolean request2FAuth(SsfClient apiMgr,
            String auth_type, Req2FAuthParams info, int reqWhat,
            SsfListener listener) {
        return request2FAuth(apiMgr, auth_type, info, reqWhat, listener, null);
    }

    /**
     * Request 2FA Authentication (Issuing AUTHCODE) process
     *
     * @param apiMgr Api Manager
     * @param auth_type Type of auth_type.
     * @param info Contains the credential that needed to start
     *             authentication process.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Success/failure notify Variable for Async processing.
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     */
    public static boolean request2FAuth(SsfClient apiMgr, String auth_type,
            Req2FAuthParams info, int reqWhat, SsfListener listener, ConnectTimeout timeout) {


        // A null auth_type is refused, but unlike requestAuth an empty one passes and is sent as
        // an empty query value.
        if (apiMgr == null || info == null || listener == null || auth_type == null) {
            throw new IllegalArgumentException ("Input shouldn't be null apiMgr=" + apiMgr + " authtype= " + auth_type +
                                                " info =" + info + " listener=" + listener);
        }

        // Only the Authorization header is required here. No device id is checked and no
        // User-Agent header is sent.
        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException ("Input shouldn't be null.. AuthHeader = " + apiMgr.getAuthHeader());
        }


        String server = apiMgr.getServer();

        if (server == null) {
            return false;
        }
        // For auth_type "2FA" the URL ends in dp/v2/reqauth?auth_type=2FA.
        Uri.Builder uriBuilder = Uri.parse(server).buildUpon()
                .appendEncodedPath(PATH_REQ_2FA_AUTH)
                .appendQueryParameter("auth_type", auth_type);


        GsonRequest<Req2FAuthResp> request = new GsonRequest<Req2FAuthResp>(Request.Method.POST,
                                                                uriBuilder.build().toString(),
                                                                Req2FAuthResp.class,
                                                                reqWhat,
                                                                new AccountResponseListener<Req2FAuthResp>(listener));

        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        request.setBody(gson.toJson(info));

        RequestManager.getRequestQueue().add(request);

        return true;

    }


    /**
     * Request 2FA Authentication (Issuing AUTHCODE) process
     * through the version 3 endpoint.
     *
     * @param apiMgr Api Manager
     * @param authType Type of auth_type.
     * @param sid Service id sent as a query parameter.
     * @param gen_duid_yn Not sent with the request.
     * @param info Contains the credential that needed to start
     *             authentication process.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Success/failure notify Variable for Async processing.
     * @return success/fail
     */
    public static boolean request2FAuthV3(SsfClient apiMgr,
            String authType, String sid, String gen_duid_yn, Req2FAuthParams info, int reqWhat,
            SsfListener listener) {
        return request2FAuthV3(apiMgr, authType, sid, gen_duid_yn, info, reqWhat, listener, null);
    }

    /**
     * Request 2FA Authentication (Issuing AUTHCODE) process
     * through the version 3 endpoint.
     *
     * @param apiMgr Api Manager
     * @param authType Type of auth_type.
     * @param sid Service id sent as a query parameter.
     * @param gen_duid_yn Not sent with the request.
     * @param info Contains the credential that needed to start
     *             authentication process.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Success/failure notify Variable for Async processing.
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     */
    public static boolean request2FAuthV3(SsfClient apiMgr, String authType, String sid, String gen_duid_yn,
            Req2FAuthParams info, int reqWhat, SsfListener listener, ConnectTimeout timeout) {

        // As in request2FAuth, only null is refused for authType, and sid is not checked at all.
        if (apiMgr == null || info == null || listener == null || authType == null) {
            throw new IllegalArgumentException ("Input shouldn't be null apiMgr=" + apiMgr + " authtype= " + authType +
                                                " info =" + info + " listener=" + listener);
        }

        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException ("Input shouldn't be null.. AuthHeader = " + apiMgr.getAuthHeader());
        }

        String server = apiMgr.getServer();

        if (server == null) {
            return false;
        }
        // sid follows auth_type in the query, and info still goes in the JSON body.
        Uri.Builder uriBuilder = Uri.parse(server).buildUpon()
                .appendEncodedPath(PATH_REQ_2FA_AUTH_V3)
                .appendQueryParameter("auth_type", authType)
                .appendQueryParameter("sid", sid);

        GsonRequest<Req2FAuthRespV3> request = new GsonRequest<Req2FAuthRespV3>(Request.Method.POST,
                uriBuilder.build().toString(),
                Req2FAuthRespV3.class,
                reqWhat,
                new AccountResponseListener<Req2FAuthRespV3>(listener));

        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        request.setBody(gson.toJson(info));

        RequestManager.getRequestQueue().add(request);

        return true;

    }



    /**
     * API request for Confirming Auth process by request typed-in code
     * @param apiMgr Api Manager Object
     * @param  params   Request parameter for starting authentication
     * @param reqWhat    An arbitrary integer identifying which individual request is sending.
     * @param listener Listener for response handling.
     * @return success/fail
     */

    public static boolean confirmAuth(SsfClient apiMgr,  AuthReqInfo params, int reqWhat, SsfListener listener) {
        return confirmAuth(apiMgr, params, reqWhat, listener, null);
    }

    /**
     * API request for Confirming Auth process by request typed-in code
     * @param apiMgr Api Manager Object
     * @param params Request parameter for starting authentication
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener Listener for response handling.
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     */
    public static boolean confirmAuth(SsfClient apiMgr,  AuthReqInfo params,
                            int reqWhat, SsfListener listener, ConnectTimeout timeout) {

        if (apiMgr == null || params == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "params =" + params + "listener=" + listener);
        }

        // These are the IMSI and device id inside params, not the client's, and both go out in the
        // body.
        if (params.getImsi()  == null || params.getDeviceId() == null) {
            throw new IllegalArgumentException("AuthReqInfo IMSI or DeviceId cannot be null IMSI = "+params.getImsi()
                      + " DeviceID = " +params.getDeviceId());
        }


        // This endpoint requires a User-Agent, which is sent as a header below.
        if (apiMgr.getUserAgent() == null) {
            throw new IllegalArgumentException("Input shouldn't be null userAgent="+ apiMgr.getUserAgent());
        }

        String server = apiMgr.getServer();
        if (server == null) {
            return false;
        }

        Uri.Builder uriBuilder = Uri.parse(server).buildUpon()
                .appendEncodedPath(PATH_CONFIRM_AUTH);

        GsonRequest<AuthResponse> request = new GsonRequest<AuthResponse>(Request.Method.POST,
                                                                           uriBuilder.build().toString(),
                                                                           AuthResponse.class,
                                                                           reqWhat,
                                                                           new AccountResponseListener<AuthResponse>(listener));
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        request.setBody(gson.toJson(params));

        RequestManager.getRequestQueue().add(request);
        return true;
    }


    /**
     * API request for Confirming Auth process by request typed-in code
     * @param apiMgr Api Manager Object
     * @param params Request parameter for starting authentication
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener SSF client callback interface
     * @return success/fail
     */

    public static boolean confirmAuth2FA(SsfClient apiMgr,  AuthReqInfo params, int reqWhat, SsfListener listener) {
        // Passing no type and gen_duid_yn false means the URL is just the confirm path with no
        // query.
        return confirmAuth2FA(apiMgr, params, null, false, reqWhat, listener, null);
    }


    /**
     * API request for Confirming Auth process by request typed-in code
     * @param apiMgr Api Manager Object
     * @param params Contains the credential that needed authentication process.
     * @param type Optional type sent as a query parameter.
     * @param gend_duid_yn Whether to add gen_duid_yn=1 to the request.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener SSF client callback interface
     * @return success/fail
     */
    public static boolean confirmAuth2FA(SsfClient apiMgr,  AuthReqInfo params,
                                         String type, boolean gend_duid_yn, int reqWhat, SsfListener listener) {
        return confirmAuth2FA(apiMgr, params, type, gend_duid_yn, reqWhat, listener, null);
    }

    /**
     * API request for Confirming Auth process by request typed-in code
     *
     * @param apiMgr Api Manager Object
     * @param params Request parameter for starting authentication
     * @param type Optional type sent as a query parameter.
     * @param  gen_duid_yn Whether to add gen_duid_yn=1 to the request.
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener SSF client callback interface
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     */
    public static boolean confirmAuth2FA(SsfClient apiMgr,  AuthReqInfo params, String type, boolean gen_duid_yn,
                         int reqWhat, SsfListener listener, ConnectTimeout timeout) {

        if (apiMgr == null || params == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "params =" + params  + "listener=" + listener);
        }

        // Unlike the other methods, a missing server throws here instead of returning false, so
        // this method returns true whenever it does not throw.
        if (apiMgr.getServer() == null || apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null Server = "+ apiMgr.getServer()
                                                + " AuthHeader="+ apiMgr.getAuthHeader());
        }

        // A "2FA" confirmation sends the access token and DUID as headers below, so both must
        // exist on the client.
        if ("2FA".equals(params.getAuthType())
                && ( apiMgr.getAccessToken() == null || apiMgr.getDuid() == null)) {
            throw new IllegalArgumentException("Input shouldn't be null  accesstoken= " + apiMgr.getAccessToken()
                    + "DUID= "  + apiMgr.getDuid());
        }

        // An "SMS_2FA" confirmation needs the device id and IMSI inside params. Other auth types
        // skip both of these extra checks.
        if ("SMS_2FA".equals(params.getAuthType())
                && (params.getDeviceId() == null ||
                     params.getImsi() == null)) {
            throw new IllegalArgumentException("Input shouldn't be null  device_id= " + apiMgr.getDeviceId()
                    + " IMSI= " + apiMgr.getImsi() + " mn= " + apiMgr.getModelNumber());
        }

        // The check above guarantees this is non-null.
        String server = apiMgr.getServer();
        Uri.Builder uriBuilder;
        // Only null leaves out the type parameter; an empty string still adds "type=". For
        // example, type "x" with gen_duid_yn true gives dp/v1/auth?type=x&gen_duid_yn=1.
        if (type != null) {
            uriBuilder = Uri.parse(server).buildUpon()
                    .appendEncodedPath(PATH_CONFIRM_AUTH)
                    .appendQueryParameter("type", type);
        } else {
            uriBuilder = Uri.parse(server).buildUpon()
                    .appendEncodedPath(PATH_CONFIRM_AUTH);
        }

        // This is appended after type, so when both are present type always comes first in the
        // query.
        if (gen_duid_yn) {
            uriBuilder = uriBuilder.appendQueryParameter("gen_duid_yn", "1");
        }

        GsonRequest<AuthResponse> request = new GsonRequest<AuthResponse>(Request.Method.POST,
                                                                uriBuilder.build().toString(),
                                                                AuthResponse.class,
                                                                reqWhat,
                                                                new AccountResponseListener<AuthResponse>(listener));

        request.addHeader("Authorization", apiMgr.getAuthHeader());

        // The condition matches the check above, so both header values are non-null when added.
        if ("2FA".equals(params.getAuthType())) {
            request.addHeader("Duid", apiMgr.getDuid());
            request.addHeader("Access-token", apiMgr.getAccessToken());
        }
        request.addHeader("Content-Type", "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();

        request.setBody(gson.toJson(params));
        RequestManager.getRequestQueue().add(request);

        return true;
    }


    /**
     * Check the status of requesting auth(Push authentication) process
     *
     * @param apiMgr Api Manager
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener SSF client callback interface
     * @return success/fail
     *
     */
    public static boolean isReq2FAuth(SsfClient apiMgr, int reqWhat, SsfListener listener) {

        return isReq2FAuth(apiMgr, reqWhat, listener, null);
    }


    /**
     *
     * Check the status of requesting auth(Push authentication) process
     * @param apiMgr Api Manager
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener SSF client callback interface
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     */
    public static boolean isReq2FAuth(SsfClient apiMgr, int reqWhat, SsfListener listener,
                                      ConnectTimeout timeout) {
        // Only the client, the listener and the Authorization header are required, because there
        // is no body to validate.
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                                                + "listener=" + listener);
        }

        if (apiMgr.getAuthHeader() == null ) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader="
                                                              + apiMgr.getAuthHeader());
        }

        String server = apiMgr.getServer();
        if (server == null) {
            return false;
        }

        // auth_type is fixed to "2FA" for this status check.
        Uri.Builder uriBuilder = Uri.parse(server).buildUpon()
                .appendEncodedPath(PATH_ISREQ_2FA_AUTH)
                .appendQueryParameter("auth_type", "2FA");

        // This is a GET with no body set, and the reply is bound to TwoFAReqInfo.
        GsonRequest<TwoFAReqInfo> request = new GsonRequest<TwoFAReqInfo>(Request.Method.GET,
                                                                           uriBuilder.build().toString(),
                                                                           TwoFAReqInfo.class,
                                                                           reqWhat,
                                                                           new AccountResponseListener<TwoFAReqInfo>(listener));

        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        request.addHeader("Content-Type", "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);
        return true;

    }

    /**
     * Cancel 2FA for awaiting Auth
     * @param apiMgr Api Manager
     * @param params Contains the credential that needed process of Cancelling authentication process
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener SSF client callback interface
     * @return success/fail
     *
     */

    public static boolean cancel2FA(SsfClient apiMgr, Cancel2FAParams params,
                                    int reqWhat, SsfListener listener) {
        return cancel2FA(apiMgr, params, reqWhat, listener, null);
    }

    /**
     * Cancel 2FA for awaiting Auth
     * @param apiMgr Api Manager
     * @param params Contains the credential that needed process of Cancelling authentication process
     * @param reqWhat An arbitrary integer identifying which individual request is sending.
     * @param listener SSF client callback interface
     * @param timeout Object of Custom connection timeout
     * @return success/fail
     */
    public static boolean cancel2FA(SsfClient apiMgr,  Cancel2FAParams params,
                                    int reqWhat, SsfListener listener, ConnectTimeout timeout) {

        if (apiMgr == null || params == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "info =" + params + "listener=" + listener);
        }

        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null.. AuthHeader = " + apiMgr.getAuthHeader());
        }

        // A null server returns false without queuing anything, as in most methods here.
        String server = apiMgr.getServer();
        if (server == null) {
            return false;
        }

        // Cancellation always uses auth_type "2FA", and params travel in the JSON body.
        Uri.Builder uriBuilder = Uri.parse(server).buildUpon()
                .appendEncodedPath(PATH_CANCEL_2FA)
                .appendQueryParameter("auth_type", "2FA");

        GsonRequest<Cancel2FAResp> request = new GsonRequest<Cancel2FAResp>(Request.Method.POST,
                uriBuilder.build().toString(), Cancel2FAResp.class, reqWhat,
                new AccountResponseListener<Cancel2FAResp>(listener));
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        request.setBody(gson.toJson(params));

        RequestManager.getRequestQueue().add(request);

        return true;
    }

}
