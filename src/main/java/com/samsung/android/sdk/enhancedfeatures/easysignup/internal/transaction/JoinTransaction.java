/*
 * Runs an account join as a message-driven state machine on the caller's main looper. An intent
 * becomes a message whose code picks the path. Each state either defers that message and moves on,
 * or starts an asynchronous request whose reply comes back to the same handler. The usual path is
 * idle checks, an authentication status query, optional full authentication, GCM registration, SPP
 * push registration, the join request, an optional user lookup and a result state. Run data such
 * as the IMSI, auth type, MO number and error code sit in instance fields shared by all states.
 * join must be called first, because it creates the handler and registers the SPP receiver.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.GldDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network.SppPushClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.PlayServiceUpdateActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.SLog;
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
import com.samsung.android.sdk.ssf.account.io.GetUserResponse;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Join transaction.
 */
public class JoinTransaction implements TokenValue {
    private static final String TAG = "JoinTransaction";

    /**
     * Key of the boolean extra that registerGcm puts in its TOKEN_GCM_REG reply; GcmRegState reads
     * it back to log the outcome.
     */
    static final String EXTRA_GCM_REGISTER_RESULT = "gcm_register_result";

    /**
     * Rebuilt on every join call on the caller's main looper; all replies and the SPP receiver
     * post to it, so every state method runs on that thread.
     */
    private StateHandler mStHandler;

    private Context mContext;

    /**
     * One instance per state is created with the transaction, so every transTo target stays the
     * same object for the whole run.
     */
    private HandlerState mIdleState = new IdleState();
    private HandlerState mIsAuthState = new IsAuthState();
    private HandlerState mAuthState = new AuthState();
    private HandlerState mGcmRegState = new GcmRegState();
    private HandlerState mSppRegState = new SppRegState();
    private HandlerState mJoinState = new JoinState();
    private HandlerState mGetUserState = new GetUserState();
    private HandlerState mResultState = new ResultState();

    /**
     * Taken from the intent when present, otherwise filled from the SIM in IdleState; it keys
     * every account DB and SSF client lookup.
     */
    private String mImsi = null;
    /**
     * Starts as the intent's "auth_type"; IsAuthState overwrites it with "MT" or "MO" before
     * AuthState passes it on.
     */
    private String mAuthType = null;
    /**
     * MO destination number, built by makeDestNumber and passed with the prefix to
     * AuthTransaction.
     */
    private String mMoNumber = null;
    private String mMoPrefix = null;

    private EnhancedAccountListener mListener;

    /**
     * True only when the entry point extra equals "EULA"; it adds service id 0 to the stored
     * account and triggers sendEULAResult.
     */
    private boolean mFromEULA = false;
    /**
     * Set true on EULA entry, lowered by IsAuthState when no MO number can be built, or
     * overwritten from the AuthTransaction result bundle; reported to the EULA Messenger.
     */
    private boolean mIsMOSupport = false;

    /**
     * Messenger passed by the EULA caller as "auto_mo_handler"; sendEULAResult sends nothing when
     * it is null.
     */
    private Messenger mAutoMOResponse;
    private boolean mIsAgreeMarketing = false;
    private String mEntryPoint = null;
    /**
     * Service ids sent with the join and stored with the account; obtainEventMessage makes it
     * non-null before any state runs.
     */
    private ArrayList<Integer> mServiceIdList = new ArrayList<>();
    /**
     * Name of the failing state, used only in the failure log line.
     */
    private String mErrorState;
    /**
     * Stays -1 until a failing state sets it or GetUserState sets 0 on success; onError receives
     * it as is.
     */
    private int mErrorCode = -1;

    /**
     * Clears per-run fields at the start of join and after each reported result; the entry point,
     * MO prefix, MO-support flag and error state are left as they are.
     */
    private void initValues() {
        mImsi = null;
        mAuthType = null;
        mMoNumber = null;
        mIsAgreeMarketing = false;
        mServiceIdList = new ArrayList<>();
        mErrorCode = -1;
    }

    /**
     * Request code for an action: the join action gives 10, the SPP-done action gives
     * TOKEN_SPP_REG, and any other or null action gives -1, which IdleState sends straight to
     * ResultState as a failure.
     */
    public int action2token(String action) {
        int token = -1;

        if ("com.samsung.android.coreapps.easysignup.ACTION_JOIN".equals(action)) {
            token = 10;
        } else if ("com.samsung.android.coreapps.easysignup.ACTION_SPP_REG_DONE".equals(action)) {
            token = TOKEN_SPP_REG;
        }

        return token;
    }

    /**
     * Entry point for one join run: builds a fresh handler starting in IdleState, clears run
     * fields and feeds the intent in as the first message. With a null intent, the listener gets
     * error code -1 and no state runs.
     */
    public void join(Context context, Intent intent, final EnhancedAccountListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        // Registered before the first message so an SPP registration result cannot be missed;
        // ResultState unregisters it, or the null-intent branch below does.
        mContext.registerReceiver(mSppRegReceiver, SppPushClient.createIntentFilter());

        mStHandler = new StateHandler(context.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);

        // Runs after the handler exists but before obtainEventMessage, so values read from the
        // intent overwrite the cleared ones, not the reverse.
        initValues();

        if (intent != null) {
            Message msg = obtainEventMessage(intent);
            mStHandler.sendMessage(msg);
        } else {
            // No state machine will run, so nothing would reach ResultState to drop the receiver
            // registered above.
            mContext.unregisterReceiver(mSppRegReceiver);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new EnhancedAccountErrorResponse(-1, null));
                    }
                }
            });
        }
    }

    /**
     * Copies the request extras into fields before any state runs: marketing flag, entry point,
     * optional IMSI, auth type and service ids. The message carries all extras as data and its
     * code from action2token.
     */
    private Message obtainEventMessage(Intent intent) {
        String action = intent.getAction();
        ELog.i("action = " + action, TAG);

        mIsAgreeMarketing = intent.getBooleanExtra("agreeMarketing", false);
        ELog.i("mIsAgreeMarketing : " + mIsAgreeMarketing, TAG);

        mEntryPoint = intent.getStringExtra("AuthRequestFrom");
        ELog.i("mEntryPoint : " + mEntryPoint, TAG);

        mImsi = intent.getStringExtra("imsi");
        ELog.i("mI : " + SDKLog.debugStr(mImsi), TAG);

        // Reset on every request; only the "EULA" entry point turns it on, picks up the reply
        // Messenger and starts with MO support assumed.
        mFromEULA = false;
        if (!TextUtils.isEmpty(mEntryPoint)) {
            if ("EULA".equals(mEntryPoint)) {
                 mFromEULA = true;
                 mAutoMOResponse = (Messenger)intent.getParcelableExtra("auto_mo_handler");
                 mIsMOSupport = true;
            }
        }

        ELog.i("mFromEULA = " + mFromEULA, TAG);

        mAuthType = intent.getStringExtra("auth_type");
        ELog.i("mAuthType = " + mAuthType, TAG);

        // A missing list becomes empty, so JoinState can convert it and the EULA path can add id 0
        // without a null check.
        mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
        if (mServiceIdList == null) {
            mServiceIdList = new ArrayList<>();
        }

        Message msg = mStHandler.obtainMessage();
        msg.what = action2token(intent.getAction());
        msg.setData(intent.getExtras());

        return msg;
    }

    /**
     * Runs checks before any network work. With no IMSI available it fails with SIM_STATE_ABSENT.
     * Auth type "JOIN" goes straight to JoinState, skipping the device id check, authentication
     * and push registration, so it depends on push ids already stored. Otherwise an empty device
     * id fails with INVALID_DEVICE_ID, and anything else goes on to IsAuthState. Every branch
     * defers the message before moving, so a later state still has it.
     */
    public class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (!SimUtil.isImsiAvailable()) {
                        ELog.w("Sim is not ready", TAG);
                        mErrorCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
                        mErrorState = "Join." + this.getClass().getSimpleName();
                        mStHandler.deferMessage(msg);
                        mStHandler.transTo(mResultState);
                    } else {
                        // An IMSI given in the intent wins; the SIM is read only when none was
                        // given.
                        if (mImsi == null) {
                            mImsi = SimUtil.getIMSI();
                        }

                        if ("JOIN".equals(mAuthType)) {
                            mStHandler.deferMessage(msg);
                            mStHandler.transTo(mJoinState);
                        } else if (TextUtils.isEmpty(CommonPref.getDeviceId())) {
                            ELog.w("device id is not ready", TAG);
                            mErrorCode = EnhancedAccountErrorCodes.INVALID_DEVICE_ID;
                            mErrorState = "Join." + this.getClass().getSimpleName();
                            mStHandler.deferMessage(msg);
                            mStHandler.transTo(mResultState);
                        } else {
                            mStHandler.deferMessage(msg);
                            mStHandler.transTo(mIsAuthState);
                        }
                    }
                    break;

                // Codes other than 10, such as -1 from an unknown action or an SPP-done request,
                // go straight to ResultState, which handles them without the join steps.
                default:
                    mStHandler.deferMessage(msg);
                    mStHandler.transTo(mResultState);
                    break;
            }
        }
    }

    /**
     * Prepares the SSF client for this IMSI: server addresses are filled only when none are set,
     * and the device id is always refreshed. Then it asks the server whether the device is already
     * authenticated; the answer comes back as TOKEN_IS_AUTH or TOKEN_ERROR. A false return means
     * no request was sent, so the run fails at once with INVALID_SERVER_URL.
     */
    public class IsAuthState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            ELog.i("isAuth:Before" + SDKLog.debugStr(mImsi), TAG);

            SsfClient client = CommonApplication.getSsfClient(mImsi);
            if (client != null) {
                if (TextUtils.isEmpty(client.getServer())) {
                    client.setServer(ServerInterface.getDPServer());
                    client.setSAServer(ServerInterface.getSAServer());
                }
                client.setDeviceId(CommonPref.getDeviceId());
            }

            EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
            if (!mgr.isAuth(mImsi, TOKEN_IS_AUTH, mStHandler)) {
                ELog.e("isAuth: server URL is missing in isAuthenticated() ", TAG);

                mErrorCode = EnhancedAccountErrorCodes.INVALID_SERVER_URL;
                mErrorState = this.getClass().getSimpleName();
                mStHandler.transTo(mResultState);
            }
        }

        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                // Status 1 means already authenticated: the MSISDN and a timestamp are stored and
                // AuthState is skipped. Otherwise, if core apps handle join auth, it broadcasts
                // and fails with DEVICE_NOT_AUTHENTICATE. If not, it picks MT when the server
                // sends no MO auth info, else MO toward the number from makeDestNumber. A null
                // number falls back to MT, except on EULA entry, which fails with
                // DEVICE_MO_NOT_SUPPORTED.
                case TOKEN_IS_AUTH:
                    ELog.i("isAuth:processMessage" + msg.obj + msg.arg1, TAG);

                    AuthResponse authResp = (AuthResponse)msg.obj;
                    if (authResp.getAuthStatus() == 1) {
                        AccountDBMgr.setMsisdn(mImsi, authResp.getMsisdn());
                        AccountDBMgr.setTNCsettingTime(mImsi, System.currentTimeMillis());

                        mStHandler.transTo(mGcmRegState);
                    } else if (CommonFeature.supportCoreAppsJoinAuth(mContext)) {
                        BroadcasterToCoreapps.sendBroadcastDeviceNotAuthenticated(mContext);
                        mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
                        mErrorState = "Join." + this.getClass().getSimpleName();
                        mStHandler.transTo(mResultState);
                    } else {
                        if(authResp.getAuthInfo().getMoAuth() == null) {
                            mAuthType = "MT";
                        } else {
                            mAuthType = "MO";

                            mMoNumber = makeDestNumber(authResp.getAuthInfo().getMoAuth().getCountryCode(), authResp.getAuthInfo().getMoAuth().getNationalPhoneNumber(), authResp.getAuthInfo().getMoAuth().getInternationalPhoneNumber());
                            if (mMoNumber == null) {
                                if (mFromEULA) {
                                    ELog.d("MO Auth not supported. Because MoNumber was null", TAG);
                                    mIsMOSupport = false;
                                    mErrorCode = EnhancedAccountErrorCodes.DEVICE_MO_NOT_SUPPORTED;
                                    mErrorState = "Join." + this.getClass().getSimpleName();
                                    mStHandler.transTo(mResultState);
                                    // Leaves the switch so the policy store and AuthState below
                                    // are skipped on this failure.
                                    break;
                                }
                                mAuthType = "MT";
                            }
                            // The prefix is kept even when a null number has turned the type back
                            // to MT.
                            mMoPrefix = authResp.getAuthInfo().getMoAuth().getPrefix();
                        }

                        PolicyDBMgr.setPolicies(authResp.getSupportedServices());

                        mStHandler.transTo(mAuthState);
                    }
                    break;

                // A null result object leaves the error code at its earlier value, -1 at the start
                // of a run.
                case TOKEN_ERROR:
                    SsfResult failedResp = (SsfResult)msg.obj;
                    if (failedResp != null) {
                        mErrorCode = failedResp.resultCode;
                    }
                    mErrorState = "Join." + this.getClass().getSimpleName();
                    mStHandler.transTo(mResultState);
                    break;

                // Messages this state does not expect, such as an early SPP-done, are deferred for
                // a later state.
                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }

    /**
     * Hands authentication to AuthTransaction with the chosen type, MO number and prefix, plus a
     * Messenger around this handler and TOKEN_AUTH, so the outcome returns here as a TOKEN_AUTH
     * message with a result bundle.
     */
    public class AuthState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            Intent it = new Intent();
            it.putExtra("imsi", mImsi);
            it.putExtra("extra_cb_handler", new Messenger(mStHandler));
            it.putExtra("extra_token", TOKEN_AUTH);
            it.putExtra("extra_auth_type", mAuthType);
            it.putExtra("extra_mo_number", mMoNumber);
            it.putExtra("extra_mo_prefix", mMoPrefix);
            it.putExtra("AuthRequestFrom", mEntryPoint);

            AuthTransaction authTransaction = new AuthTransaction();
            authTransaction.authenticate(mContext, it);
        }

        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case TOKEN_AUTH:
                    Bundle bundle = msg.getData();
                    // On success the new MSISDN is stored and the run moves to GCM registration.
                    // On failure the code comes from "extra_error_code", with
                    // DEVICE_NOT_AUTHENTICATE as the default. On EULA entry, MO support is read
                    // from the bundle in both cases and defaults to true when absent.
                    int result = bundle.getInt("extra_auth_result");

                    if (result == AuthTransaction.RESULT_SUCCESS) {
                        String msisdn = bundle.getString("key_msisdn");
                        AccountDBMgr.setMsisdn(mImsi, msisdn);

                        if (mFromEULA) {
                            mIsMOSupport = bundle.getBoolean("extra_is_mo_support", true);
                            ELog.d("AuthTransaction PASS. But value  " + mIsMOSupport, TAG);
                        }

                        mStHandler.transTo(mGcmRegState);
                    } else {
                        mErrorCode = bundle.getInt("extra_error_code", EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE);
                        if (mFromEULA) {
                            mIsMOSupport = bundle.getBoolean("extra_is_mo_support", true);
                        }
                        mErrorState = this.getClass().getSimpleName();
                        mStHandler.transTo(mResultState);
                    }
                    break;

                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }

    /**
     * Gets a GCM id if none is stored. When the GCM feature flag is off, the Play Services check
     * decides: success sets the flag for the process and registers; an update need launches
     * PlayServiceUpdateActivity, whose answer returns as TOKEN_GCM_UPDATE; any other code skips
     * GCM. Skipping is allowed because JoinState needs only one of the GCM or SPP ids.
     */
    public class GcmRegState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            ELog.i("[GcmRegState] enter. message.what: " + msg.what, TAG);

            if (CommonPref.getGcmRegId() != null) {
                mStHandler.transTo(mSppRegState);
            } else {
                if (CommonFeature.SUPPORT_GCM) {
                    registerGcm(mContext, mStHandler);
                } else {
                    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                    ELog.e("Device doesn't support GCM. Checking for required updates Service error code: " + resultCode, TAG);
                    if (resultCode == ConnectionResult.SUCCESS) {
                        ELog.i("GCM supported. update feature and register.", TAG);
                        CommonFeature.SUPPORT_GCM = true;
                        registerGcm(mContext, mStHandler);
                    } else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == resultCode) {
                        Intent intent = new Intent(mContext, PlayServiceUpdateActivity.class);
                        // Started from a non-activity context, so the activity needs its own task
                        // flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        mContext.startActivity(intent);
                    } else {
                        ELog.e("Error code was not related to Service upgrade... " + resultCode, TAG);
                        mStHandler.transTo(mSppRegState);
                    }
                }
            }
        }

        @Override
        protected void processMessage(Message msg) {
            ELog.i("[RegisterGcmState] processMessage. message.what : " + msg.what, TAG);

            switch (msg.what) {
                case TOKEN_GCM_REG:
                    // The result is only logged; success and failure both continue to SPP
                    // registration.
                    boolean result = msg.getData().getBoolean(EXTRA_GCM_REGISTER_RESULT);
                    ELog.i("[GcmRegState] processMessage. result: " + result, TAG);
                    mStHandler.transTo(mSppRegState);
                    break;
                case TOKEN_GCM_UPDATE:
                    // After a successful update it registers again, and that reply arrives in this
                    // state as TOKEN_GCM_REG.
                    if (msg.arg1 == PlayServiceUpdateActivity.RESULT_SUCCESS) {
                        registerGcm(mContext, mStHandler);
                    } else {
                        ELog.i("[GcmRegState] Device not supported GCM ", TAG);
                        mStHandler.transTo(mSppRegState);
                    }
                    break;
                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }

    /**
     * A stored SPP id goes straight to JoinState. Otherwise it asks for registration and waits for
     * mSppRegReceiver to post TOKEN_SPP_REG. When the request was not made, it continues without
     * waiting.
     */
    public class SppRegState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            if (CommonPref.getSppRegId() != null) {
                mStHandler.transTo(mJoinState);
            } else {
                boolean isRegRequested = SppPushClient.register(mContext);
                if (!isRegRequested) {
                    mStHandler.transTo(mJoinState);
                }
            }
        }

        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case TOKEN_SPP_REG:
                    mStHandler.transTo(mJoinState);
                    break;

                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }

    /**
     * Needs at least one push token, otherwise it fails with INVALID_PUSH_TOKEN. It sends the
     * device id, IMSI, default locale text (for example "en_US"), push entries and service ids;
     * the reply comes back as TOKEN_JOIN or TOKEN_ERROR.
     */
    public class JoinState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            if (CommonPref.getGcmRegId() == null && CommonPref.getSppRegId() == null) {
                mErrorCode = EnhancedAccountErrorCodes.INVALID_PUSH_TOKEN;
                mErrorState = this.getClass().getSimpleName();
                mStHandler.transTo(mResultState);
            } else {
                // SPP comes first: with both ids stored the array is [SPP, GCM]; with only GCM it
                // is [GCM].
                ArrayList<PushInfo> pushInfoArrayList = new ArrayList<PushInfo>();
                if (CommonPref.getSppRegId() != null) {
                    PushInfo pushInfo = new PushInfo(CommonPref.getSppRegId(), "SPP");
                    pushInfoArrayList.add(pushInfo);
                }
                if (CommonPref.getGcmRegId() != null) {
                    PushInfo pushInfo = new PushInfo(CommonPref.getGcmRegId(), "GCM");
                    pushInfoArrayList.add(pushInfo);
                }

                String deviceId = CommonPref.getDeviceId();

                CommonPref.setDeviceId(deviceId);

                PushInfo pushInfoArray[] = pushInfoArrayList.toArray(new PushInfo[0]);

                EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
                mgr.join(deviceId, mImsi, Locale.getDefault().toString(),
                        pushInfoArray, CommonUtils.convertToIntArray(mServiceIdList), TOKEN_JOIN, mStHandler);
            }
        }

        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case TOKEN_JOIN:
                    JoinResponse join = (JoinResponse)msg.obj;

                    if (mFromEULA) {
                        // EULA joins add service id 0 before the account is stored with its
                        // service list.
                        mServiceIdList.add(0);
                    }

                    AccountDBMgr.addAccount(mImsi, join, mServiceIdList);
                    GldDBMgr.setGldData(join.getServerUrls());

                    // Reconfigures the shared client with the new duid, tokens and server URLs, so
                    // later requests for this IMSI use the new account.
                    SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
                    ssfClient.setServer(ServerInterface.getDPServer());
                    ssfClient.setSAServer(ServerInterface.getSAServer());
                    ssfClient.setConfigureInfo(AccountDBMgr.getDuid(mImsi), AccountDBMgr.getAccessToken(mImsi), AccountDBMgr.getRefreshToken(mImsi));
                    ssfClient.setServerURL(join.getServerUrls());

                    ssfClient.setDeviceId(CommonPref.getDeviceId());

                    // Records the app version code that was current at a successful join.
                    CommonPref.putInt("gcm_registered_app_version", PackageUtils.getAppVersionCode());

                    SLog.single("ENTR", mEntryPoint);

                    ELog.i("[JoinState] result = 0", TAG);

                    // Without a real IMSI the user info has to be fetched separately
                    if ("0000000000000000".equals(mImsi)) {
                        // The placeholder IMSI path fetches the user before the result is
                        // reported.
                        mStHandler.transTo(mGetUserState);
                    } else {
                        mStHandler.transTo(mResultState);
                    }

                    break;

                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) msg.obj;
                    mErrorCode = errorResp.resultCode;
                    mErrorState = this.getClass().getSimpleName();

                    // When the server says the device is not authenticated, the local account is
                    // removed and deregistration is announced before the failure is reported.
                    if (mErrorCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED) {
                        AccountDBMgr.removeAccount(mImsi);
                        CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                        ELog.i("[JoinState] notifyDeregister : result = 0", TAG);
                    }

                    ELog.i("[JoinState] result = 1", TAG);

                    mStHandler.transTo(mResultState);

                    break;

                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }

    /**
     * Fetches the user record for this IMSI and stores the MSISDN as "<msisdn>:<device index>",
     * for example "123" and 2 give "123:2", then reports success. Errors are handled as in
     * JoinState.
     */
    public class GetUserState extends HandlerState {
        @Override
        protected void enter(Message message) {
            EasySignUpUserManager mgr = new EasySignUpUserManager(mContext);
            mgr.getUser(mImsi, TOKEN_GET_USER, mStHandler);
        }

        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case TOKEN_GET_USER:
                    GetUserResponse getuser = (GetUserResponse) msg.obj;
                    AccountDBMgr.setMsisdn(mImsi,  getuser.getMsisdn() + ":" + getuser.getDevice_idx());
                    mErrorCode = 0;
                    mStHandler.transTo(mResultState);
                    break;

                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) msg.obj;
                    mErrorCode = errorResp.resultCode;
                    mErrorState = this.getClass().getSimpleName();

                    if (mErrorCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED) {
                        AccountDBMgr.removeAccount(mImsi);
                        CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                        ELog.i("[GetUserState] notifyDeregister : result = 0", TAG);
                    }

                    ELog.i("[GetUserState] result = 1", TAG);

                    mStHandler.transTo(mResultState);
                    break;

                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }

    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message msg) {
            try {
                // Unregistering again, or after the null-intent branch, throws
                // IllegalArgumentException, which is logged and ignored.
                mContext.unregisterReceiver(mSppRegReceiver);
            } catch (IllegalArgumentException iae) {
                ELog.e("IllegalArgumentException : " + iae.getMessage(), TAG);
            }

            // An SPP-done code reports nothing, and -1 reports failure. For code 10, whether an
            // access token is stored for the IMSI decides success, not mErrorCode; on success the
            // heartbeat and policy services are started first.
            switch (msg.what) {
                case TOKEN_SPP_REG:
                    break;

                case -1:
                    notifyJoinResult(false);
                    break;

                case 10:
                    if (AccountDBMgr.getAccessToken(mImsi) != null) {
                        Intent i = new Intent(mContext, HeartBeatTransaction.class);
                        mContext.startService(i);

                        Intent getPolicyIntent = new Intent(mContext, GetPolicyTransaction.class);
                        mContext.startService(getPolicyIntent);
                        notifyJoinResult(true);
                    } else {
                        notifyJoinResult(false);
                    }
                    break;
            }
        }
    }

    /**
     * On success it clears the "is_mo_sms_sent" flag, announces registration, passes 1 for EULA or
     * 0 otherwise to onSuccess and broadcasts service-on. On failure it calls onError with
     * mErrorCode, then undoes push registration: GCM in the background when an id is stored, and
     * SPP with its stored id cleared. The EULA reply and the field reset follow in both cases.
     */
    private void notifyJoinResult(boolean result) {
        ELog.i("notifyJoinResult : result = " + result, TAG);

        if (result) {
            EPref.remove("is_mo_sms_sent");
            ELog.i("[Registered][" + CommonPref.getDeviceId() + "][" + AccountDBMgr.getDuid(SimUtil.getIMSI()) + "]",  TAG);
            CommonApplication.getEnhancedFeaturesInstance().notifyRegister();
            mListener.onSuccess(new EnhancedAccountResponseInfo(mFromEULA ? 1 : 0, 0));
            BroadcasterToCoreapps.sendBroadcastServiceOnResult(mContext, true);
        } else {
            mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
            ELog.wtf("join failed. state : " + mErrorState + ", code : " + mErrorCode, TAG);
            unregisterGcm(mContext);
            if (!TextUtils.isEmpty(CommonPref.getSppRegId())) {
                SppPushClient.deregister(mContext);
                CommonPref.setSppRegId(null);
            }
        }

        // An EULA join answers the EULA Messenger with its result.
        if (mFromEULA) {
            sendEULAResult(result);
        }

        initValues();
    }

    /**
     * Sends a TOKEN_AUTO_MO_AUTH message carrying the MO-support flag and the auth result. A
     * RemoteException on send is only logged, so the run still completes.
     */
    public void sendEULAResult(boolean isAuth) {
        Message resultMsg = Message.obtain();
        resultMsg.what = TOKEN_AUTO_MO_AUTH;

        Bundle data = new Bundle();
        data.putBoolean("extra_is_mo_support", mIsMOSupport);
        data.putBoolean("extra_auth_result", isAuth);

        resultMsg.setData(data);

        if (mAutoMOResponse != null) {
            try {
                mAutoMOResponse.send(resultMsg);
                ELog.d("Send reuslt: " + isAuth, TAG);
            } catch (RemoteException e) {
                ELog.d("Failed Send reuslt: " + isAuth, TAG);
            }
        }
    }

    /**
     * Chooses the MO destination. The "+" is stripped from the country calling code, and spaces,
     * dashes and parentheses from the national number. The code is mapped to a region through
     * libphonenumber and compared with the network country ISO, both uppercase. For example, ccc
     * "+44" and national "(12) 345-67" give "1234567" for region GB; on a "gb" network that is
     * returned, on an "fr" network the cleaned international number is returned, which may be
     * null.
     */
    public static String makeDestNumber(String ccc, String nationalNumber, String international_phone_number) {
        ELog.d("ccc = " + ccc, TAG);
        ELog.d("nationalNumber = " + nationalNumber, TAG);
        ELog.d("international_phone_number = " + international_phone_number, TAG);

        String destNumber;
        String regionCode;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        TelephonyManager tm = (TelephonyManager)CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // A null code or national number throws NullPointerException here, and a code that is not
        // numeric throws NumberFormatException at the parse below.
        ccc = ccc.replace("+", "");
        destNumber = nationalNumber.replaceAll("[\\s\\-()]", "");
        // Unknown codes map to libphonenumber's "ZZ", which matches no network ISO, so the
        // international form is used.
        regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(ccc)).toUpperCase();
        ELog.d("regionCode = " + regionCode, TAG);

        String iso = tm.getNetworkCountryIso().toUpperCase();
        ELog.d("iso = " + iso, TAG);

        // Outside the number's home region the international form is used
        if (!iso.equals(regionCode)) {
            ELog.d("iso is not equal to regioncode", TAG);
            destNumber = international_phone_number;

            if (destNumber != null) {
                destNumber = destNumber.replaceAll("[\\s\\-()]", "");
            }
        }

        ELog.d("destNumber = " + destNumber, TAG);

        return destNumber;
    }

    /**
     * Forwards each SPP registration change to the handler as TOKEN_SPP_REG. It reads mStHandler
     * when it fires, so it always posts to the handler of the latest join.
     */
    private BroadcastReceiver mSppRegReceiver = new SppPushClient.SppRegReceiver(new SppPushClient.ISppRegChangedListener() {
        @Override
        public void onRegistrationChanged() {
            Message msg = new Message();
            msg.what = TOKEN_SPP_REG;
            mStHandler.sendMessage(msg);
        }
    });

    /**
     * Runs on the thread pool rather than the default serial executor. An empty stored sender id
     * under "PREFS_GCMID" returns false without any network call. A non-empty id returned by GCM
     * is stored, and an IOException gives false. onPostExecute sends TOKEN_GCM_REG with the
     * boolean in every case, so GcmRegState gets an answer even on failure.
     */
    public static void registerGcm(final Context context, final Handler handler) {
        AsyncTask<Void, Void, Boolean> regTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;

                try {
                    String gcm_app_id = EPref.getString("PREFS_GCMID", "");
                    ELog.d("pref value of GCM ID is " + gcm_app_id, TAG);
                    if(TextUtils.isEmpty(gcm_app_id)) {
                        ELog.d("GCM APP ID was null.", TAG);
                        return result;
                    }

                    String gcmRegId = GoogleCloudMessaging.getInstance(context).register(gcm_app_id);
                    ELog.d("RegisterGcm. gcmRegId: " + SDKLog.debugStr(gcmRegId), TAG);
                    if (!TextUtils.isEmpty(gcmRegId)) {
                        CommonPref.setGcmRegId(gcmRegId);
                        result = true;
                    }
                } catch (IOException e) {
                    ELog.e("RegisterGcm. error: " + e, TAG);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Message msg = handler.obtainMessage(TOKEN_GCM_REG);
                Bundle bundle = new Bundle();
                bundle.putBoolean(EXTRA_GCM_REGISTER_RESULT, result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };

        regTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts only when a GCM id is stored. The stored id is cleared after the attempt even if
     * unregister threw IOException.
     */
    public static void unregisterGcm(final Context context) {
        AsyncTask<Void, Void, Void> unregTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging.getInstance(context).unregister();
                } catch (IOException e) {
                    ELog.e("UnregisterGCM. error: " + e, TAG);
                }

                CommonPref.setGcmRegId(null);
                return null;
            }
        };

        if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
            unregTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ELog.d("GCM RegID was null. So no need to unregister.", TAG);
        }
    }
}
