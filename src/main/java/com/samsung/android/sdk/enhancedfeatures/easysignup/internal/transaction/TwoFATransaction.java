package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FAAuthConfirmListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.GldDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network.SppPushClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.PlayServiceUpdateActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.Cancel2FAResp;
import com.samsung.android.sdk.ssf.account.io.GetUserResponse;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.account.io.ReceiverInfo;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthResp;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthRespV3;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;
import java.util.Locale;

public class TwoFATransaction implements TokenValue{
    private static final String TAG = "TwoFATransaction";
    private Context mContext;
    private StateHandler mStHandler;
    private EnhancedAccountListener mListener;
    private int mSuccessCount;

    private HandlerState mIdleState = new IdleState();
    private HandlerState mIsAuthState = new IsAuthState();
    private HandlerState mGcmRegState = new GcmRegState();
    private HandlerState mSppRegState = new SppRegState();
    private HandlerState mReq2FAuthState = new Req2FAuthState();
    private HandlerState mCancel2FAuthReq = new Cancel2FAuthReq();
    private HandlerState m2FAuthConfirm = new Req2FAuthConfirmState();
    private HandlerState m2FAuthRefuse = new Req2FAuthRefuseState();
    private HandlerState mJoinState = new JoinState();
    private HandlerState mGetUserState = new GetUserState();
    private HandlerState mResultState = new ResultState();

    private String mImsi = null;
    private String mAuthType = null;
    private String mAuthReqType = null;
    private String m2FATyperefuse = null;
    private String mAuthCode;
    private String mCC;
    private String mPhoneNumber;
    private EnhancedAccount2FAAuthConfirmListener m2FaConfirmListener = null;
    private ArrayList<Integer> mServiceIdList = null;
    private int mErrorCode = -1;
    private int mpush_muid = 0;
    private int mSeriviceId;
    private boolean mGenDuid;
    private int mTokenReceived = 10000;

    static final String EXTRA_GCM_REGISTER_RESULT = "gcm_register_result";
    private static final int FAIL = 0;

    private void initValues() {
        mImsi = null;
        mAuthType = null;
        mAuthReqType = null;
        m2FATyperefuse = null;
        mCC = null;
        mPhoneNumber = null;
        mAuthCode = null;
        mServiceIdList = null;
        mErrorCode  = -1;
        mpush_muid = 0;
    }

    public int action2token(String action) {
        int token = -1;

        if ("com.samsung.android.coreapps.easysignup.ACTION_JOIN".equals(action)) {
            token = 10;
        } else if ("com.samsung.android.coreapps.easysignup.ACTION_SPP_REG_DONE".equals(action)) {
            token = TOKEN_SPP_REG;
        }

        return token;
    }

    private BroadcastReceiver mSppRegReceiver = new SppPushClient.SppRegReceiver(new SppPushClient.ISppRegChangedListener() {
        @Override
        public void onRegistrationChanged() {
            Message msg = new Message();
            msg.what = TOKEN_SPP_REG;
            mStHandler.sendMessage(msg);
        }
    });

    public class Req2FAuthRefuseState extends HandlerState {
        @Override
        protected void enter(Message message) {
            if (TextUtils.isEmpty(AccountDBMgr.getAccessToken(mImsi))) {
                mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            }
            else {
                ELog.i("Req2FAuthRefuseState enter", TAG);
                EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
                mgr.refuse2FAuthConfirm(mImsi, mAuthCode, TOKEN_2FA_AUTH_REFUSE, mStHandler);
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
            case TOKEN_2FA_AUTH_REFUSE:
                mErrorCode = 0;

                ELog.i("2FA_REQ refuse sent", TAG);
                mStHandler.transTo(mResultState);

                break;
            case TOKEN_ERROR:
                ELog.e("2FA Auth refuse failed ", TAG);
                SsfResult errorResp = (SsfResult) message.obj;
                mErrorCode = errorResp.resultCode;
                mStHandler.transTo(mResultState);
                break;

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }
    }

    public class Req2FAuthConfirmState extends HandlerState {
        @Override
        protected void enter(Message message) {
            ELog.i("Req2FAuthConfirmState enter", TAG);
            if (TextUtils.isEmpty(mAuthCode)) {
                mErrorCode = -1;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else if (!"SMS_2FA".equals(mAuthType) && TextUtils.isEmpty(AccountDBMgr.getAccessToken(mImsi))) {
                mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else {
                EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
                mgr.req2FAuthConfirm(mImsi, mAuthType, mGenDuid, mAuthCode, TOKEN_2FA_AUTH, mStHandler);
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
            case TOKEN_2FA_AUTH:
                mErrorCode = 0;
                if ("SMS_2FA".equals(mAuthType)) {
                    ELog.i("2FA_REQ sent", TAG);
                    mStHandler.transTo(mJoinState);
                    notifyAuthResult();
                } else {
                    ELog.i("2FA_REQ sent", TAG);
                    if(mGenDuid && m2FaConfirmListener != null){
                        AuthResponse response = (AuthResponse) message.obj;
                        if(response != null)
                            m2FaConfirmListener.onSuccess(new EnhancedAccount2FAConfirmInfo(response.getDuid(), response.getDeviceIdx()));
                        else 
                            m2FaConfirmListener.onSuccess(new EnhancedAccount2FAConfirmInfo(-1L, -1));
                    }
                    mStHandler.transTo(mResultState);
                }

                break;
            case TOKEN_ERROR:
                ELog.e("2FA Auth Confirm failed ", TAG);
                SsfResult errorResp = (SsfResult) message.obj;
                mErrorCode = errorResp.resultCode;
                mStHandler.transTo(mResultState);
                break;

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }
    }

    public class Cancel2FAuthReq extends HandlerState {

        @Override
        protected void enter(Message message) {
            ELog.i("Cancel2FAuthReq enter", TAG);

            if (TextUtils.isEmpty(mCC) || TextUtils.isEmpty(mPhoneNumber)) {
                ELog.i("ccc & national phone number invalid", TAG);
                mErrorCode = EnhancedAccountErrorCodes.INVALID_PHONE_NUMBER;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else {
                EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
                mgr.cancel2FAReq(mImsi, mCC, mPhoneNumber, Locale.getDefault().toString(), TOKEN_2FA_REQ_CANCEL, mStHandler);
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
            case TOKEN_2FA_REQ_CANCEL:
                ELog.i("2FA_CANCEL_REQ sent", TAG);
                mErrorCode = -1;
                Cancel2FAResp cancel2FAResp = (Cancel2FAResp) message.obj;
                if (cancel2FAResp != null) {

                    ReceiverInfo.ReceiverInfoResp[] rInfo = cancel2FAResp.receiver_info;
                    if (rInfo != null && rInfo.length > 0) {
                        ELog.d("status Info: " + rInfo[0].st, TAG);
                        int status = rInfo[0].st;
                        switch (status) {
                        case 0:
                            mErrorCode = EnhancedAccountErrorCodes.PUSH_DISABLED;
                            break;
                        case 1:
                            mErrorCode = 0;
                            break;
                        case 2:
                            mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                            break;
                        }

                        mSuccessCount = getSuccessCount(rInfo);

                    }
                }
                mStHandler.transTo(mResultState);
                break;
            case TOKEN_ERROR:
                ELog.e("2FA CANCEL REQ failed ", TAG);
                SsfResult errorResp = (SsfResult) message.obj;
                mErrorCode = errorResp.resultCode;

                mStHandler.transTo(mResultState);
                break;

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }
    }

    public class Req2FAuthState extends HandlerState {
        @Override
        protected void enter(Message message) {

            ELog.i("Req2FAuthState enter", TAG);

            if (TextUtils.isEmpty(mCC) || TextUtils.isEmpty(mPhoneNumber)) {
                ELog.i("ccc & national phone number invalid", TAG);
                mErrorCode = EnhancedAccountErrorCodes.INVALID_PHONE_NUMBER;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else {
                ArrayList<PushInfo> pushInfoArrayList = new ArrayList<PushInfo>();
                if (CommonPref.getSppRegId() != null) {
                    PushInfo pushInfo = new PushInfo(CommonPref.getSppRegId(), "SPP");
                    pushInfoArrayList.add(pushInfo);
                }
                if (CommonPref.getGcmRegId() != null && CommonFeature.SUPPORT_GCM== true) {
                    PushInfo pushInfo = new PushInfo(CommonPref.getGcmRegId(), "GCM");
                    pushInfoArrayList.add(pushInfo);
                }

                PushInfo[] pushInfoArray = pushInfoArrayList.toArray(new PushInfo[0]);

                if (pushInfoArray.length == 0) {
                    ELog.i("no push id, go to result", TAG);
                    mErrorCode = EnhancedAccountErrorCodes.INVALID_PUSH_TOKEN;
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mResultState);
                } else {
                    EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
                    if(mSeriviceId == -1){
                        mgr.req2FAuth(mImsi, mCC, mPhoneNumber, Locale.getDefault().toString(), mAuthReqType, pushInfoArray, TOKEN_2FA_REQ, mStHandler);
                    } else {
                        mgr.req2FAuthV3(mImsi, mCC, mPhoneNumber, Locale.getDefault().toString(), mAuthReqType, pushInfoArray, String.valueOf(mSeriviceId), mGenDuid, TOKEN_2FA_REQ_V3, mStHandler);

                    }
                }
            }
        }

        @Override
        protected void processMessage(Message message) {
            mTokenReceived = message.what;
            switch (message.what) {
            case TOKEN_2FA_REQ: {
                ELog.i("2FA_REQ sent", TAG);
                mErrorCode = -1;
                Req2FAuthResp req2FAuthResp = (Req2FAuthResp) message.obj;
                if (req2FAuthResp != null) {
                    ReceiverInfo.ReceiverInfoResp[] rInfo = req2FAuthResp.receiver_info;
                    if (rInfo != null && rInfo.length > 0) {
                        ELog.d("status Info: " + rInfo[0].st, TAG);
                        int status = rInfo[0].st;
                        switch (status) {
                        case 0:
                            mErrorCode = EnhancedAccountErrorCodes.PUSH_DISABLED;
                            break;
                        case 1:
                            mErrorCode = 0;
                            break;
                        case 2:
                            mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                        }                        
                        mSuccessCount = getSuccessCount(rInfo);                        
                    }
                }
                mStHandler.transTo(mResultState);

                break;
            }
            case TOKEN_2FA_REQ_V3: {
                ELog.i("Got TOKEN_2FA_REQ_V3 " , TAG);
                mErrorCode = -1;
                Req2FAuthRespV3 req2FAuthResp = (Req2FAuthRespV3) message.obj;
                if (req2FAuthResp != null) {
                    ELog.d("Auth code: " + SDKLog.debugStr(String.valueOf(req2FAuthResp.auth_code)), TAG);
                    ReceiverInfo.ReceiverInfoResp[] rInfo = req2FAuthResp.receiver_info;
                    if (rInfo != null && rInfo.length > 0) {
                        ELog.d("status Info: " + rInfo[0].st, TAG);
                        int status = rInfo[0].st;
                        switch (status) {
                        case 0:
                            mErrorCode = EnhancedAccountErrorCodes.PUSH_DISABLED;
                            break;
                        case 1:
                            mErrorCode = 0;
                            break;
                        case 2:
                            mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                        }                        
                        mSuccessCount = getSuccessCount(rInfo);                        
                    }
                }
                mStHandler.transTo(mResultState);
                break;
            }
            
            case TOKEN_ERROR:
                ELog.e("2FA REQ failed ", TAG);
                SsfResult errorResp = (SsfResult) message.obj;
                mErrorCode = errorResp.resultCode;
                mStHandler.transTo(mResultState);

                break;

            default:

                mStHandler.deferMessage(message);
                break;
            }
        }
    }

    public class GetUserState extends HandlerState {

        @Override
        protected void enter(Message message) {
            EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
            mgr.getUser(mImsi, TOKEN_GET_USER, mStHandler);
        }

        @Override
        protected void processMessage(Message message) {
            switch(message.what) {
            case TOKEN_GET_USER:
                GetUserResponse resp = (GetUserResponse) message.obj;
                AccountDBMgr.setMsisdn(mImsi, resp.getMsisdn()+":"+resp.getDevice_idx());

                mErrorCode = 0;
                mStHandler.transTo(mResultState);

                break;
            case TOKEN_ERROR:
                SsfResult errorResp = (SsfResult) message.obj;
                mErrorCode = errorResp.resultCode;

                if(mErrorCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED) {
                    AccountDBMgr.removeAccount(mImsi);
                    CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();

                    ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT, result = 0", TAG);
                }
                ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT, result = 1", TAG);

                mStHandler.transTo(mResultState);

                break;

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }

    }


    public class JoinState extends HandlerState {
        @Override
        protected void enter(Message message) {
            if (CommonPref.getGcmRegId() == null &&  CommonPref.getSppRegId() == null){
                mErrorCode = EnhancedAccountErrorCodes.INVALID_PUSH_TOKEN;
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else {
                ArrayList<PushInfo> pushInfoArrayList = new ArrayList<PushInfo>();
                if (CommonPref.getSppRegId() != null) {
                    PushInfo pushInfo = new PushInfo(CommonPref.getSppRegId(), "SPP");
                    pushInfoArrayList.add(pushInfo);
                }
                if (CommonPref.getGcmRegId() != null) {
                    PushInfo pushInfo = new PushInfo(CommonPref.getGcmRegId(), "GCM");
                    pushInfoArrayList.add(pushInfo);
                }

                CommonPref.setDeviceId(CommonPref.getDeviceId());

                PushInfo[] pushInfoArray = pushInfoArrayList.toArray(new PushInfo[0]);
                EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
                if(mpush_muid == 0){
                    mgr.join(CommonPref.getDeviceId(), mImsi, Locale.getDefault().toString(), pushInfoArray,
                            CommonUtils.convertToIntArray(mServiceIdList), TOKEN_JOIN, mStHandler);
                }else {
                    mgr.join(CommonPref.getDeviceId(), mImsi, Locale.getDefault().toString(), mpush_muid,
                            pushInfoArray, CommonUtils.convertToIntArray(mServiceIdList), TOKEN_JOIN, mStHandler);
                }
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
            case TOKEN_JOIN: {
                JoinResponse resp = (JoinResponse) message.obj;
                AccountDBMgr.addAccount(mImsi, resp, mServiceIdList);
                GldDBMgr.setGldData(resp.getServerUrls());
                CommonPref.putInt("gcm_registered_app_version", PackageUtils.getAppVersionCode());

                SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
                ssfClient.setServer(ServerInterface.getDPServer());
                ssfClient.setSAServer(ServerInterface.getSAServer());
                ssfClient.setConfigureInfo(AccountDBMgr.getDuid(mImsi), AccountDBMgr.getAccessToken(mImsi), AccountDBMgr.getRefreshToken(mImsi));
                ssfClient.setServerURL(resp.getServerUrls());

                ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT, result = 0", TAG);
                mErrorCode = 0;
                mStHandler.transTo(mGetUserState);
            }
            break;
            case TOKEN_ERROR:
                SsfResult errorResp = (SsfResult) message.obj;
                mErrorCode = errorResp.resultCode;
             
                if(mErrorCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED) {
                    AccountDBMgr.removeAccount(mImsi);
                    CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                    ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT, result = 0", TAG);
                }
                ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT, result = 1", TAG);

                mStHandler.transTo(mResultState);

                break;

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }
    }

    public class SppRegState extends HandlerState {
        @Override
        protected void enter(Message message) {
            if ( CommonPref.getSppRegId()!=null ){
                mStHandler.transTo(mReq2FAuthState);
            } else {
                boolean isRegRequested = SppPushClient.register(mContext);
                if ( !isRegRequested){ 
                    mStHandler.transTo(mReq2FAuthState);
                }
            }          
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
            case TOKEN_SPP_REG:
                mStHandler.transTo(mReq2FAuthState);
                break;
            default:
                mStHandler.deferMessage(message);
                break;
            }
        }

    }

    public class GcmRegState extends HandlerState {
        @Override
        protected void enter(Message message) {
            ELog.i("[GcmRegState] enter. message.what: " + message.what, TAG);
            if (CommonPref.getGcmRegId() != null) {
                mStHandler.transTo(mSppRegState);
            } else if (!CommonFeature.SUPPORT_GCM) {
                int resultCode;

                resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                ELog.e("Device doesn't support GCM. Checking for required updates : result code: " + resultCode, TAG);
                if (resultCode == ConnectionResult.SUCCESS) {
                    ELog.i("GCM supported. update feature and register.", TAG);
                    CommonFeature.SUPPORT_GCM = true;
                    JoinTransaction.registerGcm(mContext, mStHandler);
                } else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == resultCode) {
                    Intent intent = new Intent(mContext, PlayServiceUpdateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra_cb_handler", new Messenger(mStHandler));
                    mContext.startActivity(intent);
                } else {
                    ELog.e("Error code was not related to Service upgrade... " + resultCode, TAG);
                    mStHandler.transTo(mSppRegState);
                }
            } else {
                JoinTransaction.registerGcm(mContext, mStHandler);
            }
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("[RegisterGcmState] processMessage." + " message.what : " + message.what, TAG);
            switch (message.what) {
            case TOKEN_GCM_REG:
                boolean result = message.getData().getBoolean(EXTRA_GCM_REGISTER_RESULT);
                ELog.i("[GcmRegState] processMessage. result: " + result, TAG);
                mStHandler.transTo(mSppRegState);
                break;
            case TOKEN_GCM_UPDATE:
                if (message.arg1 == ConnectionResult.SUCCESS) {
                    JoinTransaction.registerGcm(mContext, mStHandler);
                } else {
                    ELog.i("[GcmRegState] Device not supported GCM ", TAG);
                    mStHandler.transTo(mSppRegState);
                }
                break;
            default:
                mStHandler.deferMessage(message);
                break;
            }
        }
    }

    public class IsAuthState extends HandlerState {

        @Override
        protected void enter(Message message) {
            ELog.i("isAuth:Before" + mImsi, TAG);
            SsfClient client = CommonApplication.getSsfClient(mImsi);
            if (client != null) {
                if(TextUtils.isEmpty(client.getServer())) {
                    client.setServer(ServerInterface.getDPServer());
                    client.setSAServer(ServerInterface.getSAServer());
                }
            }
            EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
            if (!mgr.isAuth(mImsi, TOKEN_IS_AUTH, mStHandler)) {
                ELog.e("isAuth: server URL is missing in isAuthenticated() ", TAG);
                mErrorCode = EnhancedAccountErrorCodes.INVALID_SERVER_URL;
                mStHandler.transTo(mResultState);
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
            case TOKEN_IS_AUTH: {
                ELog.i("isAuth:processMessage" + message.obj + message.arg1, TAG);
                AuthResponse resp = (AuthResponse) message.obj;

                if (resp.getAuthStatus() == 1) {
                    AccountDBMgr.setMsisdn(mImsi, resp.getMsisdn());
                    AccountDBMgr.setTNCsettingTime(mImsi, System.currentTimeMillis());
                }
                mStHandler.transTo(mGcmRegState);

            }
            break;
            case TOKEN_ERROR: {
                SsfResult errorResp = (SsfResult) message.obj;
                if(errorResp != null) {
                    mErrorCode = errorResp.resultCode;
                }
                mStHandler.transTo(mResultState);

                break;
            }

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }

    }

    public class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            if (message.what == 10) {
                if (!SimUtil.isImsiAvailable()) {
                    ELog.w("Sim is not ready", TAG);
                    mErrorCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mResultState);
                } else {
                    if (mImsi == null)
                        mImsi = SimUtil.getIMSI();

                    if ("JOIN".equals(mAuthType)) {
                        mStHandler.deferMessage(message);
                        mStHandler.transTo(mJoinState);
                    } else if (TextUtils.isEmpty(CommonPref.getDeviceId())) {
                        ELog.w("device id is not ready", TAG);
                        mErrorCode = EnhancedAccountErrorCodes.INVALID_DEVICE_ID;
                        mStHandler.deferMessage(message);
                        mStHandler.transTo(mResultState);
                    } else if ("2FA".equals(mAuthType) || "SMS_2FA".equals(mAuthType)) {
                        mStHandler.deferMessage(message);
                        mStHandler.transTo(m2FAuthConfirm);
                    } else if ("refuse".equals(m2FATyperefuse)){
                        mStHandler.deferMessage(message);
                        mStHandler.transTo(m2FAuthRefuse);
                    } else if("cancel".equals(mAuthType)){
                        mStHandler.deferMessage(message);
                        mStHandler.transTo(mCancel2FAuthReq);
                    } else {
                        mStHandler.deferMessage(message);
                        mStHandler.transTo(mIsAuthState);
                    }
                }
            } else {
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            }
        }
    }


    public void process2FA(final Context context, Intent intent, final EnhancedAccountListener listener) {
        mContext = context;
        mListener = listener;
        mContext.registerReceiver(mSppRegReceiver, SppPushClient.createIntentFilter());

        mStHandler = new StateHandler(context.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);

        initValues();

        if (intent != null) {
            Message msg = obtainEventMessage(intent);
            mStHandler.sendMessage(msg);
        } else {
            mContext.unregisterReceiver(mSppRegReceiver);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(new EnhancedAccountErrorResponse(-1, null));
                }

            });
        }
    }


    private Message obtainEventMessage(Intent intent) {
        String action = intent.getAction();
        ELog.i("action = " + action, TAG);

        mImsi = intent.getStringExtra("imsi");
        ELog.i("mI : " + SDKLog.debugStr(mImsi), TAG);
        mAuthType = intent.getStringExtra("auth_type");
        mAuthReqType = intent.getStringExtra("auth_req_type");
        mAuthCode = intent.getStringExtra("auth_code");
        mCC = intent.getStringExtra("cc");
        mPhoneNumber = intent.getStringExtra("national_phone_number");
        m2FATyperefuse = intent.getStringExtra("type");
        mpush_muid = intent.getIntExtra("push_muid", 0);
        mSeriviceId = intent.getIntExtra("sid",-1);
        mGenDuid = intent.getBooleanExtra("gen_duid_yn", false);
        
        ELog.i("mAuthType = " + mAuthType + " mAuthReqType = " + mAuthReqType + " mSeriviceId = " + mSeriviceId + " mCC = " + mCC + " mPhoneNumber = " + mPhoneNumber + " mAuthCode = " + SDKLog.debugStr(mAuthCode) + "  m2FATyperefuse " + m2FATyperefuse + " push_muid = "+mpush_muid+" gen_duid= "+ mGenDuid, TAG);

        mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");

        Message msg = mStHandler.obtainMessage();
        msg.what = action2token(intent.getAction());
        msg.setData(intent.getExtras());

        return msg;
    }

    public void cofirm2FA(Context context, Intent intent, EnhancedAccount2FAAuthConfirmListener listener) {
        m2FaConfirmListener = listener;
        process2FA(context, intent, null);
    }

    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
           
            try {
                if (mSppRegReceiver != null)
                    mContext.unregisterReceiver(mSppRegReceiver);
            } catch (IllegalArgumentException iae) {
                ELog.e("IllegalArgumentException : " + iae.getMessage(), TAG);
            }
            if (mErrorCode == 0) {
                if (mListener != null) {
                    mListener.onSuccess(new EnhancedAccountResponseInfo(mTokenReceived, mSuccessCount));
                } else if (m2FaConfirmListener != null && (!mGenDuid || "SMS_2FA".equals(mAuthType))) {
                    m2FaConfirmListener.onSuccess(new EnhancedAccount2FAConfirmInfo(-1L, -1));
                }

                if (AccountDBMgr.getAccessToken(mImsi) == null) {
                    // only 2fa processing case
                } else {
                    // JOIN Success & 2FA_REQ Success
                    if ("JOIN".equals(mAuthType) || "SMS_2FA".equals(mAuthType) || "2FA".equals(mAuthType)) {
                        Intent i = new Intent(mContext, HeartBeatTransaction.class);
                        mContext.startService(i);
                        CommonApplication.getEnhancedFeaturesInstance().notifyRegister();
                    }
                }
            } else {
                if (mListener != null){
                    mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
                } else if(m2FaConfirmListener != null){
                    m2FaConfirmListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
                }
            }
        }
    }


    private void notifyAuthResult() {
        ELog.e("notifyAuthResult" + "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT", "TwoFATransaction");
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT");
        intent.putExtra("extra_auth_result", FAIL);
        mContext.sendBroadcast(intent);
    }


    private int getSuccessCount(ReceiverInfo.ReceiverInfoResp[] rInfo) {
        int successCount = 0;
        if(rInfo == null){
            return successCount;
        }
        for(ReceiverInfo.ReceiverInfoResp receiverInfo : rInfo){
            if(receiverInfo.st != 0){
                successCount++;
            }
        }
        return successCount;
    }
}
