/*
 * Reports the SDK's update-service result as two broadcasts: an update result with the IMSI and
 * service id list, and a join result with first argument 1. Success sends status 0 for both. Error
 * sends 1 for both unless the code is -1, in which case nothing is broadcast.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;

import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

import java.util.ArrayList;

public class UpdateServiceListener implements EnhancedAccountListener{
    private static final String TAG = "UpdateServiceListener";
    private ArrayList<Integer> mServiceIdList = null;
    private String mImsi = null;

    public UpdateServiceListener(Intent cmd) {
        if (cmd != null) {
            mServiceIdList = cmd.getIntegerArrayListExtra("service_id_list");
            // The IMSI is read as a single string from the "imsi_list" extra.
            mImsi = cmd.getStringExtra("imsi_list");
        }
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        Broadcaster.sendUpdateResult(0, mImsi,mServiceIdList);
        Broadcaster.sendJoinResult(1, 0, mImsi);
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        // An error code of -1 produces no broadcast at all.
        if (errorResponse.getErrorCode() != -1) {
            Broadcaster.sendUpdateResult(1, mImsi,mServiceIdList);
            Broadcaster.sendJoinResult(1, 1, mImsi);
    }
}
}
