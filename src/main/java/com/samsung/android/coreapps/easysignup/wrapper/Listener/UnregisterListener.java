package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;

import com.samsung.android.coreapps.easysignup.db.AuthDbMgr;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

import java.util.ArrayList;

/**
 * Handles the result of an unregister request.
 * case1: success count of -1 : everything was deregistered, the deauth result is broadcast
 * case2: a specific service id was given : the delete service result is broadcast
 * case3: error : a failed deauth result is broadcast
 */
public class UnregisterListener implements EnhancedAccountListener {
    private static final String TAG = "UnregisterListener";
    /**
     * -1 is also the value when the extra is missing, and isDeleteService returns false for it.
     */
    private int mServiceId = -1;
    private ArrayList<String> mImsiList = new ArrayList<String>();

    public UnregisterListener(Intent cmd) {
        if (cmd != null) {
            mServiceId = cmd.getIntExtra("service_id", -1);
            // A missing "imsi_list" extra yields null and replaces the empty default list.
            mImsiList = cmd.getStringArrayListExtra("imsi_list");
        }
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        // A null response sends no broadcast and leaves the auth table as it is.
        if (response != null) {
            int serviceCount = response.getSuccessCount();
            if(response.getRemoveSettingAccount()) {
                SettingAccount.removeAccount(null);
            }

            // Case 1 : There is no service id, all devices are unregistered.
            if (serviceCount == -1) {
                // A success count of -1 takes precedence, so no delete-service result is sent in
                // that case.
                Broadcaster.sendDeauthResult(0, mImsiList);
            }

            // Case 2: There is service id to delete
            else if (isDeleteService()) {
                // Only a positive count counts as success; a count of 0, or a negative count other
                // than -1, is reported as failure.
                Broadcaster.sendDeleteServiceResult(serviceCount > 0 ? 0 : 1, mServiceId);
            }

            // Cleared on every non-null success, even when neither broadcast was sent.
            AuthDbMgr.clearTable();

        }
    }
    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
            // Every error is reported as a failed deauth, even for a service deletion request.
            Broadcaster.sendDeauthResult(1,  mImsiList);
    }

    private boolean isDeleteService() {
        // Only ids above 4 count as service deletion; -1 and 0 to 4 send no result in onSuccess.
        return mServiceId > 4 ;
    }
}
