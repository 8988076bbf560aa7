/*
 * Returns the pending two-factor requests fetched by the SDK to the caller, through the Messenger
 * passed in the Intent. On success the message's what is TOKEN_IS_REQ_2FA with arg1 0; on error it
 * is TOKEN_ERROR with arg1 1. Both messages carry a Bundle in obj. That Bundle holds three
 * parallel arrays, auth_code, mn and request_time, where index i describes the same request, and
 * they are present only when the success list is non-empty. Without a Messenger, nothing is sent.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FARequestListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

import java.util.ArrayList;

public class Get2FARequestsListener implements EnhancedAccount2FARequestListener {

    private static final String TAG = "Get2FARequestsListener";

    /**
     * Stays null when the Intent is null or lacks extra_cb_handler; each response is then only
     * logged.
     */
    private Messenger mCbMessenger;


    public Get2FARequestsListener(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("extra_cb_handler")) {
                mCbMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
            }
        }
    }

    @Override
    public void onSuccess(ArrayList<EnhancedAccount2FARequestInfo> requestInfos) {
        sendResponseMessage(requestInfos, true);
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        sendResponseMessage(null, false);
    }

    private void sendResponseMessage(ArrayList<EnhancedAccount2FARequestInfo> requestInfos, boolean isSuccess) {
        ELog.i("send Response Message " + mCbMessenger, TAG);

        if (mCbMessenger != null) {
            Message message = Message.obtain();
            message.what = isSuccess ? Constant.TOKEN_IS_REQ_2FA : Constant.TOKEN_ERROR;
            message.arg1 = isSuccess ? 0 : 1;

            Bundle bundle = new Bundle();
            // A null or empty success list still sends TOKEN_IS_REQ_2FA, but with an empty Bundle,
            // so readers must check that the arrays are there.
            if (isSuccess && requestInfos != null && requestInfos.size() > 0) {
                String[] authCodeList = new String[requestInfos.size()];
                String[] mnList = new String[requestInfos.size()];
                long[] requestTimeList = new long[requestInfos.size()];
                int cnt = 0;
                // cnt keeps the three arrays aligned: for example, two requests fill index 0 and
                // then index 1 of each array, in list order.
                for (EnhancedAccount2FARequestInfo item : requestInfos) {
                    authCodeList[cnt] = item.getAuthCode();
                    mnList[cnt] = item.getModelNumber();
                    requestTimeList[cnt] = item.getRequestTime();
                    cnt++;
                }
                bundle.putStringArray("auth_code", authCodeList);
                bundle.putStringArray("mn", mnList);
                bundle.putLongArray("request_time", requestTimeList);
            }

            // The Bundle goes into obj rather than setData, so readers must take it from msg.obj,
            // not from getData.
            message.obj = bundle;

            try {
                // If the receiving side is gone, the RemoteException is printed and dropped, with
                // no retry.
                mCbMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
