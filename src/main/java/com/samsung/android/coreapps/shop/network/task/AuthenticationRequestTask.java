/*
 * Exchanges an authorization code for an AuthEntry by POSTing to dp/v1/user on the UA address. The
 * code goes in the Authorization header, and the JSON body holds the device id and the anonymous
 * IMSI value from DeviceInfo. Replies pass through the shared token-retry handling and are posted
 * under TOKEN_GETAUTH. They are then handed to onUpdateRefreshToken, because no response listener
 * is passed.
 */
package com.samsung.android.coreapps.shop.network.task;

import android.net.Uri;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.network.AbstractJsonRequest;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.AuthEntry;
import com.samsung.android.coreapps.shop.network.entries.AuthRequestBody;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.utils.DeviceInfo;
import com.samsung.android.coreapps.shop.utils.ShopLog;

public class AuthenticationRequestTask extends AbstractShopRequestTask<AuthEntry> {
    private static final String TAG = AuthenticationRequestTask.class.getSimpleName();

    private String mAuthorizationCode;

    public AuthenticationRequestTask(String authorizationCode, Handler handler, String shopAddress, String uaAddress,
            String duid, String accessToken, String refreshToken, String deviceId,
            RequestListener.OnProcessAuthResultListener processAuthResultListener) {
        super(handler, ShopConstants.TOKEN_GETAUTH, shopAddress, uaAddress, duid,
                accessToken, refreshToken, deviceId, processAuthResultListener, null);
        mAuthorizationCode = authorizationCode;

        // Created here because the base class links every queued request to mFuture.
        mFuture = RequestFuture.newFuture();
    }

    @Override
    protected Request<AuthEntry> beforeRequest() {
        // appendEncodedPath adds the path exactly as written, giving a URL of the shape <ua
        // address>/dp/v1/user.
        Uri.Builder uriBuilder = Uri.parse(mUaAddress).buildUpon().appendEncodedPath(
                "dp/v1/user");
        String requestUrl = uriBuilder.build().toString();

        ShopLog.d("beforeRequest()", "url : " + requestUrl, TAG);

        AuthenticationRequest request = new AuthenticationRequest(Request.Method.POST, requestUrl, mFuture,
                AuthEntry.class, mDeviceId);
        request.addHeader("Authorization", mAuthorizationCode);
        request.setListener(this);
        return request;
    }

    @Override
    public void afterRequest(int statusCode, AuthEntry entry, final ErrorEntry error) {
        // Base handling runs first, so any retry is already queued when the auth listener hears
        // about this attempt.
        super.afterRequest(statusCode, entry, error);
        if (mProcessAuthResultListener != null) {
            mProcessAuthResultListener.onUpdateRefreshToken(statusCode, entry, error);
        }
    }

    @Override
    protected boolean isShouldCache() {
        // Authentication replies are kept out of the Volley cache, so a later call never reuses a
        // stored reply.
        return false;
    }

    /**
     * An inner class rather than a static one, so the body can read the enclosing task's device
     * id.
     */
    public class AuthenticationRequest extends AbstractJsonRequest<AuthEntry> {

        public AuthenticationRequest(int method, String url, RequestFuture<AuthEntry> future,
                Class<AuthEntry> objClass, String deviceId) {
            super(method, url, future, objClass, deviceId);
        }

        @Override
        protected String getBodyMessage() {
            AuthRequestBody authbody = new AuthRequestBody(AuthenticationRequestTask.this.mDeviceId,
                    DeviceInfo.getIMSIForAnonymous());
            return new Gson().toJson(authbody);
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
            // IMMEDIATE is the highest Volley priority, so this request is served ahead of normal
            // and high ones.
            return Request.Priority.IMMEDIATE;
        }

    }
}
