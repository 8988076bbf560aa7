/*
 * Reports the SDK's stub check result to the caller's Messenger as a Message. Its what is the
 * request token, and arg1 is 0 when an update is needed and 1 otherwise. Errors send TOKEN_ERROR
 * with arg1 1. The token and Messenger come from the intent.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountStubCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

public class StubCheckListener implements EnhancedAccountStubCheckListener {
    private String TAG = StubCheckListener.class.getSimpleName();

    private int mToken;
    private Messenger mCbMessenger;

    public StubCheckListener(Intent intent) {
        if (intent != null) {
            // A missing token extra gives -1; a null intent leaves mToken at 0 and the messenger
            // null.
            mToken = intent.getIntExtra("token", -1);
            mCbMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
        }
    }

    @Override
    public void onSuccess(boolean bNeedToUpdate) {
        sendResponse(bNeedToUpdate, mToken);
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        if (errorResponse != null) {
            ELog.i("onErrorResponse, (or timeout)" + errorResponse.getErrorMessage(), TAG);
        } else {
            ELog.i("onErrorResponse, error message was null", TAG);
        }

        // false makes arg1 1, the same as "no update needed", so callers tell an error apart only
        // by what.
        sendResponse(false, Constant.TOKEN_ERROR);
    }

    private void sendResponse(boolean resp, int token) {
        // Without a messenger the result is dropped after logging.
        if (mCbMessenger == null) {
            ELog.e("call back messenger is null.", TAG);
            return;
        }

        Message resultMsg = Message.obtain();
        resultMsg.what = token;
        resultMsg.arg1 = resp ? 0 : 1;
        try {
            mCbMessenger.send(resultMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
