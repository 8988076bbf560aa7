/*
 * Switches a list of service ids on or off on the server for one IMSI, using a state machine that
 * runs on the main looper. service() turns the intent into a request message and an id list.
 * IdleState checks the SIM and the stored device id, then routes the request to ServiceOnState or
 * ServiceOffState. Those states call the server and, on a bad access token, log in and repeat the
 * call. ResultState checks each id's status against the wanted one and reports to the listener.
 * All states share mErrorCode, mImsi and the id lists, and each service() call resets them.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.io.ServiceStatus;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;
import java.util.List;

public class ServiceOnOffTransaction implements TokenValue {

    private final String TAG = ServiceOnOffTransaction.class.getSimpleName();

    private Context mContext;
    private EnhancedAccountListener mListener;

    private StateHandler mStHandler;
    /**
     * The states are created once per instance and reused, while service() builds a new handler
     * for each call.
     */
    private HandlerState mIdleState = new IdleState();
    private HandlerState mServiceOnState = new ServiceOnState();
    private HandlerState mServiceOffState = new ServiceOffState();
    private HandlerState mResultState = new ResultState();

    /**
     * Set in IdleState and used as the key for the device id, the access token and the stored
     * service list.
     */
    private String mImsi = null;

    /**
     * Ids of the current request. service() clears these lists, so ids of earlier calls on this
     * instance are not sent again.
     */
    private ArrayList<Integer> mSidOnList = new ArrayList<Integer>();
    private ArrayList<Integer> mSidOffList = new ArrayList<Integer>();

    /**
     * Stays -1 unless a SIM, device or server error sets it, so a failed login or a status
     * mismatch reaches onError with -1.
     */
    private int mErrorCode = -1;

    public class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            // Both early failures here defer the request and go straight to ResultState, which
            // still runs the status check and picks onSuccess or onError.
            if(!SimUtil.isImsiAvailable()) {
                mErrorCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
                return;
            }

            mImsi = SimUtil.getIMSI();

            Bundle extras = message.getData();
            // An "imsi" extra in the request wins; when it is absent or null, the SIM's IMSI is
            // used.
            mImsi = extras.getString("imsi");
            if (mImsi == null) {
                mImsi = SimUtil.getIMSI();
            }

            // A non-empty device id stored for this IMSI is taken as proof of earlier
            // authentication.
            String duid = AccountDBMgr.getDuid(mImsi);
            if (TextUtils.isEmpty(duid)) {
                mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
                return;
            }

            // Only on and off requests reach this state, because obtainEventMessage returns null
            // for other actions. Deferring before the transition hands the same request to the
            // next state.
            if (message.what == TOKEN_REQ_SERVICE_ON) {
                mStHandler.deferMessage(message);
                mStHandler.transTo(mServiceOnState);
            }
            if (message.what == TOKEN_REQ_SERVICE_OFF) {
                mStHandler.deferMessage(message);
                mStHandler.transTo(mServiceOffState);
            }
        }
    }

    public class ServiceOnState extends HandlerState {
        /**
         * True when the extras hold the "from_setting_default_sms" key, whatever its value.
         */
        boolean mIsFromSettingDefaultSms = false;

        @Override
        protected void enter(Message message) {
            Bundle bundle = message.getData();
            mIsFromSettingDefaultSms = bundle.containsKey("from_setting_default_sms");

            // The server call starts on entry; its reply is handled below as TOKEN_SERVICE_ON or
            // TOKEN_ERROR.
            EasySignUpServiceManager mgr = new EasySignUpServiceManager(mContext);
            mgr.serviceOnOff(mSidOnList, true, TOKEN_SERVICE_ON, mStHandler);
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("ServiceOnState received : " +  message.what, TAG);

            switch (message.what) {

                case TOKEN_LOGIN:
                    // On a successful login (arg1 0), the same id list is sent again. Any other
                    // value ends in ResultState, with mErrorCode left as it was.
                    if (message.arg1 == 0) { // success
                        EasySignUpServiceManager mgr = new EasySignUpServiceManager(mContext);
                                    mgr.serviceOnOff(mSidOnList, true, TOKEN_SERVICE_ON, mStHandler);
                    }
                    else {
                        mStHandler.transTo(mResultState);
                    }
                    break;

                case TOKEN_SERVICE_ON:
                    ELog.i("service on", TAG);
                    ServiceStatus resp = (ServiceStatus) message.obj;
                    // The service list returned by the server is stored under mImsi before the
                    // result check runs.
                    AccountDBMgr.setSIDs(mImsi, resp.getServices());
                    mStHandler.transTo(mResultState);
                    break;

                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) message.obj;

                    // A bad access token starts a login instead of failing. The Messenger on
                    // mStHandler lets the login answer come back here as TOKEN_LOGIN, which
                    // repeats the request. Any other code is kept for onError.
                    if (errorResp.resultCode == AccountServerResultCode.BAD_ACCESS_TOKEN) {
                        Intent it = new Intent();
                        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
                        it.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        it.putExtra("accessToken", AccountDBMgr.getAccessToken(mImsi));

                        LoginTransaction loginTransaction = new LoginTransaction();
                        loginTransaction.login(mContext, it);
                    } else {
                        mErrorCode = errorResp.resultCode;
                        mStHandler.transTo(mResultState);
                    }
                    break;

                default:
                    // Other messages are deferred to the next state, and this includes the
                    // original request. ResultState needs that request's what to choose between
                    // the on check and the off check.
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Mirrors ServiceOnState for mSidOffList, calling with on set to false and TOKEN_SERVICE_OFF;
     * the login-and-repeat path is the same.
     */
    public class ServiceOffState extends HandlerState {
        boolean bFromSettingDefaultSms = false;

        @Override
        protected void enter(Message message) {
            Bundle bundle = message.getData();
            bFromSettingDefaultSms = bundle.containsKey("from_setting_default_sms");

            EasySignUpServiceManager mgr = new EasySignUpServiceManager(mContext);
            // The reply comes back on mStHandler as TOKEN_SERVICE_OFF or TOKEN_ERROR.
            mgr.serviceOnOff(mSidOffList, false, TOKEN_SERVICE_OFF, mStHandler);
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("ServiceOffState received : " +  message.what, TAG);

            switch (message.what) {

                case TOKEN_LOGIN:
                    if (message.arg1 == 0) { // success
                        EasySignUpServiceManager mgr = new EasySignUpServiceManager(mContext);
                                    mgr.serviceOnOff(mSidOffList, false, TOKEN_SERVICE_OFF, mStHandler);
                    }
                    else {
                        mStHandler.transTo(mResultState);
                    }
                    break;

                case TOKEN_SERVICE_OFF:
                    ELog.i("service off", TAG);
                    ServiceStatus resp = (ServiceStatus) message.obj;
                    AccountDBMgr.setSIDs(mImsi, resp.getServices());
                    mStHandler.transTo(mResultState);
                    break;

                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) message.obj;
                    // As in ServiceOnState, a bad token leads to a login whose TOKEN_LOGIN answer
                    // resends mSidOffList.
                    if (errorResp.resultCode == AccountServerResultCode.BAD_ACCESS_TOKEN) {
                        Intent it = new Intent();
                        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
                        it.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        it.putExtra("accessToken", AccountDBMgr.getAccessToken(mImsi));

                        LoginTransaction loginTransaction = new LoginTransaction();
                        loginTransaction.login(mContext, it);
                    } else {
                        mErrorCode = errorResp.resultCode;
                        mStHandler.transTo(mResultState);
                    }
                    break;
                default:
                    // The deferred request waits here until the transition to ResultState.
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Final state with no way out: only the two request codes trigger a report, and other messages
     * are ignored here.
     */
    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            if (message.what == TOKEN_REQ_SERVICE_ON) {
                notifyServiceOnResult(mSidOnList);
            }
            else if (message.what == TOKEN_REQ_SERVICE_OFF) {
                notifyServiceOffResult(mSidOffList);
            }
        }
    }

    /**
     * Each call builds a new handler and resets the error code and the id lists. A null intent, or
     * an intent without usable ids, reports onError(-1) through CommonApplication.post.
     */
    public void service(Context context, Intent intent, EnhancedAccountListener listener) {
        mErrorCode = -1;
        mSidOnList.clear();
        mSidOffList.clear();
        mContext = context;
        // The handler runs on the context's main looper, so every state method and every listener
        // call made from a state runs on the main thread.
        mStHandler = new StateHandler(context.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);

        mListener = listener;

            if (intent != null) {
                Message msg = obtainEventMessage(intent);
                if (msg != null) {
                    mStHandler.sendMessage(msg);
                }
                else {
                    // The error reports mErrorCode, which is still -1 from the reset above.
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
                            }
                        }
                    });
                }
            } else {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
                        }
                    }
                });
            }
    }

    /**
     * Returns null when the action is neither on nor off, or when its id list is empty.
     */
    private Message obtainEventMessage(Intent intent) {
        // When this method returns null, the obtained message is never sent.
        Message msg = mStHandler.obtainMessage();

        int what = -1;
        String action = intent.getAction();
        ELog.i("action = " + action, TAG);
        if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON")) {
            what = TOKEN_REQ_SERVICE_ON;
            // Ids are merged into a list cleared by service(), so it holds only this intent's ids.
            mergeSidList(mSidOnList, intent);
            ELog.i("sid on list : " + mSidOnList, TAG);
            if (mSidOnList == null || mSidOnList.isEmpty()) {
                ELog.e("cannot process empty list, ignore", TAG);
                return null;
            }
        }
        else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF")) {
            what = TOKEN_REQ_SERVICE_OFF;
            mergeSidList(mSidOffList, intent);
            ELog.i("sid off list : " + mSidOffList, TAG);
            if (mSidOffList == null || mSidOffList.isEmpty()) {
                ELog.e("cannot process empty list, ignore", TAG);
                return null;
            }
        }
        else {
            return null;
        }
        // Only on and off actions reach this point.
        msg.what = what;
        // All extras are copied into the message data. IdleState reads "imsi" from it, and the on
        // and off states read "from_setting_default_sms".
        msg.setData(intent.getExtras());
        return msg;
    }

    private void mergeSidList(ArrayList<Integer> sidList, Intent intent) {
        // "service_id_list" takes precedence over "service_id" when both are present. Duplicates
        // are skipped, so [5, 5, 9] becomes [5, 9].
        if (intent.hasExtra("service_id_list")) {
            ArrayList<Integer> extraList = intent.getIntegerArrayListExtra("service_id_list");
            if (extraList == null) {
                ELog.e("invalid extra service id list" ,TAG);
                return;
            }

            for (int sid : extraList) {
                if (sidList.contains(sid) == false) {
                    sidList.add(sid);
                }
            }
        } else if (intent.hasExtra("service_id")) {
            // -1 is the default for a missing extra, so a service id of -1 is never added.
            int sid = intent.getIntExtra("service_id", -1);
            if (sid != -1) {
                if (sidList.contains(sid) == false) {
                    sidList.add(sid);
                }
            }
        }
    }

    /**
     * Succeeds only when every id reports status 1. With ids [3, 7], where 3 reports 1 and 7
     * reports 0, successCnt is 1, not 2, so onError is called and no broadcast is sent.
     */
    private void notifyServiceOnResult(List<Integer> sidList) {
        int successCnt = 0;

        for (int sid : sidList) {
            int service_status;
            int result;
            service_status = EasySignUpInterface.getServiceStatus(mContext, sid);
            if (service_status == 1) {
                result = 0;
            } else {
                result = 1;
            }
            if (result == 0) {
                successCnt ++;
            }
            ELog.i("notifyServiceOnResult - sid = " + sid + " / result = " + result, TAG);
        }

        if (sidList.size() != successCnt) {
            if (mListener != null) {
                mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
            }
        }
        else {
            if (mListener != null) {
                mListener.onSuccess(null);
            }
            // The broadcast goes out on success even when no listener is set.
            BroadcasterToCoreapps.sendBroadcastServiceOnResult(mContext,true);
        }
    }

    /**
     * Same check as notifyServiceOnResult, but status 0 counts as off; [4] with status 0 gives
     * successCnt 1 equal to size 1, so onSuccess runs.
     */
    private void notifyServiceOffResult(List<Integer> sidList) {
        int successCnt = 0;

        for (int sid : sidList) {
            int service_status;
            int result;
            service_status = EasySignUpInterface.getServiceStatus(mContext, sid);
            if (service_status == 0) {
                result = 0;
            } else {
                result = 1;
            }
            if (result == 0) {
                successCnt ++;
            }
            ELog.i("notifyServiceOffResult - sid = " + sid + " / result = " + result, TAG);
        }

        if (sidList.size() != successCnt) {
            if (mListener != null) {
                mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
            }
        }
        else {
            if (mListener != null) {
                mListener.onSuccess(null);
            }
            BroadcasterToCoreapps.sendBroadcastServiceOffResult(mContext,true);
        }
    }
}
