/*
 * Turns the SDK result of a two-factor request into a Message for the caller's Messenger, taken
 * from the intent's "extra_cb_handler" extra. Success and error both go through
 * sendResponseMessage. It packs the token into what, a success flag into arg1, the count into
 * arg2, and the error code into a Bundle. Without a Messenger the result is only logged.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

public class Request2FAListener implements EnhancedAccountListener {
    private static final String TAG = "Request2FAListener";
    private Messenger mCbMessenger;

    public Request2FAListener(Intent intent) {
        if (intent != null && intent.hasExtra("extra_cb_handler")) {
            mCbMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
        }
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        // A null response keeps TOKEN_ERROR and a count of 0, so arg1 reports failure.
        int token = Constant.TOKEN_ERROR;
        int successCount = 0;
        if(response != null) {
            token = response.getToken();
            successCount = response.getSuccessCount();
        }
        sendResponseMessage(token, successCount, 0);
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        // Errors go out with what 0 and arg1 1; the caller learns the code only from the bundle,
        // which is attached when the code is nonzero.
        sendResponseMessage(0, 0, errorResponse.getErrorCode());
    }

    private void sendResponseMessage(int token, int successCount, int errorCode) {
        ELog.i("sendResponseMessage " + mCbMessenger, TAG);
        if (mCbMessenger != null) {
            Message message = Message.obtain();
            message.what = token;
            // arg1 is 0 for any nonzero count, negatives included, and 1 for zero. Example: a
            // count of 2 gives arg1 0, arg2 2 and a bundle with code 0.
            message.arg1 = (successCount != 0) ? 0
                    : 1;
            message.arg2 = successCount;
            // The bundle is attached for a nonzero success count or a nonzero error code;
            // otherwise obj stays null.
            if (successCount != 0 || errorCode != 0) {
                Bundle params = new Bundle();
                params.putLong("server_response_code",
                        errorCode);
                message.obj = params;
            }

            try {
                mCbMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
