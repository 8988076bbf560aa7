/*
 * Runs two user lookups through EasySignUpUserManager and passes the results on. getUser hands
 * over mResponseHandler, whose replies go through sendResponseMessage: a TOKEN_GET_USER reply has
 * its msisdn saved in AccountDBMgr under the SIM IMSI and is then forwarded to the Messenger taken
 * from the intent's "extra_cb_handler" extra. getUserV2 hands over mResponseV2Handler, which
 * reports to the listener stored by that call. Both handlers use the no-argument Handler
 * constructor, so an instance must be created on a thread that has a Looper, and replies are
 * handled on that thread.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPreviousDeviceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.GetUserResponse;
import com.samsung.android.sdk.ssf.account.io.GetUserV2Response;
import com.samsung.android.sdk.ssf.account.io.UserInfoV2;

public class GetUserTransaction implements TokenValue {

    private static final String TAG = GetUserTransaction.class.getSimpleName();

    private Messenger mCbHandler;

    EnhancedAccountPreviousDeviceListener mListener;

    /**
     * Takes the duid of the first user_info entry whose device_idx is 0 and passes it to
     * onSuccess. A null response, a null list or a list with no such entry each end in
     * onSuccess(null). A TOKEN_ERROR reply becomes onError with the server result code, or -1 when
     * no SsfResult is attached. Any other what value is ignored.
     */
    private Handler mResponseV2Handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TOKEN_GET_USER_V2) {
                GetUserV2Response resp = (GetUserV2Response) msg.obj;
                if (resp != null) {
                    if (resp.user_info != null) {
                        String duid = null;
                        for (UserInfoV2 userInfo : resp.user_info) {
                            if (userInfo.device_idx == 0) {
                                duid = userInfo.duid;
                                break;
                            }
                        }
                        ELog.d("Send latest duid:  " + duid, TAG);
                        mListener.onSuccess(duid);
                    } else {
                        ELog.d("Didn't find any duid..", TAG);
                        mListener.onSuccess(null);
                    }
                } else {
                    ELog.d("Response was null", TAG);
                    mListener.onSuccess(null);
                }
            } else if (msg.what == TOKEN_ERROR) {
                SsfResult errorResp = (SsfResult) msg.obj;
                if (errorResp != null) {
                    mListener.onError(new EnhancedAccountErrorResponse(errorResp.resultCode, null));
                } else {
                    mListener.onError(new EnhancedAccountErrorResponse(-1, null));
                }
                ELog.d("Getting server response was error.", TAG);
            }
        }
    };

    private Handler mResponseHandler = new Handler() {
        public void handleMessage(Message msg) {
            sendResponseMessage(msg);
        }
    };

    /**
     * Builds a fresh Message holding only what, a flag and a payload. arg1 is 0 for TOKEN_GET_USER
     * and 1 for anything else. obj carries the plain msisdn only for TOKEN_GET_USER. The stored
     * copy gets a device suffix when device_idx is positive: msisdn "100" with device_idx 2 is
     * saved as "100:2", while the callback still receives "100".
     */
    private void sendResponseMessage(Message origMsg) {

        if (mCbHandler == null) {
            ELog.w("callback handler is null", TAG);
        }

        Message message = Message.obtain();
        message.what = origMsg.what;
        message.arg1 = (origMsg.what == TOKEN_GET_USER) ? 0 : 1;

        if (origMsg.what == TOKEN_GET_USER) {
            GetUserResponse resp = (GetUserResponse) origMsg.obj;
            message.obj = resp.getMsisdn();
            String imsi = SimUtil.getIMSI();
            String newMsisdn = resp.getMsisdn();

            if(resp.getDevice_idx() > 0 ) {
                newMsisdn += ":" + resp.getDevice_idx();
            }
            AccountDBMgr.setMsisdn(imsi, newMsisdn);
        }

        // With no Messenger the reply is dropped after the warning above, but the database write
        // has already been made.
        try {
            if(mCbHandler != null) {
                mCbHandler.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getUser(Context context, String imsi, Intent intent) {

        if (intent != null) {
            mCbHandler = (Messenger) intent.getParcelableExtra("extra_cb_handler");
        }

        EasySignUpUserManager mgr = new EasySignUpUserManager(context);
        mgr.getUser(imsi, TOKEN_GET_USER, mResponseHandler);
    }

    /**
     * The guid comes from the intent's "guid" extra and stays null without an intent. The listener
     * is stored before the request goes out, so mResponseV2Handler can report to it when the reply
     * arrives.
     */
    public void getUserV2(Context context, Intent intent, EnhancedAccountPreviousDeviceListener listener) {
        mListener = listener;

        String guid = null;
        if (intent != null) {
            mCbHandler = intent.getParcelableExtra("extra_cb_handler");
            guid = intent.getStringExtra("guid");
        }

        EasySignUpUserManager mgr = new EasySignUpUserManager(context);
        mgr.getUserV2(SimUtil.getIMSI(), guid, 1, TOKEN_GET_USER_V2,
                mResponseV2Handler);
    }
}
