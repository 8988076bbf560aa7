/*
 * Completion callback for a request that turns services on. It mirrors the disable flow: whether
 * the SDK reports success or error, it stores the status of service 1 unless the request came from
 * the default SMS setting, then broadcasts a service-on result. The constructor decides between a
 * single "service_id" and a "service_id_list". When the Intent has neither extra, the listener
 * falls back to list mode with an empty list.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

import java.util.ArrayList;

public class EnableServiceListener implements EnhancedAccountListener {
    private static final String TAG = "EnableServiceListener";

    private Context mContext;
    /**
     * Initialized empty so that an Intent with neither extra still yields a list to broadcast: an
     * empty one.
     */
    private ArrayList<Integer> mServiceIdList = new ArrayList<Integer>();
    private int mServiceId;
    private boolean mSingleServiceId;
    private boolean mFromSettingDefaultSms;

    public EnableServiceListener(Context context, Intent intent) {
        mContext = context;
        mFromSettingDefaultSms = intent.getBooleanExtra("from_setting_default_sms", false);
        if (intent.hasExtra("service_id")) {
            mServiceId = intent.getIntExtra("service_id", -1);
            mSingleServiceId = true;
        } else if(intent.hasExtra("service_id_list")) {
            mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
            mSingleServiceId = false;
        }
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        sendResponse();
    }

    /**
     * Errors are reported the same way as success, so the on-result broadcast carries no outcome
     * flag.
     */
    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        sendResponse();
    }

    private void sendResponse() {
        // When the call is not from the default SMS setting, the status of service 1 is read at
        // callback time and stored under last_free_message_status.
        if (!mFromSettingDefaultSms) {
            EPref.putInt("last_free_message_status",
                    EasySignUpInterface.getServiceStatus(mContext, 1));
        }
        // Single-id mode sends the int id, which is -1 if the extra had no int value; list mode
        // sends the list, which may be empty.
        if (mSingleServiceId) {
            Broadcaster.sendServiceOnResult(mServiceId);
        } else {
            Broadcaster.sendServiceOnResult(mServiceIdList);
        }
    }
}
