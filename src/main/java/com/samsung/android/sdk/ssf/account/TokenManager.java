package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.ExpireTokenParams;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.LoginResponse;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.CommonBasicNetwork;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.contact.server.ContactException;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * This class contains API for manipulating the push access token and Refresh
 * token.
 */
public class TokenManager {
    /**
     * update access token API path (current path : auth/v1/login)
     */
    private static final String PATH_AUTH_LOGIN = "auth/v1/login";

    /**
     * update refresh token API path (current path : dp/v1/user)
     */
    private static final String PATH_UPDATE = "dp/v1/user";

    /**
     * Holds only static request builders, so it is never instantiated.
     */
    private TokenManager() {
    }

    /**
     * Requests a new push access token using the refresh token. <br>
     *
     * @param apiMgr The key information used in common by SSF.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be <null>.
     * @return TRUE : request has been queued. <br>
     *         FALSE : the server address is not set.
     * @see #updateAccessToken(SsfClient apiMgr, int reqWhat, SsfListener
     *      listener, ConnectTimeout timeout)
     */
    public static boolean updateAccessToken(SsfClient apiMgr, int reqWhat, SsfListener listener) {
        // Passes a null timeout, so the request keeps its default timeout and retry settings.
        return updateAccessToken(apiMgr, reqWhat, listener, null);
    }

    /**
     * Asks the server to force-expire the access token or the refresh token.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param type "access_token" expires the access token, any other value the
     *            refresh token. It can't be <null>.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be <null>.
     * @return TRUE : request has been queued. <br>
     *         FALSE : the server address is not set.
     * @see #expireToken(SsfClient apiMgr, String type, int reqWhat, SsfListener
     *      listener, ConnectTimeout timeout)
     */
    public static boolean expireToken(SsfClient apiMgr, String type, int reqWhat,
            SsfListener listener) {
        // Passes a null timeout, so the request keeps its default timeout and retry settings.
        return expireToken(apiMgr, type, reqWhat, listener, null);
    }

    /**
     * Asks the server to force-expire the access token or the refresh token.
     *
     * @param apiMgr The key information used in common by SSF.
     * @param type "access_token" expires the access token, any other value the
     *            refresh token. It can't be <null>.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be <null>.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoff multiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE : the server address is not set.
     * @see #expireToken(SsfClient apiMgr, String type, int reqWhat, SsfListener
     *      listener)
     */
    public static boolean expireToken(SsfClient apiMgr, String type, int reqWhat,
            SsfListener listener, ConnectTimeout timeout) {

        // type is required because it selects both the token_type query value and which token goes
        // into the body.
        if (apiMgr == null || listener == null || type == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listener =" + listener + " type = " + type);
        }

        String serverURL = apiMgr.getServer();
        if (serverURL == null) {
            return false;
        }

        // The path is written inline rather than kept in a constant. token_type carries type as
        // given, for example token_type=access_token.
        Uri.Builder builder = Uri.parse(serverURL).buildUpon()
                .appendEncodedPath("debugtool/temp/token/force-expire")
                .appendQueryParameter("token_type", type);

        String url = builder.build().toString();

        Class<Object> clazz = Object.class;
        ResponseListener<Object> responseListener = new AccountResponseListener<Object>(listener);

        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, url, clazz,
                reqWhat, responseListener);

        request.addHeader("User-Agent", apiMgr.getUserAgent());
        request.addHeader("Authorization", apiMgr.getAuthHeader());

        Gson gson = new Gson();
        // Neither the DUID nor the chosen token is null-checked here. Whatever the client holds is
        // sent in the body.
        String duid = apiMgr.getDuid();
        String serverToken;
        // Only the exact string access_token selects the access token. Every other value,
        // including a different casing, sends the refresh token.
        if ("access_token".equals(type)) {
            serverToken = apiMgr.getAccessToken();
        } else {
            serverToken = apiMgr.getRefreshToken();
        }
        ExpireTokenParams params = new ExpireTokenParams(duid, serverToken);
        request.setBody(gson.toJson(params));
        // The tag lets this request be cancelled together with others carrying the same tag
        // through RequestQueue.cancelAll.
        request.setTag("EsuRequestManager");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        queue.add(request);

        return true;
    }

    /**
     * Requests a new push access token using the refresh token. <br>
     *
     * @param apiMgr The key information used in common by SSF.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be <null>.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoffmultiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE : the server address is not set.
     * @see #updateAccessToken(SsfClient apiMgr, int reqWhat, SsfListener
     *      listener)
     */
    public static boolean updateAccessToken(SsfClient apiMgr, int reqWhat, SsfListener listener,
            ConnectTimeout timeout) {

        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listener =" + listener);
        }

        // The refresh token and DUID are sent as headers below, so both are required. The message
        // reports only the refresh token.
        if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null) {
            throw new IllegalArgumentException("Input shouldn't be null RefreshToken="
                    + apiMgr.getRefreshToken());
        }

        // The Authorization header is required, and it is checked before the server address, so it
        // throws even when no server is set.
        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader = "
                    + apiMgr.getAuthHeader());
        }

        boolean result = true;

        // getApiServerUrl takes precedence and getServer is the fallback. Here both null and empty
        // count as unset, unlike the methods in this class that test only for null.
        String serverURL = apiMgr.getApiServerUrl();
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = apiMgr.getServer();
        }
        if (TextUtils.isEmpty(serverURL)) {
            return false;
        }

        Uri.Builder builder = Uri.parse(serverURL).buildUpon()
                .appendEncodedPath(PATH_AUTH_LOGIN);

        String url = builder.build().toString();

        Class<LoginResponse> clazz = LoginResponse.class;
        ResponseListener<LoginResponse> responseListener = new AccountResponseListener<LoginResponse>(
                listener);

        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(Request.Method.POST,
                url, clazz, reqWhat, responseListener);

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
     * Blocking variant that keeps the request's default timeout and retry settings.
     */
    public static LoginResponse updateAccessTokenInSync(SsfClient apiMgr)
            throws ContactException {
        return updateAccessTokenInSync(apiMgr, null);
    }

    /**
     * request access token in sync.
     * @param apiMgr The key information used in common by SSF.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout
     *            value, Retry count, Backoff multiplier).
     * @return LoginResponse object if succeed to request, null if the server
     *         address is not set or the request was interrupted or failed.
     * @throws ContactException when no response or an error result code is received
     * @see #updateAccessTokenInSync(SsfClient apiMgr)
     */
    public static LoginResponse updateAccessTokenInSync(SsfClient apiMgr, ConnectTimeout timeout)
            throws ContactException {
        if (apiMgr == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr);
        }
        if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null) {
            throw new IllegalArgumentException("Input shouldn't be null RefreshToken="
                    + apiMgr.getRefreshToken());
        }
        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader = "
                    + apiMgr.getAuthHeader());
        }
        // The server is resolved the same way as in updateAccessToken: the API server URL first,
        // then getServer, with empty treated as unset.
        String serverURL = apiMgr.getApiServerUrl();
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = apiMgr.getServer();
        }
        if (TextUtils.isEmpty(serverURL)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(serverURL).buildUpon()
                .appendEncodedPath(PATH_AUTH_LOGIN);
        String url = builder.build().toString();

        Class<LoginResponse> clazz = LoginResponse.class;
        // The future is completed by TokenResponseListener, so the result is read here instead of
        // going to an SsfListener. No reqWhat is needed, and -1 is passed.
        RequestFuture<LoginResponse> futureReq = RequestFuture.newFuture();
        ResponseListener<LoginResponse> responseListener = new TokenResponseListener<LoginResponse>(
                futureReq, LoginResponse.class);
        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(Request.Method.POST,
                url, clazz, -1, responseListener);
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Refresh-Token", apiMgr.getRefreshToken());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        // Each call builds its own queue instead of using the shared one. The finally block stops
        // that queue whether the call returns, fails or throws.
        RequestQueue queue = RequestManager.newPriorityRequestQueue(
                new CommonBasicNetwork(new HurlStack()), new DiskBasedCache(new File("")));
        queue.add(request);
        LoginResponse response = null;
        try {
            // Blocks the calling thread until the listener completes or fails the future. get()
            // has no time limit of its own, so only the request's timeout and retries bound the
            // wait.
            response = futureReq.get();
            if (response == null) {
                throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
            }
            // 10000 is the only accepted resultCode. Any other value is thrown with the response
            // attached.
            if (response.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(response);
            }
        } catch (InterruptedException e) {
            // Interruption and a failed request are reported as null, not thrown. A
            // ContactException from the checks above is not caught here and reaches the caller,
            // with the queue still stopped by finally.
            e.printStackTrace();
            response = null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            response = null;
        } finally {
            queue.stop();
        }

        return response;
    }

    /**
     * ConsumerServer API[C] Updates Refresh Token. <br>
     *
     * @param apiMgr The key information used in common by SSF.
     * @param info The join information object sent as the request body.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @return TRUE : request has been queued. <br>
     *         FALSE : the server address is not set.
     * @see #updateRefreshToken(SsfClient apiMgr, JoinReqInfo info, int reqWhat,
     *      SsfListener listener, ConnectTimeout timeout)
     */
    public static boolean updateRefreshToken(SsfClient apiMgr, JoinReqInfo info, int reqWhat,
            SsfListener listener) {

        // Passes a null timeout, so the request keeps its default timeout and retry settings.
        return updateRefreshToken(apiMgr, info, reqWhat, listener, null);
    }

    /**
     * ConsumerServer API[C] Updates Refresh Token. <br>
     * 
     * @param apiMgr The key information used in common by SSF.
     * @param info The join information object sent as the request body.
     * @param reqWhat the identify of this request.
     * @param listener the callback listener, it can't be null.
     * @param timeout is @ConnectTimeout object to set timeout values(Timeout value, Retry count,
     *            Backoff multiplier).
     * @return TRUE : request has been queued. <br>
     *         FALSE : the server address is not set.
     * @see #updateRefreshToken(SsfClient apiMgr, JoinReqInfo info, int reqWhat, SsfListener
     *      listener)
     * @see #updateRefreshTokenInSync(SsfClient apiMgr, JoinReqInfo info)
     */
    public static boolean updateRefreshToken(SsfClient apiMgr, JoinReqInfo info, int reqWhat,
            SsfListener listener, ConnectTimeout timeout) {

        // Only the arguments are checked. The auth header and user agent are sent as the client
        // holds them.
        if (apiMgr == null || info == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "info =" + info + "listener =" + listener);
        }
        boolean result = true;
        String serverURL = apiMgr.getServer();
        if (serverURL == null) {
            return false;
        }
        // Unlike updateAccessToken, only getServer is consulted, and only null counts as unset.
        Uri.Builder builder = Uri.parse(serverURL).buildUpon().appendEncodedPath(PATH_UPDATE);
        String url = builder.build().toString();

        Class<JoinResponse> clazz = JoinResponse.class;

        ResponseListener<JoinResponse> responseListener = new AccountResponseListener<JoinResponse>(
                listener);

        GsonRequest<JoinResponse> request = new GsonRequest<JoinResponse>(Request.Method.POST,
                url, clazz, reqWhat, responseListener);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("User-Agent", apiMgr.getUserAgent());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        // Gson writes info from its fields by reflection, so field names in JoinReqInfo define the
        // JSON keys unless the fields are annotated.
        Gson gson = new Gson();
        request.setBody(gson.toJson(info));

        RequestQueue queue = RequestManager.getRequestQueue();
        queue.add(request);

        return result;
    }

    /**
     * Updates the refresh token in sync, without a timeout setting.
     *
     * @see #updateRefreshTokenInSync(SsfClient apiMgr, JoinReqInfo info, ConnectTimeout timeout)
     */
    public static JoinResponse updateRefreshTokenInSync(SsfClient apiMgr, JoinReqInfo info)
            throws ContactException {
        // Passes a null timeout, so the request keeps its default timeout and retry settings.
        return updateRefreshTokenInSync(apiMgr, info, null);
    }

    /**
     * Updates the refresh token in sync.
     *
     * @return JoinResponse object if succeed to request, null if the server
     *         address is not set or the request was interrupted or failed.
     * @throws ContactException when no response or an error result code is received
     */
    public static JoinResponse updateRefreshTokenInSync(SsfClient apiMgr, JoinReqInfo info,
            ConnectTimeout timeout) throws ContactException {
        if (apiMgr == null || info == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "info =" + info);
        }
        // Only a null server address returns null here. getApiServerUrl is not consulted, unlike
        // updateAccessTokenInSync.
        String serverURL = apiMgr.getServer();
        if (serverURL == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(serverURL).buildUpon().appendEncodedPath(PATH_UPDATE);
        String url = builder.build().toString();

        Class<JoinResponse> clazz = JoinResponse.class;
        // The future is completed by TokenResponseListener, so -1 stands in for reqWhat below.
        RequestFuture<JoinResponse> futureReq = RequestFuture.newFuture();
        ResponseListener<JoinResponse> responseListener = new TokenResponseListener<JoinResponse>(
                futureReq, JoinResponse.class);
        GsonRequest<JoinResponse> request = new GsonRequest<JoinResponse>(Request.Method.POST, url,
                clazz, -1, responseListener);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        Gson gson = new Gson();
        request.setBody(gson.toJson(info));

        // A private queue per call, stopped in finally, keeps this blocking request off the shared
        // queue.
        RequestQueue queue = RequestManager.newPriorityRequestQueue(
                new CommonBasicNetwork(new HurlStack()), new DiskBasedCache(new File("")));
        queue.add(request);
        JoinResponse response = null;
        try {
            // Waits with no time limit of its own. A null response or a resultCode other than
            // 10000 throws ContactException, which the catch blocks below let through.
            response = futureReq.get();
            if (response == null) {
                throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
            }
            if (response.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(response);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            response = null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            response = null;
        } finally {
            queue.stop();
        }
        return response;
    }
}
