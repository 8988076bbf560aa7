/*
 * Deletes an easy sign-up account or removes one service from it, running the steps as a
 * StateHandler state machine on the main looper. deleteAccount resets the shared fields and sends
 * the request Bundle to IdleState, which checks it and picks DeleteAccountState,
 * DeleteServiceState or ResultState. The working states call EasySignUpUserManager with mStHandler
 * as the reply target, retry once a refresh-token exchange answers, and clear local auth data when
 * the server says the account is gone. ResultState decides the outcome from whether the first IMSI
 * still has a DUID, and notifyDeAuthResult reports it to the listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.io.DeleteServiceResponse;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class DeleteAccountTransaction implements TokenValue {

    private static final String TAG = "DeleteAccountTransaction";

    private Context mContext;

    /**
     * IMSIs whose accounts are handled; ResultState and the refresh-token paths use element 0 as
     * the primary account.
     */
    private ArrayList<String> mImsiList = new ArrayList<String>();

    /**
     * Service ID from the request Bundle; isDeleteService compares it with 4 to choose between a
     * whole-account and a single-service delete.
     */
    private int mSerivceID;

    private EnhancedAccountListener mListner;

    private StateHandler mStHandler;

    private HandlerState mIdleState = new IdleState();

    private HandlerState mDeleteAccountState = new DeleteAccountState();

    private HandlerState mDeleteSerivceState = new DeleteServiceState();

    private HandlerState mResultState = new ResultState();

    private int mErrorCode = -1;

    /**
     * Remaining service count from the delete-service reply, reported to the listener on a
     * service-only success.
     */
    private int mServiceCount = 0;

    /**
     * Set once removeAuthData runs and reported in the success response so callers know local auth
     * data was wiped.
     */
    private boolean mRemoveSettingAccount = false;

    /**
     * Removing the DB account for each IMSI also drops its DUID, which is what makes ResultState
     * report a full deregistration.
     */
    private void removeAuthData() {

        for (String imsi : mImsiList) {
            AccountDBMgr.removeAccount(imsi);
        }
        mRemoveSettingAccount = true;
    }

    /**
     * Each call starts over: error code, IMSI list, removal flag and a fresh state machine are
     * reset before the first message is sent.
     */
    public void deleteAccount(Context context, Bundle extras, final EnhancedAccountListener listener) {
        mContext = context;
        mListner = listener;

        mErrorCode = -1;
        mImsiList = new ArrayList<String>();

        // A new StateHandler per call, starting in IdleState, so a previous run's state cannot
        // carry over.
        mStHandler = new StateHandler(mContext.getMainLooper(), "DeleteAccountTransaction");
        mStHandler.setInitialState(mIdleState);

        mRemoveSettingAccount = false;
        if (extras != null) {
            Message msg = obtainEventMessage(extras);
            mStHandler.sendMessage(msg);
        } else {
            // Without extras there is nothing to validate; the error (code -1) is posted rather
            // than called directly, so the listener hears back only after deleteAccount returns.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
                }
            });
        }

    }

    private Message obtainEventMessage(Bundle data) {
        Message msg = mStHandler.obtainMessage();
        ELog.i("action = Delete account transaction", TAG);
        msg.setData(data);
        return msg;
    }

    /**
     * A true result means local credentials are gone: deregistration is announced to
     * EnhancedFeatures, the listener and a broadcast. On false, a service delete with no recorded
     * error is still a success carrying the remaining service count; everything else is an error
     * with mErrorCode.
     */
    private void notifyDeAuthResult(boolean result) {
        ELog.i("notifyDeAuthResult : result = " + result, TAG);

        if (result) {
            CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
            mListner.onSuccess(new EnhancedAccountResponseInfo(0, -1, mRemoveSettingAccount));
            BroadcasterToCoreapps.sendBroadcastDeregisterResult(mContext);
        } else {
            // Example: service ID 5, server reports 2 services left for a core apps agent, so auth
            // data stays, the DUID remains, and the listener gets onSuccess with count 2.
            if (isDeleteService() && mErrorCode == -1) {
                mListner.onSuccess(new EnhancedAccountResponseInfo(0, mServiceCount, mRemoveSettingAccount));
            } else {
                mListner.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
            }
        }
    }

    /**
     * Example: ID 5 returns true; ID 4, 0 or the -1000 default returns false.
     */
    private boolean isDeleteService() {
        if (mSerivceID > 4) {
            return true;
        }

        return false;
    }

    /**
     * Returns 1 as soon as any joined service ID is below 4, else 0, including when the list is
     * null or empty; e.g. [4, 2] returns 1 at index 1.
     */
    private int getAgentStatus() {
        EasySignUpInterface.getJoinServices(mContext);
        int[] joinServicList = EasySignUpInterface.getJoinServices(mContext);


        if (joinServicList != null) {
            for (int i = 0; i < joinServicList.length; i++) {
                if (joinServicList[i] < 4) {
                    ELog.i("getAgentStatus true service id : " + joinServicList[i], TAG);
                    return 1;
                }
            }
        } else {
            ELog.i("error no join service list", TAG);
        }

        return 0;
    }

    /**
     * First state: validates the request Bundle and forwards it to the state that does the work.
     */
    public class IdleState extends HandlerState {

        @Override
        protected void processMessage(Message message) {

            Bundle data = message.getData();

            // Each path defers the current message before moving on; ResultState acts in
            // processMessage rather than enter.
            if (!data.containsKey("service_id")) {
                mErrorCode = EnhancedAccountErrorCodes.INVALID_SID;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
                return;
            } else if (!SimUtil.isImsiAvailable()) {
                mErrorCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
                return;
            }

            // The list may come back null when the Bundle has no imsi_list, which sends a
            // whole-account delete straight to ResultState.
            mImsiList = data.getStringArrayList("imsi_list");
            mSerivceID = data.getInt("service_id", -1000);

            mStHandler.deferMessage(message);

            // A service delete is chosen before the list is checked, so it goes ahead even with a
            // null list.
            if (isDeleteService()) {
                mStHandler.transTo(mDeleteSerivceState);
            } else if (mImsiList == null) {
                mStHandler.transTo(mResultState);
            } else {
                mStHandler.transTo(mDeleteAccountState);
            }
        }

    }

    /**
     * Deletes the whole account on the server using the DUIDs stored for the listed IMSIs.
     */
    public class DeleteAccountState extends HandlerState {

        /**
         * Kept as a field so the retry after a token refresh sends the same DUIDs.
         */
        ArrayList<String> duid_list = new ArrayList<String>();

        @Override
        protected void enter(Message msg) {

            // Cleared on entry so re-entering the state does not add DUIDs twice.
            duid_list.clear();
            Iterator iterator = mImsiList.iterator();
            while (iterator.hasNext()) {
                String imsi = (String) iterator.next();
                ELog.i("deleteAccount(" + SDKLog.debugStr(imsi) + ")", TAG);
            }

            // IMSIs with no stored DUID are skipped, so the request can hold fewer entries than
            // mImsiList.
            iterator = mImsiList.iterator();
            while (iterator.hasNext()) {
                String imsi = (String) iterator.next();
                if (AccountDBMgr.getDuid(imsi) != null) {
                    duid_list.add(AccountDBMgr.getDuid(imsi));
                }
            }
            EasySignUpUserManager manager = new EasySignUpUserManager(mContext);
            manager.deleteUser(duid_list, TOKEN_DELETE_ACCOUNT, mStHandler);
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {

                // The SsfResult code decides among a token refresh and retry, treating the account
                // as already deleted, or failing with that code.
                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) message.obj;
                    if (errorResp.resultCode == AccountServerResultCode.BAD_REFRESH_TOKEN) {
                        // The refresh is run for the first IMSI with a Messenger around mStHandler
                        // as its callback; its reply arrives in the TOKEN_GET_REFRESH_TOKEN case.
                        Intent it = new Intent();
                        it.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        it.putExtra("imsi", mImsiList.get(0));
                        GetRefreshTokenTransaction refreshToken = new GetRefreshTokenTransaction();
                        refreshToken.getRefreshToken(mContext, it);
                    } else if ((errorResp.resultCode == AccountServerResultCode.DEACTIVATED_USER)
                            || (errorResp.resultCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED)) {
                        // A deactivated user or unauthenticated device counts as deleted, so local
                        // data is wiped and ResultState reports success.
                        ELog.i("account is already deleted", TAG);
                        removeAuthData();
                        mStHandler.transTo(mResultState);
                    } else {
                        mErrorCode = errorResp.resultCode;
                        mStHandler.transTo(mResultState);
                    }

                    break;

                case TOKEN_DELETE_ACCOUNT:

                    removeAuthData();
                    mStHandler.transTo(mResultState);
                    break;

                // arg1 of 0 retries the delete with the saved DUIDs; any other value ends in
                // ResultState with mErrorCode unchanged.
                case TOKEN_GET_REFRESH_TOKEN:
                    if (message.arg1 == 0) {
                        EasySignUpUserManager manager = new EasySignUpUserManager(mContext);
                        manager.deleteUser(duid_list, TOKEN_DELETE_ACCOUNT, mStHandler);
                    } else {
                        mStHandler.transTo(mResultState);
                    }
                    break;

                default:
                    // Other messages are deferred so a later state can handle them.
                    mStHandler.deferMessage(message);
            }
        }
    }

    /**
     * Removes one service from the account; the agent status from getAgentStatus is sent with the
     * service ID.
     */
    public class DeleteServiceState extends HandlerState {

        @Override
        protected void enter(Message msg) {
            EasySignUpUserManager manager = new EasySignUpUserManager(mContext);
            manager.deleteService(getAgentStatus(), mSerivceID, TOKEN_DELETE_SERVICE,
                    mStHandler);
        }

        @Override
        protected void processMessage(Message message) {

            switch (message.what) {

                // Same error handling as DeleteAccountState, except a refresh retry repeats the
                // service delete.
                case TOKEN_ERROR:
                    SsfResult appResponse = (SsfResult) message.obj;
                    if (appResponse.resultCode == AccountServerResultCode.BAD_REFRESH_TOKEN) {
                        Intent it = new Intent();
                        it.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        it.putExtra("imsi", mImsiList.get(0));
                        GetRefreshTokenTransaction refreshToken = new GetRefreshTokenTransaction();
                        refreshToken.getRefreshToken(mContext, it);
                    } else if ((appResponse.resultCode == AccountServerResultCode.DEACTIVATED_USER)
                            || (appResponse.resultCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED)) {
                        ELog.i("account is already deleted", TAG);
                        removeAuthData();
                        mStHandler.transTo(mResultState);
                    } else {
                        mErrorCode = appResponse.resultCode;
                        mStHandler.transTo(mResultState);
                    }

                    break;

                case TOKEN_DELETE_SERVICE:

                    DeleteServiceResponse delResponse = (DeleteServiceResponse) message.obj;
                    ELog.d("Remaining services: " + delResponse.app_count, TAG);

                    mServiceCount = delResponse.app_count;

                    // Local auth data is wiped when no services remain, or when this app is not
                    // the core apps agent, whatever the count.
                    if (mServiceCount == 0
                            || !EnhancedFeatures.isCoreAppsAgent(mContext)) {
                        removeAuthData();
                    } else {
                        // Otherwise, for a positive count, the server's remaining service list is
                        // stored under the first IMSI.
                        if (mServiceCount > 0) {
                            AccountDBMgr.setJoinSIDs(mImsiList.get(0), delResponse.services);
                        }
                    }

                    mStHandler.transTo(mResultState);

                    break;

                // arg1 of 0 repeats the service delete with a fresh agent status; any other value
                // ends the flow.
                case TOKEN_GET_REFRESH_TOKEN:
                    if (message.arg1 == 0) {
                        EasySignUpUserManager manager = new EasySignUpUserManager(mContext);
                        manager.deleteService(getAgentStatus(), mSerivceID,
                                TOKEN_DELETE_SERVICE, mStHandler);
                    } else {
                        mStHandler.transTo(mResultState);
                    }
                    break;

                default:
                    mStHandler.deferMessage(message);
            }
        }
    }

    /**
     * Final state: turns the outcome into a single listener callback.
     */
    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message message)
        {
            super.processMessage(message);

            // Validation failed before any account was selected: report the error
            if (mImsiList == null || mImsiList.isEmpty()) {
                notifyDeAuthResult(false);
                return;
            }

            // The DUID of the first IMSI decides the result: null means the local account was
            // removed, so deregistration is reported as success.
            String duid = AccountDBMgr.getDuid(mImsiList.get(0));
            if (duid == null) {
                notifyDeAuthResult(true);
            } else {
                notifyDeAuthResult(false);
            }
        }
    }

}
