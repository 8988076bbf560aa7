/*
 * Requests a new access token by POSTing to auth/v1/login on the shop address. The authorization
 * code, Duid and refresh token travel as headers, and there is no body. The AuthLoginEntry reply
 * goes through the shared token-retry handling and is posted to the Handler under
 * TOKEN_LOGIN_SERVICE. It is then handed to onUpdateAccessToken, the only listener path, since no
 * response listener is passed.
 */
package com.samsung.android.coreapps.shop.network.task;

import android.net.Uri;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.network.AbstractJsonRequest;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.AuthLoginEntry;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.utils.ShopLog;

public class LoginServiceRequestTask extends AbstractShopRequestTask<AuthLoginEntry> {
    private static final String TAG = LoginServiceRequestTask.class.getSimpleName();
    private String mAuthorizationCode;

    /**
     * The refresh token comes first among this constructor's parameters, whereas the base
     * constructor takes it after the access token.
     */
    public LoginServiceRequestTask(String refreshToken, String authorizationCode, Handler handler,
            String shopAddress, String uaAddress, String duid, String accessToken, String deviceId,
            RequestListener.OnProcessAuthResultListener processAuthResultListener) {
        super(handler, ShopConstants.TOKEN_LOGIN_SERVICE, shopAddress, uaAddress, duid,
                accessToken, refreshToken, deviceId, processAuthResultListener, null);
        mAuthorizationCode = authorizationCode;

        // The base class queues every request against this future, so it must exist before
        // execute.
        mFuture = RequestFuture.newFuture();
    }

    @Override
    public void afterRequest(int statusCode, AuthLoginEntry entry, final ErrorEntry error) {
        // Base handling runs first: on an invalid-token 400 it may refresh the fields and queue a
        // second login before this listener is called.
        super.afterRequest(statusCode, entry, error);
        if (mProcessAuthResultListener != null) {
            mProcessAuthResultListener.onUpdateAccessToken(statusCode, entry, error);
        }
    }

    @Override
    protected Request<AuthLoginEntry> beforeRequest() {
        Uri.Builder uriBuilder = Uri.parse(mShopAddress).buildUpon().appendEncodedPath(
                "auth/v1/login");

        String requestUrl = uriBuilder.build().toString();

        ShopLog.d("beforeRequest()", "beforeRequest: " + requestUrl,
                TAG);

        LoginServiceRequest request = new LoginServiceRequest(Request.Method.POST, requestUrl, mFuture,
                AuthLoginEntry.class, mDeviceId);
        request.addHeader("Authorization", mAuthorizationCode);
        request.addHeader("Duid", mDuid);
        // Read from the field at build time, so a retry sends the refresh token stored by the
        // re-authentication.
        request.addHeader("Refresh-Token", mRefreshToken);
        request.setListener(this);

        return request;
    }

    @Override
    protected boolean isShouldCache() {
        // Login replies are never cached.
        return false;
    }

    public static class LoginServiceRequest extends AbstractJsonRequest<AuthLoginEntry> {

        public LoginServiceRequest(int method, String url, RequestFuture<AuthLoginEntry> future,
                Class<AuthLoginEntry> objClass, String deviceId) {
            super(method, url, future, objClass, deviceId);
        }

        @Override
        protected String getBodyMessage() {
            return null;
        }

        @Override
        protected ShopConstants.ItemType getItemType() {
            return ShopConstants.ItemType.Sticker;
        }

        @Override
        protected long getItemId() {
            return 0;
        }

        @Override
        public Request.Priority getPriority() {
            // HIGH sits below the IMMEDIATE priority of the authentication request but above
            // normal requests.
            return Request.Priority.HIGH;
        }
    }
}
