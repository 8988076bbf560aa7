/*
 * Checks with the server whether this device is registered and reports which services it has
 * signed up for, and also builds display info for a service ID. isAuth resets the shared fields
 * and sends one start message to a StateHandler on the main looper. From IdleState the handler
 * picks a path: ResultState if there is no device ID, IsAuthState for phones, or
 * IsAuthForNoPhoneTypeState otherwise. IsAuthState tries each SIM IMSI in turn until one
 * authenticates. The two auth states record mErrorCode and mSuccessResponse, and ResultState turns
 * those into a single onSuccess or onError call.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;

public class IsAuthTransaction implements TokenValue {
    /**
     * Only services with an ID below 5 count when they belong to the app with this ID; services
     * with higher IDs count for any app.
     */
    private static final String COREAPPS_AGENT_APP_ID = "YOUR_APP_ID";
    private final String TAG = IsAuthTransaction.class.getSimpleName();
    private EnhancedAccountAuthInfoListener mListener;
    private Context mContext;
    private EnhancedAccountRegisteredServiceInfo mSuccessResponse;
    /**
     * 0 means success; any other value is the error code that ResultState reports. isAuth resets
     * it to -1.
     */
    private int mErrorCode = -1;
    private StateHandler mStHandler;


    /**
     * The four states below are created once per instance and reused by each StateHandler that
     * isAuth creates.
     */
    private HandlerState mIdleState = new IdleState();

    private IsAuthState mIsAuthState = new IsAuthState();

    private IsAuthForNoPhoneTypeState mIsAuthNoPhoneTypeState = new IsAuthForNoPhoneTypeState();

    private HandlerState mResultState = new ResultState();
    private String mimsi;
    /**
     * Device IDs sent with the auth request: the GSM-type ID on phones, the no-phone-type ID
     * otherwise.
     */
    private String mDeviceId1 = DeviceUtils.getDeviceId(DeviceUtils.PHONE_TYPE_GSM);
    private String mDeviceId3 = DeviceUtils.getDeviceId(DeviceUtils.PHONE_TYPE_NO_PHONE);
    /**
     * Index into mImsiList of the IMSI being tried; IsAuthState advances it after each failed
     * attempt.
     */
    private int imsi_index = 0;
    private ArrayList<String> mImsiList;

    /**
     * Sets mContext as a side effect, which getFromLocalInfo needs for its resources.
     */
    public EnhancedAccountServiceInfo getServiceInfo(Context context, int sid) {
        EnhancedAccountServiceInfo info = null;
        mContext = context;

        // IDs below 5 are built from this SDK's own resources. Higher IDs are read from the
        // installed service app's metadata, and the result is null if no such app is found.
        if (sid < 5) {
            info = getFromLocalInfo(sid);
        } else {
            ApplicationInfo aInfo = PackageUtils.getSDKServiceAppInfo(sid);
            if (aInfo != null) {
                info = new EnhancedAccountServiceInfo(sid, PackageUtils.readString(aInfo, "coreapps_service_name"), PackageUtils.readDrawable(aInfo, "coreapps_service_icon"));
            } else {
                ELog.d("I am not able to find this service in your device.", TAG);
            }
        }
        return info;
    }

    /**
     * Handle success response and set data to success response object.
     */
    void handleSuccessResponse(AuthResponse resp, String deviceid, String mImsi) {
        String type = resp.getDeviceTypeValue();
        // For device type 01, 02 or 03, the first two characters of the device ID are replaced by
        // the type. For example, type "02" with ID "01AB12" gives "02AB12".
        if ("01".equals(type) || "02".equals(type) || "03".equals(type)) {
            ELog.e("deviceid :" + type + "." + deviceid, TAG);
            deviceid = type + deviceid.substring(2);
        }
        CommonPref.setDeviceId(deviceid);
        // The SsfClient for this IMSI gets the new device ID, and also the default DP and SA
        // servers if it has no server set yet.
        SsfClient client = CommonApplication.getSsfClient(mImsi);
        if (client != null) {
            if (TextUtils.isEmpty(client.getServer())) {
                client.setServer(ServerInterface.getDPServer());
                client.setSAServer(ServerInterface.getSAServer());
            }
            client.setDeviceId(deviceid);
        }
        String msisdn = null;
        AuthResponse.TwoFAAuth[] temp = resp.getTwofaAuth();
        // The MSISDN comes from the first 2FA entry whose status is 1; later matches are ignored.
        if (temp != null && temp.length != 0) {
            for (AuthResponse.TwoFAAuth tfa_stauts : temp) {
                if (tfa_stauts.getStatus() == 1) {
                    msisdn = tfa_stauts.getMsisdn();
                    break;
                }
            }
        }
        ELog.d("msisdn: " + msisdn, TAG);
        ArrayList<Integer> sid = null;
        AuthResponse.AppStatus[] apps = resp.getAppStatus();
        // sid stays null only when the response has no app statuses. If apps are present, an empty
        // list is possible, and that still counts as a non-null result below.
        if (apps != null && apps.length > 0) {
            sid = new ArrayList<Integer>();
            for (AuthResponse.AppStatus app : apps) {
                AuthResponse.Services[] services = app.getServices();
                if (services == null || services.length <= 0)
                    continue;
                for (AuthResponse.Services s : services) {

                    // Only service status 1 or 2 is kept. For example, sid 2 from another app is
                    // dropped, while sid 7 from any app is kept.
                    if (s.getStatus() == 1 || s.getStatus() == 2) {
                        if (s.getSid() < 5) {
                            if (COREAPPS_AGENT_APP_ID.equals(app.getAppid())) {
                                sid.add(s.getSid());
                            }
                        } else {
                            sid.add(s.getSid());
                        }
                    }
                }
            }
        }
        String tmpAuthType;
        // A present MO auth gives "MO". Otherwise the type is "2FA" if an MSISDN was found and
        // "MT" if not.
        if (resp.getAuthInfo().getMoAuth() == null) {
            tmpAuthType = "MT";
            if (msisdn != null)
                tmpAuthType = "2FA";
        } else {
            tmpAuthType = "MO";
        }
        mErrorCode = 0;
        // A success with neither an MSISDN nor a service list is reported as onSuccess(null).
        if (msisdn == null && sid == null) {
            mSuccessResponse = null;
        } else {
            mSuccessResponse = new EnhancedAccountRegisteredServiceInfo(msisdn, sid, tmpAuthType);
        }
    }

    /**
     * Starts the check; the result arrives later through the listener unless the listener is null,
     * the IMSI list can't be read, or there is no SIM, in which cases the method returns without
     * starting the state machine.
     */
    public void isAuth(Context context, EnhancedAccountAuthInfoListener listener) {
        mListener = listener;
        mContext = context;
        mimsi = null;

        // A new handler is created on every call, and its states run on the main looper.
        // imsi_index is reset below.
        mStHandler = new StateHandler(context.getMainLooper(), TAG);
        // The shared fields are reset before any message is sent, so a handler from an earlier
        // call does not carry over its state.
        mStHandler.setInitialState(mIdleState);
        mErrorCode = -1;
        imsi_index = 0;
        mSuccessResponse = null;

        if (mListener == null) {
            ELog.e("Listener was null", TAG);
        } else {
            try {
                mImsiList = SimUtil.getImsiList(mContext);
            } catch (SecurityException se) {
                ELog.d("Security exception: " + se.getMessage(), TAG);
                mListener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                return;
            }
            if (mImsiList == null || mImsiList.size() == 0) {
                ELog.d("Don't have any sim...", TAG);
                mListener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.SIM_STATE_ABSENT, null));
            } else {
                // One empty message starts the machine; IdleState handles it and chooses the next
                // state.
                Message msg = mStHandler.obtainMessage();
                mStHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Only IDs 0, 1 and 2 have a localized name and icon; any other ID gets its number as the name
     * and no icon, e.g. 4 becomes "4".
     */
    private EnhancedAccountServiceInfo getFromLocalInfo(int sid) {
        EnhancedAccountServiceInfo info;
        switch (sid) {
            case 0: {
                info = new EnhancedAccountServiceInfo(0, mContext.getResources().getString(R.string.profile_sharing), mContext.getResources().getDrawable(R.drawable.enhanced_features_01_profile_sharing));
                break;
            }
            case 1: {
                info = new EnhancedAccountServiceInfo(1, mContext.getResources().getString(R.string.enhanced_messaging), mContext.getResources().getDrawable(R.drawable.popup_features_03_messaging_sharing));
                break;
            }
            case 2: {
                info = new EnhancedAccountServiceInfo(2, mContext.getResources().getString(R.string.simple_sharing), mContext.getResources().getDrawable(R.drawable.enhanced_features_02_simple_sharing));
                break;
            }
            default: {
                info = new EnhancedAccountServiceInfo(sid, "" + sid, null);
                break;
            }
        }

        return info;
    }

    public class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            // The start message is deferred before the next state is chosen; the later states
            // never handle it themselves, deferring unknown codes again, and ResultState is the
            // only state that acts on whatever message it receives.
            mStHandler.deferMessage(message);

            String device_id = CommonPref.getDeviceId();
            // Without a stored device ID no request is made, and INVALID_DEVICE_ID is reported.
            if (TextUtils.isEmpty(device_id)) {
                ELog.w("device id is not ready", TAG);
                mErrorCode = EnhancedAccountErrorCodes.INVALID_DEVICE_ID;
                mStHandler.transTo(mResultState);
            } else if (DeviceUtils.isPhoneType()) {
                mStHandler.transTo(mIsAuthState);
            } else { //If device doesn't support telephony
                mStHandler.transTo(mIsAuthNoPhoneTypeState);
            }
        }
    }

    private class IsAuthState extends HandlerState {

        @Override
        public void enter(Message message) {
            // Runs on each entry into this state and takes the IMSI at imsi_index, so re-entering
            // it tries the next SIM.
            mimsi = mImsiList.get(imsi_index);
            EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);

            if (TextUtils.isEmpty(mimsi)) {
                ELog.e("IsAuthState. enter. imsi is not available", TAG);
                mErrorCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
                mStHandler.transTo(mResultState);
            } else {
                // The reply comes back to mStHandler as TOKEN_IS_AUTH or TOKEN_ERROR and is
                // handled in processMessage below; a false return means the request could not be
                // sent, reported as INVALID_SERVER_URL.
                boolean isAuthResult = mgr.isAuth(mimsi, "recovery", mDeviceId1, TOKEN_IS_AUTH, mStHandler);
                if (!isAuthResult) {
                    ELog.e("isAuth : serverURL is missing in isAuthenticated()", TAG);
                    mErrorCode = EnhancedAccountErrorCodes.INVALID_SERVER_URL;
                    mStHandler.transTo(mResultState);
                }
            }
        }

        @Override
        public void processMessage(Message msg) {
            switch (msg.what) {
                case TOKEN_IS_AUTH: {
                    AuthResponse resp = (AuthResponse) msg.obj;
                    ELog.d("AuthResponse: " + resp, TAG);
                    // Auth status 1 is the only success; handleSuccessResponse fills
                    // mSuccessResponse and sets mErrorCode to 0 before ResultState runs.
                    if (resp.getAuthStatus() == 1) {
                        handleSuccessResponse(resp, mDeviceId1, mimsi);
                        mStHandler.transTo(mResultState);
                    } else {
                        // With two SIMs, a failure on index 0 moves to index 1; if that fails too,
                        // the index reaches 2, which equals the list size, so
                        // DEVICE_NOT_AUTHENTICATE is set.
                        imsi_index++;
                        if (imsi_index < mImsiList.size())
                            mStHandler.transTo(mIsAuthState);
                        else {
                            mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                            mStHandler.transTo(mResultState);

                        }
                    }
                    break;
                }
                // A server error stops the loop at once; the remaining IMSIs are not tried.
                case TOKEN_ERROR: {
                    ELog.d("Got error response.", TAG);
                    SsfResult errorResp = (SsfResult) msg.obj;
                    if (errorResp != null) {
                        mErrorCode = errorResp.resultCode;
                    } else {
                        ELog.d("Got error response.(2nd) and SSF Result was null.", TAG);
                        mErrorCode = -1;
                    }
                    mStHandler.transTo(mResultState);
                    break;
                }
                default: {
                    // Other messages, including the deferred start message, are kept for the next
                    // state.
                    mStHandler.deferMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Used when the device has no telephony: a single attempt with a fixed IMSI string and the
     * no-phone-type device ID, with no retry.
     */
    private class IsAuthForNoPhoneTypeState extends HandlerState {

        @Override
        public void enter(Message message) {
            mimsi = "0000000000000000";
            EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);

            boolean isAuthResult = mgr.isAuth(mimsi, "recovery", mDeviceId3, TOKEN_IS_AUTH, mStHandler);
            if (!isAuthResult) {
                ELog.e("isAuth : serverURL is missing in isAuthenticated()", TAG);
                mErrorCode = EnhancedAccountErrorCodes.INVALID_SERVER_URL;
                mStHandler.transTo(mResultState);
            }
        }

        @Override
        public void processMessage(Message msg) {
            switch (msg.what) {
                case TOKEN_IS_AUTH: {
                    AuthResponse resp = (AuthResponse) msg.obj;
                    ELog.d("AuthResponse: (NoPhoneType) " + resp, TAG);
                    // On failure the code becomes DEVICE_NOT_AUTHENTICATE; on success
                    // handleSuccessResponse sets it to 0.
                    if (resp.getAuthStatus() == 1) {
                        handleSuccessResponse(resp, mDeviceId3, mimsi);
                    } else {
                        mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                    }
                    mStHandler.transTo(mResultState);
                    break;
                }
                // mErrorCode is left as it is here, so the value set in isAuth decides what
                // ResultState reports.
                case TOKEN_ERROR: {
                    ELog.d("Got error response. : (NoPhoneType)", TAG);
                    mStHandler.transTo(mResultState);
                    break;
                }
                default: {
                    mStHandler.deferMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Final state: turns mErrorCode and mSuccessResponse into exactly one listener call for the
     * message it handles.
     */
    public class ResultState extends HandlerState {

        @Override
        protected void processMessage(Message message) {

            // A success can deliver a null mSuccessResponse when the server returned neither an
            // MSISDN nor services.
            if (mErrorCode == 0) {
                if (mListener != null)
                    mListener.onSuccess(mSuccessResponse);
                else
                    ELog.d("Listener was null", TAG);
            } else {
                if (mListener != null)
                    mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
                else
                    ELog.d("Listener was null", TAG);
            }
        }
    }
}
