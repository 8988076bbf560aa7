/*
 * Completion callback for a request that turns services off. On success and on error alike, it
 * stores the current status of service 1 in preferences, unless the request came from the default
 * SMS setting, and then broadcasts a service-off result. The constructor reads the originating
 * Intent once: a "service_id" extra selects single-id mode, and otherwise the "service_id_list"
 * extra is used.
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

public class DisableServiceListener implements EnhancedAccountListener {
    private static final String TAG = "DisableServiceListener";

    private Context mContext;
    private ArrayList<Integer> mServiceIdList = new ArrayList<Integer>();
    private int mServiceId;
    private boolean mSingleServiceId;
    /**
     * True when the Intent's "from_setting_default_sms" extra is set; it suppresses the preference
     * write.
     */
    private boolean mFromSettingDefaultSms;

    public DisableServiceListener(Context context, Intent intent) {
        mContext = context;
        mFromSettingDefaultSms = intent.getBooleanExtra("from_setting_default_sms", false);
        // Only the presence of service_id matters here: when it is present, any service_id_list
        // extra is ignored, even if both are given.
        if (intent.hasExtra("service_id")) {
            mServiceId = intent.getIntExtra("service_id", -1);
            mSingleServiceId = true;
        } else {
            mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
            mSingleServiceId = false;
        }
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        sendResponse();
    }

    /**
     * Errors are handled exactly like success, so the off-result broadcast does not say whether
     * the request worked.
     */
    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        sendResponse();
    }

    private void sendResponse() {
        // The status is not stored when called from the default SMS app setting.
        if (!mFromSettingDefaultSms) {
            // The status is read back from EasySignUpInterface for service id 1 at callback time,
            // and that value is what gets stored.
            EPref.putInt("last_free_message_status",
                    EasySignUpInterface.getServiceStatus(mContext, 1));
        }
        // The mode chosen in the constructor picks which sendServiceOffResult overload runs:
        // either a single int id or the whole list.
        if (mSingleServiceId) {
            Broadcaster.sendServiceOffResult(mServiceId);
        } else {
            Broadcaster.sendServiceOffResult(mServiceIdList);
        }
    }
}
