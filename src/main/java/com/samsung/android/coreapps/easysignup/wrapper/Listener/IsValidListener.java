/*
 * Relays the result of a user-validity lookup for one MSISDN as a broadcast. The MSISDN comes from
 * the key_msisdn extra at construction. On success the broadcast carries the response status, the
 * service info and true. On error it carries the error code in the status position, null service
 * info and false.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;

public class IsValidListener implements EnhancedAccountUserListener {

    private Context mContext;
    private String mMsisdn;

    public IsValidListener(Context context, Intent intent) {
        mContext = context;
        mMsisdn = intent.getStringExtra("key_msisdn");
    }

    @Override
    public void onSuccess(EnhancedAccountUserResponse responseInfo) {
        Broadcaster.sendIsValidBroadcast(mMsisdn, responseInfo.getStatus(),
                responseInfo.getServiceInfo(), true);
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        // Because the error code takes the status position, the final flag is what tells a
        // receiver whether the number is a status or an error code.
        Broadcaster.sendIsValidBroadcast(mMsisdn, errorResponse.getErrorCode(), null, false);
    }
}
