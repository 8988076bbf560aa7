/*
 * Handles two broadcasts. The clear-data action wipes shop preferences and then calls
 * ShopProvider.clearLocalDB with a list of content ids. The login-result action passes an easy
 * sign-up outcome to the callback held in the static ShopAuthenticationManager.mFuture field. On
 * success that callback gets an AuthEntry filled with access token, duid, refresh token and shop
 * address. On a not-authenticated result it gets null, and any other result code triggers no
 * callback.
 */
package com.samsung.android.coreapps.shop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonInterface;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.ShopAuthenticationManager;
import com.samsung.android.coreapps.shop.network.entries.AuthEntry;
import com.samsung.android.coreapps.shop.provider.ShopProvider;
import com.samsung.android.coreapps.shop.utils.ShopAgentPref;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.ArrayList;

public class EasySignUpReceiver extends BroadcastReceiver {
    /**
     * Package-private, so other classes in this package can read the same extra name when building
     * the clear-data intent.
     */
    static final String EXTRA_SHOP_CONTENT_ID_LIST = "extra_shop_content_id_list";
    private static final String TAG = EasySignUpReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ShopLog.i("onReceive.", TAG);
        String action = intent.getAction();
        intent.getExtras();

        // A null action is only logged; no data is cleared and no callback is made.
        if (action == null) {
            ShopLog.e("action is null", TAG);
        } else {
            ShopLog.i("action : " + action, TAG);

            if (action.equals("com.samsung.android.coreapps.shop.ACTION_CLEAR_SHOP_DATA")) {
                ArrayList<String> stickerList = intent
                        .getStringArrayListExtra(EXTRA_SHOP_CONTENT_ID_LIST);
                // A missing extra becomes an empty list, so clearLocalDB always receives a
                // non-null list.
                if (stickerList == null) {
                    stickerList = new ArrayList<String>();
                }

                if (stickerList.size() != 0) {
                    ShopLog.d("clearing shop data except " + stickerList.size() + " item(s)", TAG);
                    StringBuilder sb = new StringBuilder();
                    // Builds the log text by adding the separator only once the builder is
                    // non-empty, so ids "a" and "b" give "a, b".
                    for (String id : stickerList) {
                        if (sb.toString().length() != 0) {
                            sb.append(", ");
                        }
                        sb.append(id);
                    }
                    ShopLog.d("sticker list : [" + sb.toString() + "]", TAG);
                } else {
                    ShopLog.d("clearing shop data", TAG);
                }
                // Preferences are cleared before the database call, and both run whether or not
                // the list is empty.
                ShopAgentPref.clearAllPreference();
                ShopProvider.clearLocalDB(context, stickerList);
            } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT")) {
                // A missing extra defaults to ESU_RESULT_FAILED, which matches neither branch
                // below, so no callback is made.
                int result = intent.getIntExtra("extra_login_result", CommonInterface.ESU_RESULT_FAILED);

                ShopLog.d("onReceive. result: " + result, TAG);

                if (result == CommonInterface.ESU_RESULT_SUCCESS) {
                    ShopLog.d("ESU_RESULT_SUCCESS", TAG);

                    AuthEntry entry = new AuthEntry();
                    // Token and URL lookups use the application context rather than the receiver's
                    // context.
                    entry.access_token = EasySignUpInterface.getAccessToken(CommonApplication.getContext());
                    entry.duid = EasySignUpInterface.getDuid();
                    entry.refresh_token = EasySignUpInterface.getRefreshToken();
                    entry.shopAddress = EasySignUpInterface.getUrl(CommonApplication.getContext(), "orca");

                    // mFuture is shared static state; when it is null the login result is dropped.
                    if (ShopAuthenticationManager.mFuture != null) {
                        ShopAuthenticationManager.mFuture.onResponse(entry);
                    }
                } else if (result == CommonInterface.ESU_RESULT_NOT_AUTHENTICATED) {
                    ShopLog.d("ESU_RESULT_NOT_AUTHENTICATED", TAG);

                    if (ShopAuthenticationManager.mFuture != null) {
                        ShopAuthenticationManager.mFuture.onResponse(null);
                    }
                }
            }
        }
    }
}
