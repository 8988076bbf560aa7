/*
 * Runs one update of this device's push registration on the account server as a chain of states
 * driven by a StateHandler on the main looper. updateGCMID starts the handler in IdleState and
 * posts one message built from the intent. IdleState resolves the IMSI and sends the flow either
 * through GCM registration and a push-ID update, or, for the join action, straight to an update
 * that also carries service IDs. The update states call EasySignUpUserManager with this handler as
 * the callback, log in again on a bad access token and then retry, and each outcome they handle
 * ends in ResultState. That state reports to the listener using mResultCode, which the states
 * share through the outer object.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.account.io.UpdateResponse;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;

/**
 * The states are inner classes so they can read and write the outer fields, which is how one
 * state's outcome reaches the next.
 */
public class UpdateTransaction implements TokenValue {
    private final String TAG = "UpdateTransaction";

    private Context mContext;
    private StateHandler mStHandler;

    private EnhancedAccountListener mListener;

    // State
    private HandlerState mIdleState = new IdleState();
    /**
     * Despite the name, mUpdateGcmRegIdState holds an UpdateState, the plain push-ID update that
     * GcmRegState moves to.
     */
    private HandlerState mGcmRegState = new GcmRegState();
    private HandlerState mUpdateGcmRegIdState = new UpdateState();
    private HandlerState mUpdateServiceState = new UpdateServiceState();
    private HandlerState mResultState = new ResultState();

    /**
     * Set only when the starting intent carries the join action; IdleState reads it to choose the
     * service update over GCM registration.
     */
    private boolean mUpdateService = false;
    private ArrayList<Integer> mServiceIdList = null;
    private String mImsi = null;
    /**
     * Starts at -1 and is overwritten before each move to ResultState; only 0 counts as success
     * there.
     */
    private int mResultCode = -1;


    public UpdateTransaction() {
    }

    /**
     * Call once per transaction: each call builds a fresh handler and resets the initial state,
     * and with a null intent no message is posted, so no state runs and the listener is never
     * called.
     */
    public void updateGCMID(Context context, Intent intent, EnhancedAccountListener listener) {
        mContext = context;
        mStHandler = new StateHandler(mContext.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);
        mListener = listener;
        if (intent != null) {
            Message msg = obtainEventMessage(intent);
            mStHandler.sendMessage(msg);
        }
    }

    /**
     * The intent's extras become the message data, so keys such as imsi reach IdleState; the join
     * action also switches the flow to the service update and keeps the requested service ID list.
     */
    private Message obtainEventMessage(Intent intent) {
        Message msg = mStHandler.obtainMessage();
        if (intent != null) {
            msg.setData(intent.getExtras());
            if ("com.samsung.android.coreapps.easysignup.ACTION_JOIN".equals(intent.getAction())) {
                mUpdateService = true;
                mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
            }
        }
        return msg;
    }

    public class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            super.processMessage(message);
            // With no usable SIM the code becomes SIM_STATE_ABSENT and the flow jumps to
            // ResultState, which reports that code and also unregisters GCM.
            if (!SimUtil.isImsiAvailable()) {
                mResultCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
                // The message is deferred before each transition because ResultState and the
                // update states act on messages, and the starting message is the only one this
                // flow posts itself.
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else {
                Bundle data = message.getData();
                // Prefer the imsi carried by the message; otherwise read it from the SIM.
                mImsi = data.getString("imsi");
                // Message.getData returns an empty Bundle rather than null, so a missing imsi
                // extra just falls back to reading the SIM.
                if (mImsi == null) {
                    mImsi = SimUtil.getIMSI();
                }
                ELog.i("mI = " + SDKLog.debugStr(mImsi), TAG);

                mStHandler.deferMessage(message);
                if (mUpdateService) {
                    mStHandler.transTo(mUpdateServiceState);
                } else {
                    mStHandler.transTo(mGcmRegState);
                }
            }
        }
    }

    /**
     * Gets a GCM registration ID before the plain update; registerGcm is given this handler, and
     * its TOKEN_GCM_REG reply is handled in processMessage below.
     */
    public class GcmRegState extends HandlerState {
        @Override
        protected void enter(Message message) {
            ELog.d("[GcmRegState] enter. message.what: " + message.what, TAG);
            if (CommonFeature.SUPPORT_GCM) {
                JoinTransaction.registerGcm(mContext, mStHandler);
            } else {
                // When GCM is not flagged as supported, Play Services availability is checked;
                // SUCCESS sets the shared SUPPORT_GCM flag so later calls skip this check.
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                ELog.e("Device doesn't support GCM. Checking for required updates "
                        + "Service error code: " + resultCode, TAG);

                if (resultCode == ConnectionResult.SUCCESS) {
                    ELog.i("GCM supported. update feature and register.", TAG);
                    CommonFeature.SUPPORT_GCM = true;
                    JoinTransaction.registerGcm(mContext, mStHandler);
                } else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == resultCode) {
                    ELog.i("Play Service needs updates, show notification.", TAG);
                    GooglePlayServicesUtil.showErrorNotification(resultCode, mContext);
                    // Registration is skipped here, so UpdateState sends whatever registration ID
                    // is already stored, possibly none.
                    mStHandler.transTo(mUpdateGcmRegIdState);
                } else {
                    ELog.e("Error code was not related to Service upgrade... " + resultCode, TAG);
                    mStHandler.transTo(mUpdateGcmRegIdState);
                }
            }
        }

        @Override
        protected void processMessage(Message message) {
            ELog.d("[RegisterGcmState] processMessage. message.what : " + message.what, TAG);
            switch (message.what) {
                case TOKEN_GCM_REG:
                    // GCM registration finished
                    boolean result = message.getData().getBoolean("gcm_register_result");
                    ELog.i("[GcmRegState] processMessage. result: " + result, TAG);

                    // The registration result is only logged; success or failure both lead to the
                    // update, and ResultState later fails if no ID is stored.
                    mStHandler.transTo(mUpdateGcmRegIdState);
                    break;
                default:
                    // Messages other than the registration reply are held back for the next state.
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    public class UpdateState extends HandlerState {
        /**
         * Kept on the state so a retry after a re-login sends the same push list that enter built.
         */
        PushInfo[] pushInfoArray = null;

        @Override
        protected void enter(Message message) {
            // The list holds zero or one entry: the stored GCM ID tagged "GCM", or nothing when no
            // ID is stored.
            ArrayList<PushInfo> pushInfoArrayList = new ArrayList<PushInfo>();

            if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
                PushInfo pushInfo = new PushInfo(CommonPref.getGcmRegId(), "GCM");
                pushInfoArrayList.add(pushInfo);
            }

            pushInfoArray = pushInfoArrayList.toArray(new PushInfo[0]);

            EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
            mgr.updateUser(pushInfoArray, TOKEN_UPDATE, mStHandler);
        }

        @Override
        protected void processMessage(Message message) {
            super.processMessage(message);
            switch (message.what) {
                case TOKEN_LOGIN:
                    // arg1 of 0 from the login callback means it succeeded, so the update is sent
                    // again; any other value ends the flow with code -1.
                    if (message.arg1 == 0) {
                        EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
                        mgr.updateUser(pushInfoArray, TOKEN_UPDATE,
                                mStHandler);
                    } else {
                        mResultCode = -1;
                        mStHandler.transTo(mResultState);
                    }
                    break;
                case TOKEN_UPDATE:
                    mResultCode = 0;
                    // The app version code is stored under gcm_registered_app_version to record
                    // which build last completed this update.
                    CommonPref.putInt("gcm_registered_app_version",
                            PackageUtils.getAppVersionCode());
                    mStHandler.transTo(mResultState);
                    break;
                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) message.obj;
                    // Only BAD_ACCESS_TOKEN triggers a re-login; any other server error hands its
                    // resultCode to ResultState.
                    if (errorResp.serverErrorCode == AccountServerResultCode.BAD_ACCESS_TOKEN) {
                        // Log in again with the stored access token.
                        Intent it = new Intent();
                        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
                        // The Messenger wraps this state machine's handler and is passed as the
                        // login callback, so the login reply returns here as a message for the
                        // current state.
                        it.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        it.putExtra("accessToken",
                                AccountDBMgr.getAccessToken(mImsi));
                        new LoginTransaction().login(mContext, it);
                    } else {
                        mResultCode = errorResp.resultCode;
                        mStHandler.transTo(mResultState);
                    }
                    break;
                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Follows the same pattern as UpdateState, but also sends the requested service IDs and is
     * reached straight from IdleState, skipping GCM registration.
     */
    public class UpdateServiceState extends HandlerState {
        PushInfo[] pushInfoArray = null;

        @Override
        protected void enter(Message message) {
            super.enter(message);

            ArrayList<PushInfo> pushInfoArrayList = new ArrayList<PushInfo>();
            if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
                PushInfo pushInfo = new PushInfo(CommonPref.getGcmRegId(), "GCM");
                pushInfoArrayList.add(pushInfo);
            }

            pushInfoArray = pushInfoArrayList.toArray(new PushInfo[0]);

            EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
            // mServiceIdList comes from the join intent's service_id_list extra and is converted
            // to an int array for the request.
            mgr.updateUser(pushInfoArray, CommonUtils.convertToIntArray(mServiceIdList), TOKEN_UPDATE_SERVICE, mStHandler);
        }

        @Override
        protected void processMessage(Message message) {
            super.processMessage(message);
            switch (message.what) {
                case TOKEN_LOGIN:
                    if (message.arg1 == 0) {
                        EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
                        mgr.updateUser(pushInfoArray,
                                CommonUtils.convertToIntArray(mServiceIdList),
                                TOKEN_UPDATE_SERVICE,
                                mStHandler);
                    } else {
                        mResultCode = -1;
                        mStHandler.transTo(mResultState);
                    }
                    break;
                // On success the service info from the response is stored under the IMSI resolved
                // in IdleState.
                case TOKEN_UPDATE_SERVICE:
                    UpdateResponse resp = (UpdateResponse) message.obj;

                    // Update services info
                    AccountDBMgr.setJoinSIDs(mImsi, resp.getServicesInfo());

                    mResultCode = 0;
                    mStHandler.transTo(mResultState);
                    break;
                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) message.obj;
                    // As in UpdateState, a bad access token leads to a login with the token stored
                    // for mImsi, and a login reply of 0 repeats this service update.
                    if (errorResp.serverErrorCode == AccountServerResultCode.BAD_ACCESS_TOKEN) {
                        // Log in again with the stored access token.
                        Intent it = new Intent();
                        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
                        it.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        it.putExtra("accessToken", AccountDBMgr.getAccessToken(mImsi));
                        new LoginTransaction().login(mContext, it);
                    } else {
                        mResultCode = errorResp.resultCode;
                        mStHandler.transTo(mResultState);
                    }
                    break;
                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * The end state, which turns mResultCode and the stored GCM ID into exactly one listener
     * callback for each message it processes.
     */
    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            if (mResultCode == 0) {
                // A successful server update still reports error -1 when no GCM ID is stored, as
                // happens when GcmRegState skipped registration.
                if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
                    mListener.onSuccess(null);
                } else {
                    // No GCM id is registered
                    mListener.onError(new EnhancedAccountErrorResponse(-1, null));
                }
            } else {
                // On failure, unregister GCM.
                JoinTransaction.unregisterGcm(mContext);
                // For example, a server error whose resultCode is 401 first unregisters GCM, then
                // reaches the listener as an error response carrying 401.
                mListener.onError(new EnhancedAccountErrorResponse(mResultCode, null));
            }
        }
    }
}
