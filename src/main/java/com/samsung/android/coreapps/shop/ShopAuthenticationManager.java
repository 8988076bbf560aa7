/*
 * Obtains credentials for the shop server. It builds a Basic authorization header from an app id
 * and secret, and it starts asynchronous token tasks that each return a future. The blocking
 * helpers chain those tasks: getRefreshOrAccessTokenInSync fetches a new token pair and shop
 * address when both tokens are missing, then trades a refresh token for an access token if one is
 * still missing. getAuthenticatedInSync repeats that chain once on failure, and getLoginDetails
 * starts the sign-up login and then waits on the shared static mFuture. Every sync helper blocks
 * the calling thread on a future.
 */
package com.samsung.android.coreapps.shop;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.AuthEntry;
import com.samsung.android.coreapps.shop.network.entries.AuthLoginEntry;
import com.samsung.android.coreapps.shop.network.entries.Url;
import com.samsung.android.coreapps.shop.network.task.AuthenticationRequestTask;
import com.samsung.android.coreapps.shop.network.task.LoginServiceRequestTask;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

public class ShopAuthenticationManager {

    private static final String TAG = ShopAuthenticationManager.class.getSimpleName();

    /**
     * Shared future that getLoginDetails replaces on every call and then waits on; that wait only
     * ends once some other code completes the current instance.
     */
    public static RequestFuture<AuthEntry> mFuture;

    /**
     * Requests a {@link com.samsung.android.coreapps.shop.network.entries.AuthEntry}
     *
     * @param handler                   Callback handler
     * @param shopAddress               Sticker Shop Server
     * @param uaAddress
     * @param duid
     * @param accessToken
     * @param refreshToken
     * @param deviceId
     * @param processAuthResultListener Listener for process authentication result
     * @return A future for the authentication information returned from server
     */
    public static RequestFuture<AuthEntry> getRefreshToken(Handler handler,
                                                           String shopAddress,
                                                           String uaAddress,
                                                           String duid,
                                                           String accessToken,
                                                           String refreshToken,
                                                           String deviceId,
                                                           RequestListener.OnProcessAuthResultListener processAuthResultListener) {
        // The Basic header is rebuilt on every call and passed as the task's first argument; the
        // sync path below passes a null handler and reads the result from the returned future
        // instead.
        AuthenticationRequestTask authenticationRequestTask = new AuthenticationRequestTask(
                getAuthorizationCode(),
                handler,
                shopAddress,
                uaAddress,
                duid,
                accessToken,
                refreshToken,
                deviceId,
                processAuthResultListener);
        // The task is started before its future is handed back, so a caller may block on get()
        // straight away.
        authenticationRequestTask.execute();
        return authenticationRequestTask.getFuture();
    }

    /**
     * Requests a {@link com.samsung.android.coreapps.shop.network.entries.AuthLoginEntry}
     *
     * @param refreshToken
     * @param handler                   callback handler
     * @param shopAddress               Sticker Shop Server
     * @param uaAddress
     * @param duid
     * @param accessToken
     * @param deviceId
     * @param processAuthResultListener Listener for process authentication result
     */
    public static RequestFuture<AuthLoginEntry> getAccessToken(String refreshToken, Handler handler,
                                                               String shopAddress,
                                                               String uaAddress, String duid, String accessToken,
                                                               String deviceId,
                                                               RequestListener.OnProcessAuthResultListener processAuthResultListener) {
        // Exchanges the given refresh token for an access token; as in getRefreshToken, the task
        // runs before its future is returned.
        LoginServiceRequestTask loginServiceRequestTask = new LoginServiceRequestTask(refreshToken, getAuthorizationCode(), handler, shopAddress,
                uaAddress,
                duid,
                accessToken,
                deviceId,
                processAuthResultListener);
        loginServiceRequestTask.execute();
        return loginServiceRequestTask.getFuture();
    }

    /**
     * Builds an HTTP Basic header: id and secret are joined by File.pathSeparator, which is ':' on
     * Android, then Base64-encoded. For id "a" and secret "b" the joined text "a:b" encodes to
     * "YTpi", giving "Basic YTpi".
     */
    private static String getAuthorizationCode() {
        String APP_ID = "APP_ID_PLACEHOLDER";
        String APP_SECRET = "APP_SECRET_PLACEHOLDER";

        String concat = APP_ID + File.pathSeparator + APP_SECRET;
        // Base64.NO_WRAP adds no line breaks, so the returned value has no trailing newline.
        // getBytes() uses the platform default charset.
        String encodedCredentials = new String(Base64.encode(concat.getBytes(), Base64.NO_WRAP));
        return "Basic " + encodedCredentials;
    }

    /**
     * Runs the token chain, then runs it exactly once more with the same arguments when the first
     * result has no access token; whatever the second attempt yields is returned, even if its
     * access token is still empty.
     */
    public static AuthEntry getAuthenticatedInSync(final String refreshToken,
                                                   final String shopAddress,
                                                   final String uaAddress,
                                                   final String duid,
                                                   final String accessToken,
                                                   final String deviceId,
                                                   final RequestListener.OnProcessAuthResultListener processAuthResultListener) {
        ShopLog.e("getAuthenticatedInSync", "shopAddress = " + shopAddress, TAG);
        AuthEntry authEntry = getRefreshOrAccessTokenInSync(refreshToken, shopAddress, uaAddress, duid, accessToken, deviceId, processAuthResultListener);
        if (authEntry == null || TextUtils.isEmpty(authEntry.access_token)) {
            authEntry = getRefreshOrAccessTokenInSync(refreshToken, shopAddress, uaAddress, duid, accessToken, deviceId, processAuthResultListener);
        }
        return authEntry;
    }


    /**
     * Starts the sign-up login with the rejected token, then blocks on a fresh mFuture; it logs
     * and returns null when the wait is interrupted or the future completes with an error.
     */
    public static AuthEntry getLoginDetails(String badAccessToken){
        EasySignUpInterface.login(CommonApplication.getContext(), EasySignUpInterface.SERVICE_ID_SHOP, badAccessToken);
        mFuture = RequestFuture.newFuture();
        try {
            return mFuture.get();
        } catch (InterruptedException e) {
            ShopLog.e(e,TAG);
        } catch (ExecutionException e) {
            ShopLog.e(e,TAG);
        }
        return null;
    }
    /**
     * Returns a new AuthEntry holding the four credential values as they stand after at most two
     * blocking server calls; urls from the server response are not copied. When accessToken is
     * non-empty on entry, no request is made and the inputs come back unchanged.
     */
    public static AuthEntry getRefreshOrAccessTokenInSync(String refreshToken,
                                                          String shopAddress,
                                                          final String uaAddress,
                                                          String duid,
                                                          String accessToken,
                                                          final String deviceId,
                                                          final RequestListener.OnProcessAuthResultListener processAuthResultListener) {

        AuthEntry authResultEntry;

        if (TextUtils.isEmpty(accessToken)) {

            // A full authentication is requested only when both tokens are empty; a non-empty
            // refresh token skips straight to the access-token exchange below.
            if (TextUtils.isEmpty(refreshToken)) {
                // With a null handler the result is read synchronously from the future instead of
                // arriving through a callback.
                RequestFuture<AuthEntry> uAuthenticationFuture = getRefreshToken(null,
                        shopAddress,
                        uaAddress,
                        duid,
                        accessToken,
                        refreshToken,
                        deviceId,
                        processAuthResultListener);

                try {
                    AuthEntry entry = uAuthenticationFuture.get();
                    if (entry != null) {
                        // Server values replace all three inputs, even null ones, so the exchange
                        // step below sees the new refresh token.
                        refreshToken = entry.refresh_token;
                        accessToken = entry.access_token;
                        duid = entry.duid;
                        if (entry.urls != null) {
                            // Use the first "orca" url as the shop address
                            Iterator<Url> itr = entry.urls.iterator();
                            while (itr.hasNext()) {
                                Url cur = itr.next();
                                if ("orca".equals(cur.type)) {
                                    shopAddress = cur.scheme + "://" + cur.address + ":" + cur.port;
                                    break;
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    ShopLog.e("getRefreshOrAccessTokenInSync1", e.toString(), TAG);
                    // Restores the interrupt flag that get() cleared; the method still goes on to
                    // build and return an entry instead of throwing.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // The failure is only logged, so the returned entry then carries the original
                    // empty tokens, duid and shop address.
                    ShopLog.e("getRefreshOrAccessTokenInSync1", e.getCause().toString(), TAG);
                }
            }

            // Checked again because the first request may already have supplied an access token,
            // in which case no exchange is needed.
            if ((TextUtils.isEmpty(accessToken))) {
                if (!TextUtils.isEmpty(refreshToken)) {
                    RequestFuture<AuthLoginEntry> authLoginServiceFuture = getAccessToken(refreshToken, null,
                            shopAddress,
                            uaAddress,
                            duid,
                            accessToken,
                            deviceId,
                            processAuthResultListener);
                    try {
                        AuthLoginEntry loginServiceEntry = authLoginServiceFuture.get();
                        if (loginServiceEntry != null) {
                            // Only the access token is taken from the login response; refresh
                            // token, duid and shop address stay as they were.
                            accessToken = loginServiceEntry.access_token;
                        }
                    } catch (InterruptedException e) {
                        ShopLog.e("getRefreshOrAccessTokenInSync2", e.toString(), TAG);
                        // As above, the interrupt flag is set again and the entry is built from
                        // the values gathered so far.
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e) {
                        ShopLog.e("getRefreshOrAccessTokenInSync2", e.getCause().toString(), TAG);
                    }
                }
            }
        }
        authResultEntry = new AuthEntry();
        authResultEntry.access_token = accessToken;
        authResultEntry.duid = duid;
        authResultEntry.refresh_token = refreshToken;
        authResultEntry.shopAddress = shopAddress;

        return authResultEntry;
    }
}
