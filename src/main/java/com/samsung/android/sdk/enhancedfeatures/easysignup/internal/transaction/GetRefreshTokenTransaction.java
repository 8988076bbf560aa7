/*
 * Obtains a new refresh token through a StateHandler state machine on the main looper: Idle checks
 * the SIM and a registered DUID, GcmReg registers with GCM or checks Play Services, SppReg
 * registers with SPP when no ID is stored, GetRefreshToken sends the push IDs and supported
 * services to the server and stores the returned tokens, and Result reports to the caller's
 * Messenger and unregisters the SPP receiver. getRefreshToken must be called first, since it
 * creates the handler, registers the receiver and posts the intent extras as the starting message.
 * mImsi and newAccessToken are shared across states.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpTokenManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.GldDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network.SppPushClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;
import java.util.Locale;

public class GetRefreshTokenTransaction implements TokenValue {
    private static final String TAG = "GetRefreshTokenTransaction";

    /**
     * Key of the boolean GCM outcome in the data of a TOKEN_GCM_REG message.
     */
    private static final String EXTRA_GCM_REGISTER_RESULT = "gcm_register_result";

    private Context mContext;
    /**
     * Created in getRefreshToken; the SPP receiver callback sends to it, so the receiver is
     * registered only after the handler exists.
     */
    private StateHandler mStHandler;

    /**
     * One instance of each state, reused for every transition.
     */
    private HandlerState mIdleState = new IdleState();
    private HandlerState mGcmRegState = new GcmRegState();
    private HandlerState mSppRegState = new SppRegState();
    private HandlerState mGetRefreshTokenState = new GetRefreshTokenState();
    private HandlerState mResultState = new ResultState();

    /**
     * Taken from the "extra_cb_handler" extra; while null, the result is not reported to anyone.
     */
    private Messenger mMessenger = null;
    /**
     * Read from the "imsi" extra in IdleState and used as the key for every account DB read and
     * write that follows.
     */
    private String mImsi = null;
    /**
     * Reset before each request and set only on success, so the caller receives null after a
     * failure.
     */
    private String newAccessToken = null;

    /**
     * Turns SPP registration broadcasts into TOKEN_SPP_REG messages, which SppRegState waits for.
     */
    private BroadcastReceiver mSppRegReceiver
            = new SppPushClient.SppRegReceiver(new SppPushClient.ISppRegChangedListener() {
        @Override
        public void onRegistrationChanged() {
            Message msg = new Message();
            /** SPP registration changed */
            msg.what = TOKEN_SPP_REG;
            mStHandler.sendMessage(msg);
        }
    });

    /**
     * With a null intent the receiver is still registered but no message is posted, so the machine
     * stays idle.
     */
    public void getRefreshToken(Context context, Intent intent) {
        mContext = context;

        mStHandler = new StateHandler(mContext.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);

        mContext.registerReceiver(mSppRegReceiver, SppPushClient.createIntentFilter());

        if (intent != null) {
            Message msg = obtainEventMessage(intent);
            mStHandler.sendMessage(msg);
        }
    }

    private Message obtainEventMessage(Intent intent) {
        Message msg = mStHandler.obtainMessage();
        String action = intent.getAction();
        ELog.i("action = " + action, TAG);

        // The extras, including "imsi", become the message data that IdleState reads.
        msg.setData(intent.getExtras());

        if (intent.hasExtra("extra_cb_handler")) {
            mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
        }

        return msg;
    }

    /**
     * arg1 is 0 when a refresh token is stored for mImsi and 1 when none is, as chosen by
     * ResultState.
     */
    private void notifyGetRefreshTokenResult(int result) {
        ELog.i("notifyGetRefreshTokenResult - result = " + result, TAG);
        if (mMessenger != null) {
            Message msg = Message.obtain();
            msg.what = TOKEN_GET_REFRESH_TOKEN;
            msg.arg1 = result;
            Bundle data = new Bundle();
            data.putString("accessToken", newAccessToken);
            msg.setData(data);
            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each branch defers the message before moving on; no SIM or no stored DUID goes straight to
     * the result, and a registered device goes on to push registration.
     */
    public class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            if (!SimUtil.isImsiAvailable()) {
                /** SIM is not available */
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else {
                Bundle data = message.getData();
                mImsi = data.getString("imsi");
                String duid = AccountDBMgr.getDuid(mImsi);
                if (duid == null) {
                    /** Device is not registered yet */
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mResultState);
                } else {
                    /** Device is registered. Need to Get Refresh Token */
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mGcmRegState);
                }
            }
        }
    }

    /**
     * Skips registration when an SPP ID is already stored or the request could not be made;
     * otherwise it waits for TOKEN_SPP_REG and defers other messages.
     */
    public class SppRegState extends HandlerState {
        @Override
        protected void enter(Message message) {
            String sppRegId = CommonPref.getSppRegId();
            if (sppRegId != null) {
                /** Do not need to re-register */
                mStHandler.transTo(mGetRefreshTokenState);
            } else {
                boolean isRegRequested = SppPushClient.register(mContext);
                if (!isRegRequested) {
                    mStHandler.transTo(mGetRefreshTokenState);
                }
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
                case TOKEN_SPP_REG:
                    mStHandler.transTo(mGetRefreshTokenState);
                    break;
                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Without GCM support it asks Play Services: 0 means available, so GCM is enabled and
     * registration starts; 2 means an update is required, so a notification is shown and SPP is
     * tried; any other code goes straight to SPP.
     */
    public class GcmRegState extends HandlerState {
        @Override
        protected void enter(Message message) {
            ELog.i("[GcmRegState] enter. message.what: " + message.what, TAG);
            if (CommonFeature.SUPPORT_GCM) {
                JoinTransaction.registerGcm(mContext, mStHandler);
            } else {
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                ELog.e("Device doesn't support GCM. Checking for required updates Service error code: " + resultCode, TAG);

                if (resultCode == 0) {
                    ELog.i("GCM supported. update feature and register.", TAG);
                    // Sets the shared flag so later passes skip this availability check.
                    CommonFeature.SUPPORT_GCM = true;

                    JoinTransaction.registerGcm(mContext, mStHandler);
                } else if (2 == resultCode) {
                    /** Play Services version update required */
                    ELog.i("Play Service needs updates, show notification.", TAG);
                    GooglePlayServicesUtil.showErrorNotification(resultCode, mContext);

                    mStHandler.transTo(mSppRegState);
                } else {
                    ELog.e("Error code was not related to Service upgrade... " + resultCode, TAG);
                    mStHandler.transTo(mSppRegState);
                }
            }
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("[RegisterGcmState] processMessage. message.what : " + message.what, TAG);
            switch (message.what) {
                case TOKEN_GCM_REG:
                    // The outcome is only logged; both success and failure continue to SPP
                    // registration.
                    boolean result = message.getData().getBoolean(EXTRA_GCM_REGISTER_RESULT);
                    ELog.i("[GcmRegState] processMessage. result: " + result, TAG);
                    mStHandler.transTo(mSppRegState);
                    break;
                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Builds the push list from whichever IDs are stored: both give [SPP, GCM] and only GCM gives
     * [GCM]. With neither stored, no request is sent and it goes to the result.
     */
    public class GetRefreshTokenState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            /** Get the update supported services */
            int[] sids = EasySignUpInterface.getSupportServices(mContext);

            String sppRegId = CommonPref.getSppRegId();
            String gcmRegId = CommonPref.getGcmRegId();
            if (sppRegId == null && gcmRegId == null) {
                ELog.d("SPP and GCM IDs are not available...", TAG);
                mStHandler.transTo(mResultState);
            } else {
                /** Send the Refresh token request */
                ArrayList<PushInfo> pushInfoArrayList = new ArrayList<PushInfo>();
                if (sppRegId != null) {
                    PushInfo pushInfo = new PushInfo(sppRegId, "SPP");
                    pushInfoArrayList.add(pushInfo);
                }

                if (gcmRegId != null) {
                    PushInfo pushInfo = new PushInfo(gcmRegId, "GCM");
                    pushInfoArrayList.add(pushInfo);
                }

                newAccessToken = null;
                EasySignUpTokenManager mgr = new EasySignUpTokenManager(mContext);
                // The locale is sent in Java's string form, such as "en_US"; the reply comes back
                // under TOKEN_GET_REFRESH_TOKEN or TOKEN_ERROR.
                mgr.updateRefreshToken(CommonPref.getDeviceId(), mImsi, Locale.getDefault().toString(), pushInfoArrayList, sids, TOKEN_GET_REFRESH_TOKEN, mStHandler);
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
                case TOKEN_GET_REFRESH_TOKEN:
                    JoinResponse resp = (JoinResponse) message.obj;
                    /** Create or Update DUID with the DUID got from the server */
                    AccountDBMgr.setDuid(mImsi, resp.getDeviceUniqueId());
                    AccountDBMgr.setRefreshToken(mImsi, resp.getRefreshToken());
                    AccountDBMgr.setAccessToken(mImsi, resp.getAccessToken());
                    SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
                    // Server URLs from the reply are applied only when a client exists and the
                    // API, file or quota URL is empty, or both message proxies are empty;
                    // otherwise the current URLs stay.
                    if (ssfClient != null && (TextUtils.isEmpty(ssfClient.getApiServerUrl())
                            || TextUtils.isEmpty(ssfClient.getFileServerUrl())
                            || TextUtils.isEmpty(ssfClient.getQuotaServerUrl())
                            || (TextUtils.isEmpty(ssfClient.getPrimaryMessageProxy())
                            && TextUtils.isEmpty(ssfClient.getSecondaryMessageProxy())))) {
                        ELog.e("API Server URLs is empty and set Server URLs !!! ", TAG);
                        ssfClient.setServerURL(resp.getServerUrls());
                        GldDBMgr.setGldData(resp.getServerUrls());
                    }
                    newAccessToken = resp.getAccessToken();
                    mStHandler.transTo(mResultState);
                    break;
                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) message.obj;
                    /** Server asks the device to deregister */
                    if (errorResp.resultCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED) {
                        AccountDBMgr.removeAccount(mImsi);
                        CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                    }
                    mStHandler.transTo(mResultState);
                    break;
                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * The result comes from the stored refresh token, not from this request's outcome, so a token
     * stored earlier still yields 0 after an error.
     */
    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            /** Notify the client of the result */
            String refreshToken = AccountDBMgr.getRefreshToken(mImsi);
            if (refreshToken == null) {
                notifyGetRefreshTokenResult(1);
            } else {
                notifyGetRefreshTokenResult(0);
            }
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example if this state runs a second time; that case is only
                // logged.
                mContext.unregisterReceiver(mSppRegReceiver);
            } catch (IllegalArgumentException iae) {
                ELog.e("IllegalArgumentException : " + iae.getMessage(), TAG);
            }
        }
    }
}
