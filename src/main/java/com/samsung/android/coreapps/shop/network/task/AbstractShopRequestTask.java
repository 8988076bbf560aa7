/*
 * Adds one automatic retry to shop requests that fail with a token error, and reports each outcome
 * to the caller's Handler. On a 400 with no body and an invalid-token error, new credentials are
 * fetched and stored in the shared fields, and beforeRequest is rebuilt and queued as a second
 * request. A synchronous re-authentication is used when EasySignUpInterface has no access token,
 * and a login-details lookup otherwise. Because beforeRequest reads those fields, the retry
 * carries the refreshed Duid, token and shop address.
 */
package com.samsung.android.coreapps.shop.network.task;

import android.os.Handler;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.ShopAuthenticationManager;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.AuthEntry;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.utils.AuthErrorUtils;

public abstract class AbstractShopRequestTask<T> extends AbstractRequestTask<T> {

    public AbstractShopRequestTask(Handler handler, int responseCode, String shopAddress, String uaAddress,
            String duid, String accessToken, String refreshToken, String deviceId,
            RequestListener.OnProcessAuthResultListener processAuthResultListener,
            RequestListener.OnProcessResponseListener<T> processReponseListener) {
        super(handler, responseCode, shopAddress, uaAddress, duid, accessToken, refreshToken, deviceId,
                processAuthResultListener, processReponseListener);
    }

    @Override
    public void afterRequest(int statusCode, T response, final ErrorEntry error) {
        // A retry happens only on the first failure of a round: mbRetried must still be false, and
        // AuthErrorUtils must classify the error as an invalid token.
        if (statusCode == 400 && response == null &&
                !mbRetried && AuthErrorUtils.isInvalidTokens(error)) {

            String samsungToken = EasySignUpInterface.getAccessToken(CommonApplication.getContext());
            // With no token from EasySignUpInterface, the full re-authentication path is taken
            // instead of the login-details lookup.
            if (TextUtils.isEmpty(samsungToken)) {

                if (mProcessAuthResultListener != null) {
                    mProcessAuthResultListener.onTokenError(error);
                }

                if (error != null) {
                    // An invalid access token clears only the access token. An invalid refresh
                    // token also clears the Duid, the shop address and the refresh token, so
                    // getAuthenticatedInSync receives nulls for them.
                    if (AuthErrorUtils.isInvalidAccessTokenError(error.rcode)) {
                        mAccessToken = null;
                    } else if (AuthErrorUtils.isInvalidRefreshTokenError(error.rcode)) {
                        mAccessToken = null;
                        mDuid = null;
                        mShopAddress = null;
                        mRefreshToken = null;
                    }
                }

                AuthEntry entry = ShopAuthenticationManager.getAuthenticatedInSync(
                        mRefreshToken,
                        mShopAddress,
                        mUaAddress,
                        mDuid,
                        mAccessToken,
                        mDeviceId,
                        mProcessAuthResultListener);

                // A null entry keeps the current, possibly cleared, values, and the retry goes out
                // only while a shop address remains.
                if (entry != null) {
                    mAccessToken = entry.access_token;
                    mDuid = entry.duid;
                    mRefreshToken = entry.refresh_token;
                    mShopAddress = entry.shopAddress;
                }

                if (mShopAddress != null) {
                    mbRetried = true;
                    addSecondRequest(beforeRequest());
                }

            } else {
                // Unlike the branch above, this path always retries, reusing the old values when
                // no entry comes back.
                AuthEntry entry = ShopAuthenticationManager.getLoginDetails(mAccessToken);

                if (entry != null) {
                    mAccessToken = entry.access_token;
                    mDuid = entry.duid;
                    mRefreshToken = entry.refresh_token;
                    mShopAddress = entry.shopAddress;
                }

                mbRetried = true;
                addSecondRequest(beforeRequest());
            }
        } else {
            // Any other outcome clears the flag, including the reply to the retry itself. Example:
            // a first 400 with an invalid token sets the flag and queues a retry, and no message
            // is sent. If the retry also returns 400, the test above fails because the flag is
            // set, so the flag is cleared here and the error reaches the Handler.
            mbRetried = false;
        }

        if (mHandler != null) {
            if (statusCode == 200) {
                // On success the parsed response is the message object, and arg1 carries the
                // status code.
                mHandler.obtainMessage(mResponseCode, statusCode, 0, response).sendToTarget();
            } else {
                // A failure that has just queued a retry sends nothing, so the Handler sees only
                // the retry's outcome.
                if (!mbRetried) {
                    //auth fail case
                    mHandler.obtainMessage(mResponseCode, statusCode, 0, error).sendToTarget();
                }
            }
        }
    }
}
