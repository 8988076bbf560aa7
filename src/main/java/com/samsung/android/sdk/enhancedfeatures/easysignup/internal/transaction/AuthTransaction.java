/*
 * Runs one phone-number authentication as a message-driven state machine on the main looper and
 * reports the outcome to the caller's Messenger. authenticate builds a StateHandler in IdleState
 * and posts the request Intent's extras as a message. IdleState checks the SIM and routes to
 * ForceAuthState or IsAuthState, which asks the server whether the IMSI is already authenticated.
 * If it is not, startAuth picks MO or MT. In MO the device sends an SMS carrying a generated code
 * and MOAuthState verifies it with the server; in MT an activity handles the SMS and replies to
 * MTAuthState. The states share the instance fields, and the paths end in ResultState, which
 * answers with the msisdn or with mErrorCode, using the callback and token from the original
 * request bundle.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.SmsAuthenticatorActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.RandomStringUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.SmsManagerRef;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Results leave only through the Messenger given as EXTRA_CB_HANDLER; the TOKEN_* message codes
 * used by the states come from the implemented TokenValue interface.
 */
public class AuthTransaction implements TokenValue {
    private static final String TAG = "AuthTransaction";

    // Msg parameters
    public final static String EXTRA_TOKEN = "extra_token";
    public final static String EXTRA_AUTH_RESULT = "extra_auth_result";
    public final static String EXTRA_ERROR_CODE = "extra_error_code";

    public final static String EXTRA_IMSI = "imsi";
    public final static String EXTRA_ENTRY_PATH = "AuthRequestFrom";
    public static final String ENTER_FROM_EULA = "EULA";
    public static final String ENTER_FROM_SA = "samsungAccount";
    // Extras for Eula
    public static final String EXTRA_IS_MO_SUPPORT = "extra_is_mo_support";

    public static final String EXTRA_AUTH_TYPE = "extra_auth_type";
    public final static String EXTRA_CB_HANDLER = "extra_cb_handler";
    public static final String AUTH_TYPE_MO = "MO";
    public static final String AUTH_TYPE_MT = "MT";
    public static final String EXTRA_MO_NUMBER = "extra_mo_number";
    public static final String EXTRA_MO_PREFIX = "extra_mo_prefix";
    public static final String EXTRA_AUTH_METHODS = "extra_auth_methods";
    public static final String EXTRA_MSISDN = "key_msisdn";
    public static final String PREF_AUTH_CODE = "auth_code";

    public static final String ACTION_START_MT_AUTH_ACTIVITY
            = "com.samsung.android.coreapps.easysignup.ACTION_START_MT_AUTH_ACTIVITY";

    // Public result code
    /** Authentication successful **/
    public static final int RESULT_SUCCESS = 0;
    /** Authentication failed **/
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NOT_AUTHENTICATED = 2;

    /**
     * Shared by all instances; every character of every generated auth code is drawn from it.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    private HandlerState mIdleState = new IdleState();
    private HandlerState mIsAuthState = new IsAuthState();
    private HandlerState mMOAuthState = new MOAuthState();
    private HandlerState mMTAuthState = new MTAuthState();
    private HandlerState mForceAuthState = new ForceAuthState();
    private HandlerState mResultState = new ResultState();

    // Enter parameters
    private Context mContext;
    private StateHandler mStHandler;
    private String mImsi = null;
    private String mAuthType = null;
    private String mMoNumber = null;
    private String mMoPrefix = null;
    private String[] mAuthMethods = null;
    private String mAuthCode = null;
    private String msisdn = null;
    private String mDeviceMsisdn = null;
    private String mEntryPoint = null;
    /**
     * -1 means no specific error was recorded; ResultState sends whatever value is here when
     * msisdn is empty.
     */
    private int mErrorCode = -1;
    private String mErrorState;
    private boolean mFromEULA = false;
    /**
     * Reported to the caller only for EULA entry; IsAuthState sets it false when the server offers
     * no MO route or no usable MO number.
     */
    private boolean mIsMOSupport = true;
    private boolean mIsCoreappsAgent;


    /**
     * Runs after ResultState sends a reply. It resets only these six fields; mErrorState,
     * mMoPrefix, mDeviceMsisdn, mEntryPoint and the EULA flags keep their values until a later
     * request overwrites them.
     */
    private void initValues() {
        mImsi = null;
        mAuthCode = null;
        mAuthType = null;
        mMoNumber = null;
        msisdn = null;
        mErrorCode = -1;
    }

    /**
     * Each call makes a fresh handler that starts in IdleState, so no state from an earlier run's
     * machine carries over. A null intent posts nothing and the machine just waits. The intent's
     * extras should hold EXTRA_CB_HANDLER and EXTRA_TOKEN, or ResultState cannot answer.
     */
    public void authenticate(Context context, Intent intent) {
        mContext = context;
        ELog.i("onCreate", TAG);
        mContext = context;
        mStHandler = new StateHandler(mContext.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);
        if (intent != null) {
            Message msg = obtainEventMessage(intent);
            mStHandler.sendMessage(msg);
        }
    }

    /**
     * Copies MO parameters and the entry point into fields, then attaches the whole extras bundle
     * as message data. ResultState reads the callback Messenger and token from this same bundle,
     * so the states defer this message onward instead of consuming it.
     */
    private Message obtainEventMessage(Intent intent) {
        Message msg = mStHandler.obtainMessage();

        String action = intent.getAction();
        ELog.i("action : " + action, TAG);

        mAuthType = intent.getStringExtra(EXTRA_AUTH_TYPE);
        mMoNumber = intent.getStringExtra(EXTRA_MO_NUMBER);
        mMoPrefix = intent.getStringExtra(EXTRA_MO_PREFIX);
        mEntryPoint = intent.getStringExtra(EXTRA_ENTRY_PATH);
        ELog.i("mEntryPoint : " + mEntryPoint, TAG);

        mFromEULA = false;
        // EULA entry also sets mIsMOSupport back to true, so the flag reported for this run starts
        // fresh.
        if (!TextUtils.isEmpty(mEntryPoint) && ENTER_FROM_EULA.equals(mEntryPoint)) {
            mFromEULA = true;
            mIsMOSupport = true;
        }
        mIsCoreappsAgent = EnhancedFeatures.isCoreAppsAgent(mContext);
        ELog.d("mFromEULA " + mFromEULA, TAG);

        msg.setData(intent.getExtras());
        return msg;
    }

    /**
     * Coreapps agents get a 20-character code drawn from the letters and digits of the device id
     * plus the current millisecond time; other callers get a 6-digit numeric code. The timestamp
     * always contributes digits, so the agent pool is never empty.
     */
    public String createSmsAuthCode() {
        String authCode;
        if(mIsCoreappsAgent){
            String seed = CommonPref.getDeviceId() + System.currentTimeMillis();
            StringBuilder alnum = new StringBuilder();
            for (char c : seed.toCharArray()) {
                if (Character.isLetterOrDigit(c)) {
                    alnum.append(c);
                }
            }
            // Characters are drawn with repetition, so a character that appears more often in the
            // seed is more likely. With seed "a-1" plus "123", the pool is "a1123" and '1' is
            // picked with probability 2/5.
            authCode = randomFrom(alnum.toString(), 20);
        } else {
            authCode = randomFrom("0123456789", 6);
        }
        return authCode;
    }

    /**
     * Picks count characters independently and uniformly by index from chars; an empty chars
     * string would make nextInt(0) throw IllegalArgumentException.
     */
    private static String randomFrom(String chars, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(chars.charAt(sRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Make MO dest number Function do not require HTTP connection.
     */
    public static String makeDestNumber(String ccc, String nationalNumber, String international_phone_number) {
        String destNumber = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        // With ccc "+82" and nationalNumber "12-34 (56)", these two lines give "82" and "123456".
        // Integer.parseInt throws NumberFormatException if anything other than digits remains in
        // ccc.
        ccc = ccc.replace("+", "");
        nationalNumber = nationalNumber.replaceAll("[\\s\\-()]", "");
        // libphonenumber maps an unknown calling code to "ZZ", which never equals a country ISO,
        // so such numbers take the international branch.
        String cc = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(ccc)).toUpperCase();
        String simCountryIso = tm.getNetworkCountryIso().toUpperCase();
        // Matching countries let the SMS go to the national form. Otherwise the result is the
        // cleaned international number, or null when the server gave none; IsAuthState treats null
        // as having no usable MO destination.
        if (simCountryIso.equals(cc)) {
            // If sim countryIso and mo numbered countryCode is same no need to change
            destNumber = nationalNumber;
        } else {
            // use International_phone_number
            if (international_phone_number != null)
                international_phone_number = international_phone_number.replaceAll("[\\s\\-()]", "");
            destNumber = international_phone_number;
        }
        return destNumber;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so a 20-byte SHA-1 digest
     * becomes 40 characters. For example, 0x3F becomes "3f".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The & 0x0F discards the sign extension of a negative byte. For example, (byte) 0xFF
            // promotes to -1, and >>> 4 then & 0x0F gives 15, which is 'f'.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9)
                        ? (char) ('0' + halfbyte)
                        : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per char, so text.length() equals the byte count; characters
        // outside Latin-1 are encoded as '?' before hashing.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    private void sendAuthCodeForMO(String destNumber) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The code is kept in mAuthCode because MOAuthState.enter sends the same value to the
        // server for verification.
        mAuthCode = createSmsAuthCode();
        String body;
        if(mIsCoreappsAgent){
            // The agent body is the prefix, a space, "01", the 40 hex characters of the device
            // id's SHA-1, and the 20-character code.
            body = mMoPrefix + " 01" + SHA1(CommonPref.getDeviceId()) + mAuthCode;
        } else {
            String appName = getApplicationName();
            body = mContext.getString(R.string.mo_msg_body, mMoPrefix, mAuthCode, appName);
        }
        SmsManager smsManager = null;
        // On multi-SIM devices the SMS is sent from the subscription that owns mImsi. API 22 and
        // later use the public per-subscription call; older releases go through SmsManagerRef. If
        // either returns null, the default manager is used.
        if (DeviceUtils.isMultiSimDevice()) {
            long subId = SimUtil.getSubIdUsingImsi(mImsi);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                smsManager = SmsManager.getSmsManagerForSubscriptionId((int)subId);
            } else {
                smsManager = SmsManagerRef.getSmsManagerForSubscriber(subId);
            }
        }
        if (smsManager == null) {
            smsManager = SmsManager.getDefault();
        }
        ELog.i("sendAuthCodeForMO - destNumber = " + SDKLog.debugStr(destNumber) + " , body = "
                + SDKLog.debugStr(body), TAG);
        smsManager.sendTextMessage(destNumber, null, body, null, null);
        // IsAuthState reads this flag and routes later attempts to MT instead of sending another
        // MO SMS.
        EPref.putBoolean("is_mo_sms_sent", true);
    }

    /**
     * Korean locales get PackageUtils.getAppName() and every other language gets the English name;
     * the result fills the non-agent MO message template.
     */
    private String getApplicationName() {
        String lang = Locale.getDefault().getLanguage();
        String appName;
        if ("ko".equalsIgnoreCase(lang)) {
            appName = PackageUtils.getAppName();
        } else {
            appName = PackageUtils.getAppNameInEnglish();
        }
        return appName;
    }

    /**
     * The request message is deferred into the next state so its bundle reaches ResultState. A
     * missing IMSI short-circuits to ResultState with SIM_STATE_ABSENT before any server call.
     */
    public class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            if(!SimUtil.isImsiAvailable()) {
                mErrorCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
                mErrorState = "Auth." + this.getClass().getSimpleName();
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
            } else {
                Bundle data = message.getData();
                mImsi = data.getString(EXTRA_IMSI);

                // The is_forceauth_mode preference skips the server and the SMS exchange entirely.
                if (CommonPref.getBoolean("is_forceauth_mode", false)) {
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mForceAuthState);
                } else {
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mIsAuthState);
                }
            }
        }
    }

    public class IsAuthState extends HandlerState {
        @Override
        protected void enter(Message message) {
            EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
            // The type argument is 0 for coreapps agents and 1 otherwise. The server's answer is
            // expected back on mStHandler as TOKEN_IS_AUTH or TOKEN_ERROR.
            boolean result = mgr.isAuth(mImsi, mIsCoreappsAgent ? 0 : 1, TOKEN_IS_AUTH,
                    mStHandler);

            // False means the request could not be issued, so the machine reports
            // INVALID_SERVER_URL without waiting for a reply.
            if (!result) {
                ELog.e("isAuth : server URL is missing in isAuthenticated()", TAG);
                mErrorCode = EnhancedAccountErrorCodes.INVALID_SERVER_URL;
                mErrorState = "Auth." + this.getClass().getSimpleName();
                mStHandler.transTo(mResultState);
            }
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("isAuth:processMessage" + message, TAG);

            switch (message.what) {
                case TOKEN_IS_AUTH:
                    AuthResponse resp = (AuthResponse)message.obj;
                    // Status 1 means the IMSI is already authenticated, so the server's msisdn is
                    // reported without any SMS exchange.
                    if(resp.getAuthStatus() == 1){
                        msisdn = resp.getMsisdn();
                        mStHandler.transTo(mResultState);
                    } else {
                        if(!mIsCoreappsAgent)
                            mDeviceMsisdn = NumberUtils.getDeviceMsisdn(mImsi);
                        // MT is chosen when the server gives no MO route, when an MO SMS was
                        // already sent earlier, or when a non-agent device has no msisdn of its
                        // own; otherwise MO is tried.
                        if(resp.getAuthInfo().getMoAuth() == null || EPref.getBoolean(
                                "is_mo_sms_sent", false) ||
                                (!mIsCoreappsAgent && TextUtils.isEmpty(mDeviceMsisdn))) {
                            // For EULA entry, the lack of an MO route is an error rather than a
                            // reason to fall back to MT, so the caller learns MO is unsupported.
                            if (mFromEULA) {
                                if (resp.getAuthInfo().getMoAuth() == null) {
                                    ELog.d("MO Auth not supported", TAG);
                                    mIsMOSupport = false;
                                    mErrorCode = EnhancedAccountErrorCodes.DEVICE_MO_NOT_SUPPORTED;
                                    mErrorState = "Auth." + this.getClass().getSimpleName();
                                    mStHandler.transTo(mResultState);
                                    break;
                                }
                            }

                            mAuthType = AUTH_TYPE_MT;
                        } else {
                            mAuthType = AUTH_TYPE_MO;
                            mMoNumber = AuthTransaction.makeDestNumber(
                                    resp.getAuthInfo().getMoAuth().getCountryCode(),
                                    resp.getAuthInfo().getMoAuth().getNationalPhoneNumber(),
                                    resp.getAuthInfo().getMoAuth().getInternationalPhoneNumber());
                            // A null destination comes from makeDestNumber when the countries
                            // differ and no international number exists. EULA entry reports this
                            // as MO unsupported, and others fall back to MT.
                            if (mMoNumber == null) {
                                if (mFromEULA) {
                                    ELog.d("mMoNumber was null", TAG);
                                    mIsMOSupport = false;
                                    mErrorCode = EnhancedAccountErrorCodes.DEVICE_MO_NOT_SUPPORTED;
                                    mErrorState = "Auth." + this.getClass().getSimpleName();
                                    mStHandler.transTo(mResultState);
                                    break;
                                }

                                mAuthType = AUTH_TYPE_MT;
                            }
                            // getMoAuth() is non-null in this branch, so the prefix is always
                            // taken from the server's MO data.
                            mMoPrefix = resp.getAuthInfo().getMoAuth().getPrefix();
                        }
                        // Every route reaching this call has set mAuthType to MO or MT, so
                        // startAuth's equals checks see a non-null value.
                        startAuth();
                    }
                    break;
                case TOKEN_ERROR:
                    ELog.i("isAuth:processMessage Error" + message, TAG);
                    SsfResult errorResp = (SsfResult) message.obj;
                    if (errorResp != null) {
                        mErrorCode = errorResp.resultCode;
                    }
                    mErrorState = "Auth." + this.getClass().getSimpleName();
                    mStHandler.transTo(mResultState);
                    break;

                default:
                    // Other messages, including the forwarded request, are kept rather than
                    // dropped so that a later state can process them.
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    public class MOAuthState extends HandlerState {
        @Override
        protected void enter(Message message) {
            EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
            // Sends the code from sendAuthCodeForMO along with mDeviceMsisdn, which is only filled
            // for non-agents; the server's answer arrives as TOKEN_MO_AUTH or TOKEN_ERROR.
            mgr.authenticate(mImsi, CommonPref.getDeviceId(), "MO", mAuthCode, 
                    mIsCoreappsAgent ? 0 : 1, mDeviceMsisdn, TOKEN_MO_AUTH, 
                    mStHandler);
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("MOAuthState:processMessage" + message, TAG);

            switch (message.what) {
                case TOKEN_MO_AUTH:
                    AuthResponse resp = (AuthResponse)message.obj;
                    msisdn = resp.getMsisdn();
                    mStHandler.transTo(mResultState);
                    break;
                case TOKEN_ERROR:
                    ELog.i("mEntryPoint : " + mEntryPoint, TAG);
                    // Samsung account and EULA entries report MO_FAILED; any other entry retries
                    // with MT.
                    if (ENTER_FROM_SA.equals(mEntryPoint) || mFromEULA) {
                        mErrorCode = EnhancedAccountErrorCodes.MO_FAILED;
                        mErrorState = this.getClass().getSimpleName();
                        mStHandler.transTo(mResultState);
                    } else {
                        mStHandler.transTo(mMTAuthState);
                    }
                    break;
                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    public class MTAuthState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            startMtAuthActivity();
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("MTAuthState:processMessage" + message, TAG);

            switch (message.what) {
                case TOKEN_MT_AUTH:
                    // The activity reports through the Messenger given in startMtAuthActivity.
                    // Success carries the number under "msisdn" in the message data.
                    if (message.arg1 == RESULT_SUCCESS) {
                        ELog.i("MT AUTH SUCCESS", TAG);
                        Bundle data = message.getData();
                        if (data != null) {
                            msisdn = data.getString("msisdn");
                        }
                        mStHandler.transTo(mResultState);
                    } else {
                        ELog.e("MT AUTH failed ", TAG);
                        SsfResult errorResp = (SsfResult)message.obj;
                        // The code is reset to -1 first so that a failure without an SsfResult
                        // does not report an older error.
                        mErrorCode = -1;
                        if (errorResp != null) {
                            mErrorCode = errorResp.resultCode;
                        }
                        mErrorState = this.getClass().getSimpleName();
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
     * Used only when is_forceauth_mode is set. Any message moves straight to the result, with
     * msisdn taken from the SIM or, failing that, a generated 10-digit number.
     */
    public class ForceAuthState extends HandlerState {
        @Override
        protected void enter(Message message) {
            // Setting msisdn on entry means ResultState always reports success for this path; a
            // random 10-digit number is used when the SIM gives none.
            String myNumber = SimUtil.getSimMSISDN(mImsi);
            if (TextUtils.isEmpty(myNumber)) {
                myNumber = RandomStringUtils.randomNumeric(10);
            }
            msisdn = myNumber;
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("ForceAuthState:processMessage" + message, TAG);
            mStHandler.transTo(mResultState);
        }
    }

    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            Bundle bundle = message.getData();
            // The Messenger and token come from the original request bundle, which is why earlier
            // states defer that message instead of consuming it.
            Messenger destMessenger = (Messenger)(bundle.getParcelable(EXTRA_CB_HANDLER));

            if (TextUtils.isEmpty(msisdn)) {
                ELog.wtf("auth failed. ErrorState : " + mErrorState + ", ErrorCode : " + mErrorCode, TAG);
            }

            // When no Messenger is present nothing is sent and initValues is skipped, so the run's
            // values stay in the fields.
            if (destMessenger == null) {
                ELog.e("destMessenger is null", TAG);
            } else {
                Message resultMsg = Message.obtain();
                // The reply's what echoes the caller's EXTRA_TOKEN so the caller can match it to
                // its request; -1 is used when the token is absent.
                resultMsg.what = bundle.getInt(EXTRA_TOKEN, -1);

                Bundle data = new Bundle();
                // A non-empty msisdn alone decides success; mErrorCode is only sent on failure.
                if (!TextUtils.isEmpty(msisdn)) {
                    data.putInt(EXTRA_AUTH_RESULT, RESULT_SUCCESS);
                    data.putString(EXTRA_MSISDN, msisdn);
                } else {
                    data.putInt(EXTRA_AUTH_RESULT, RESULT_FAILED);
                    data.putInt(EXTRA_ERROR_CODE, mErrorCode);
                }

                if (mFromEULA) {
                    data.putBoolean(EXTRA_IS_MO_SUPPORT, mIsMOSupport);
                    ELog.d("MOSupport : " + mIsMOSupport, TAG);
                }

                resultMsg.setData(data);

                try {
                    destMessenger.send(resultMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                //clear the temporary data
                initValues();
            }
        }
    }

    private void startAuth() {
        // Need SMS permission for MO/MT
        String[] sms_permissions = {"android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS"};
        // From API 23, missing any of the three SMS permissions stops the flow with
        // DEVICE_PERMISSIONS_DENIED before MO or MT starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !PermissionUtils.checkPermission(mContext, sms_permissions)) {
            ELog.d("Application doesn't have SMS permission. App: " + mContext.getPackageName(), TAG);
            mErrorCode = EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED;
            mErrorState = "Auth." + IsAuthState.class.getSimpleName();
            mStHandler.transTo(mResultState);
        } else if (mAuthType.equals(AUTH_TYPE_MO)) {
            try {
                // If building or sending the SMS throws, including a bad country code in
                // makeDestNumber's callers, the catch below decides between MO_FAILED and MT
                // fallback.
                sendAuthCodeForMO(mMoNumber);
                mStHandler.transTo(mMOAuthState);
            } catch (Exception e) {
                ELog.e(e, TAG);
                if (ENTER_FROM_SA.equals(mEntryPoint)) {
                    mErrorCode = EnhancedAccountErrorCodes.MO_FAILED;
                    mErrorState = IsAuthState.class.getSimpleName();
                    mStHandler.transTo(mResultState);
                } else {
                    mStHandler.transTo(mMTAuthState);
                }
            }
        } else if (mAuthType.equals(AUTH_TYPE_MT)) {
            ELog.i("mEntryPoint : " + mEntryPoint, TAG);
            // Samsung account entry never falls back to MT; it ends with MO_FAILED whether MT was
            // chosen directly or reached after an MO failure.
            if (ENTER_FROM_SA.equals(mEntryPoint)) {
                mErrorCode = EnhancedAccountErrorCodes.MO_FAILED;
                mErrorState = IsAuthState.class.getSimpleName();
                mStHandler.transTo(mResultState);
            } else {
                mStHandler.transTo(mMTAuthState);
            }
        }
    }

    private void startMtAuthActivity() {
        // A ringing phone on a locked screen ends the attempt with NETWORK_ERROR instead of
        // opening the SMS activity over the call.
        if(DeviceUtils.isScreenLocked() && DeviceUtils.isPhoneRinging()){
            ELog.i("phone calling - exiting...",TAG);
            mErrorCode = EnhancedAccountErrorCodes.NETWORK_ERROR;
            mErrorState = MTAuthState.class.getSimpleName();
            mStHandler.transTo(mResultState);
            return;
        }
        ELog.i("start SmsAuthenticatorActivity", TAG);
        Intent it = new Intent(mContext, SmsAuthenticatorActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The activity gets a Messenger to this handler so that its TOKEN_MT_AUTH reply lands in
        // MTAuthState.processMessage.
        it.putExtra(EXTRA_CB_HANDLER, new Messenger(mStHandler));
        it.putExtra(EXTRA_IMSI, mImsi);
        it.putExtra(EXTRA_AUTH_METHODS, mAuthMethods);

        try {
            mContext.startActivity(it);
        } catch (ActivityNotFoundException activityNotFound) {
            ELog.e("exception caught in launching SmsActivity", TAG);
            activityNotFound.printStackTrace();
        }
    }
}
