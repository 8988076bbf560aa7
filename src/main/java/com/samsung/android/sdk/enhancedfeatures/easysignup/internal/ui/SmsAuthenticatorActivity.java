/*
 * Verifies the device's phone number: the user confirms a country calling code and a national
 * number, the server is asked to send a code by SMS or voice call (ACS), and the returned code is
 * sent back to authenticate. requestAuthCode hands its reply to reqAuthCodeHandler. On success,
 * SMS mode shows a progress dialog and a 60 second countdown while smsReceiver pulls the code from
 * an incoming SMS; ACS mode gets the code back from AcsAuthenticatorActivity. authenticateMTDevice
 * then replies to mtAuthHandler, which reports to the caller's Messenger through
 * notifyMTAuthResult and finishes. mAuthType, the single progress and alert dialogs, and the timer
 * are shared across these steps.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.AuthTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TokenValue;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupLengthFilter;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ui.BaseActivity;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ConnectivityUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles taps on the two verification-method rows and on the OK and Cancel buttons through
 * onClick.
 */
public class SmsAuthenticatorActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = SmsAuthenticatorActivity.class.getSimpleName();

    public static final String KEY_MSISDN = "msisdn";

    /**
     * Passed as the request token to the auth manager; the same value comes back as msg.what in
     * reqAuthCodeHandler.
     */
    public static final int TOKEN_REQUEST_AUTH_CODE = 41;
    /**
     * Request token for authentication; it comes back as msg.what in mtAuthHandler.
     */
    public static final int TOKEN_MT_AUTHENTICATE = 42;

    public static final long RCODE_REQUESTED_RIGHT_BEFORE = 4000401122L;
    /**
     * Compared with SsfResult.serverErrorCode in reqAuthCodeHandler to show the daily SMS limit
     * message.
     */
    public static final long RCODE_REACHED_SMS = 4000401123L;
    /**
     * Same as the SMS limit code, but selects the daily voice-call limit message.
     */
    public static final long RCODE_REACHED_ACS = 4000401124L;

    /**
     * Number of characters taken as the code right after the matched key in the SMS body.
     */
    private static final int CODE_LENGTH = 4;
    /**
     * Tried before FINAL_KEY. This prefix itself ends in ": ", so the more specific match has to
     * win.
     */
    private static final String AUTH_SMS_PREFIX_CODE = "ChatON : ";
    /**
     * Fallback key. For a body such as "code: 1234 ok", indexOf gives 4, adding the key length
     * gives 6, and substring(6, 10) yields "1234".
     */
    private static final String FINAL_KEY = ": ";
    /**
     * Delay before progressCloser fires when showProgress is called with timerSet true.
     */
    private static final long TIME_OUT = 60*1000;

    /**
     * Request codes that onActivityResult uses to tell the country picker result from the ACS
     * result.
     */
    public static final int REQUEST_CODE_COUNTRY = 100;
    public static final int REQUEST_CODE_ACS = 101;

    private Context mContext;

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    private String mImsi;

    private LinearLayout mVerificationMethodSelector;
    private Messenger mMessenger = null;
    private TextView mTopArea;
    private EditText mEditArea;
    private EditText mEditTextPhoneNumber;
    private Button mCccText;

    private RadioButton mRadioSMS;
    private RadioButton mRadioACS;

    private LinearLayout mRadioSMSLayout;
    private LinearLayout mRadioACSLayout;

    private TextView mButtonOK;
    private TextView mButtonCancel;
    /**
     * Values from the "extra_auth_methods" extra. Only the entries "SMS" and "ACS" are recognised.
     */
    private String[] mAuthMethods;
    /**
     * Set in onCreate from mAuthMethods. After a failure, they decide whether the method selector
     * is shown again.
     */
    private boolean mIsACSAvailable;
    private boolean mIsSMSAvailable;
    private String mCountryCodeLetter2;
    private String mISOcountryCode;
    /**
     * Stays null until chosen in onCreate or by a radio row. onClick falls back to SMS if it is
     * still null when OK is pressed.
     */
    private String mAuthType;

    private CountDownTimer mTimer;

    /**
     * Three parallel resource arrays read by the same index, so entry i of each describes the same
     * country.
     */
    private CharSequence[] allCountries;
    private CharSequence[] countryCode;
    private CharSequence[] countryISO;

    /**
     * Maps country name to calling code.
     */
    private Map<CharSequence, CharSequence> countryMap = new HashMap<CharSequence, CharSequence>();
    /**
     * Maps two-letter ISO code to country name. onActivityResult chains the two maps to go from
     * ISO code to calling code.
     */
    private Map<CharSequence, CharSequence> countryNameMap = new HashMap<CharSequence, CharSequence>();
    /**
     * Entries of the form "Name (+code)", in the same order as countryCode, so an index found here
     * also indexes countryCode.
     */
    private List<String> mCountryNames = new ArrayList<String>();

    /**
     * Set when authentication succeeds and read by notifyMTAuthResult(true) for the MSISDN, so it
     * must be assigned before that call.
     */
    private AuthResponse successResp = null;

    private final String MT_TYPE_SMS = "SMS";
    private final String MT_TYPE_ACS = "ACS";

    private final String AUTH_METHOD_SMS = "SMS";
    private final String AUTH_METHOD_ACS = "ACS";

    /**
     * Posted by showProgress with a TIME_OUT delay. If no reply arrives in time, it replaces the
     * progress dialog with a network-status alert.
     */
    private Runnable progressCloser = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
            showAlert(getString(R.string.information), getString(R.string.check_your_network_status));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ELog.i("onCreate", TAG);

        hideStatusbarInLandscape();

        // Register BR receiver
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority puts this receiver early among ordered receivers of the SMS broadcast.
        // It is registered before the permission checks, and onDestroy unregisters it even when
        // onCreate finishes early.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);

        // The permission check runs only on API 23 and later, with a different permission set for
        // the two device kinds. If a permission is missing, the activity finishes before any view
        // is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CommonFeature.getIsSamsungDevice()) {
                // Check Permissions
                if (!PermissionUtils.checkPermission(this, Constant.SMS_PERMISSIONS_SAMSUNG_DEVICES)) {
                    ELog.e("It doesn't have permissions..." + getPackageName(), TAG);
                    finish();
                    return;
                }
            } else {
                // Check Permissions
                if (!PermissionUtils.checkPermission(this, Constant.SMS_PHONE_STATE_PERMISSIONS_NON_SAMSUNG_DEVICES)) {
                    ELog.e("It doesn't have permissions..." + getPackageName(), TAG);
                    finish();
                    return;
                }
            }
        }
        // Hide up button
        getActionBar().setDisplayShowHomeEnabled(false);

        mContext = this;
        setContentView(R.layout.layout_sms_authenticator);

        Intent intent = getIntent();
        // May be null. notifyMTAuthResult then sends nothing.
        mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");

        // The IMSI from the intent wins; otherwise the SIM's IMSI is read. Its MCC drives the
        // country choices below.
        mImsi = intent.getStringExtra("imsi");
        if (mImsi == null) {
            mImsi = SimUtil.getIMSI();
        }

        if (intent.hasExtra("extra_auth_methods")) {
            mAuthMethods = intent.getStringArrayExtra("extra_auth_methods");
        }

        mTopArea = (TextView)findViewById(R.id.topArea);

        mEditArea = (EditText)findViewById(R.id.localNo);
        mEditTextPhoneNumber = (EditText)findViewById(R.id.phoneNo2);
        mCccText = (Button)findViewById(R.id.conutry_calling_code);

        mRadioSMS = (RadioButton)findViewById(R.id.radio_sms);
        mRadioACS = (RadioButton)findViewById(R.id.radio_acs);
        // The radio buttons ignore taps themselves. The enclosing rows take clicks, and onClick
        // sets both checked states so exactly one shows as selected.
        mRadioSMS.setClickable(false);
        mRadioACS.setClickable(false);
        mRadioSMSLayout = (LinearLayout)findViewById(R.id.radio_sms_layout);
        mRadioACSLayout = (LinearLayout)findViewById(R.id.radio_acs_layout);
        mRadioSMSLayout.setOnClickListener(this);
        mRadioACSLayout.setOnClickListener(this);

        mButtonOK = (TextView)findViewById(R.id.button_right);
        mButtonCancel = (TextView)findViewById(R.id.button_left);
        mButtonOK.setText(getString(R.string.ok).toUpperCase(Locale.ENGLISH));
        mButtonCancel.setText(getString(R.string.cancel).toUpperCase(Locale.ENGLISH));
        mButtonOK.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mVerificationMethodSelector = (LinearLayout)findViewById(R.id.choose_verification_method);
        mEditArea.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        // Two-letter country derived from the IMSI's MCC. It selects the country-specific layout
        // below and is checked again in onClick and onActivityResult.
        mCountryCodeLetter2 = NumberUtils.getCountryCodeLetter2FromMCC(SimUtil.getMCC(mImsi));
        mTopArea.setText(R.string.sms_authentification_activity_description);
        // When exactly one known method is offered, the selector is hidden and that method is
        // fixed. For example, {"SMS"} gives mAuthType "SMS". With both or neither, mAuthType stays
        // null and the selector keeps its layout visibility.
        if (mAuthMethods != null && mAuthMethods.length > 0) {
            for (String authMethod : mAuthMethods) {
                ELog.e("Authmethods : " + authMethod, TAG);
                if (AUTH_METHOD_ACS.equals(authMethod)) {
                    mIsACSAvailable = true;
                }
                if (AUTH_METHOD_SMS.equals(authMethod)) {
                    mIsSMSAvailable = true;
                }
            }
            if (mIsSMSAvailable && !mIsACSAvailable) {
                mVerificationMethodSelector.setVisibility(View.GONE);
                mAuthType = MT_TYPE_SMS;
            } else if (!mIsSMSAvailable && mIsACSAvailable) {
                mVerificationMethodSelector.setVisibility(View.GONE);
                mAuthType = MT_TYPE_ACS;
            }
        }
        if (mCountryCodeLetter2 != null){
            // AR, MX and BR show an extra local-number field. Its text is later put in front of
            // the phone number when the code is requested.
            if (mCountryCodeLetter2.equals("AR") || mCountryCodeLetter2.equals("MX") || mCountryCodeLetter2.equals("BR")) {
                LinearLayout localNoLayout = (LinearLayout)findViewById(R.id.localNoLayout);
                localNoLayout.setVisibility(View.VISIBLE);
                TextView phoneNo2Label = (TextView)findViewById(R.id.phoneNo2Label);
                phoneNo2Label.setVisibility(View.VISIBLE);
                mEditArea.requestFocus();
            } else if (mCountryCodeLetter2.equals("IN")) {

                // For IN the selector is forced visible, overriding any hiding done above from the
                // offered methods.
                mVerificationMethodSelector.setVisibility(View.VISIBLE);

                String guideText = getResources().getString(R.string.we_recommend_using_a_voice_call)+ " " + getResources().getString(R.string.if_your_registered_for_dnd_service);
                final TextView  guide =  (TextView )findViewById(R.id.guide_to_acs) ;
                guide.setText(guideText);

            } else if (mCountryCodeLetter2.equals("MM")) {
                // For MM voice verification is always used, so the selector is hidden whatever
                // methods were offered.
                mVerificationMethodSelector.setVisibility(View.GONE);
                mAuthType = MT_TYPE_ACS;
            }
        }

        mCccText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent().setClass(SmsAuthenticatorActivity.this, CountryActivity.class);
                it.putExtra("needBackKey", true);
                startActivityForResult(it, REQUEST_CODE_COUNTRY);
            }
        });

        allCountries = getResources().getTextArray(R.array.ef_country);
        countryCode = getResources().getTextArray(R.array.ef_country_code);
        countryISO = getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);

        // The loop is bounded by allCountries.length, so the code and ISO arrays must be at least
        // as long and in the same order.
        for (int i = 0; i < allCountries.length; i++) {
            countryMap.put(allCountries[i], countryCode[i]);
            countryNameMap.put(countryISO[i], allCountries[i]);
            StringBuilder builder = new StringBuilder(allCountries[i]);
            builder.append(" (+").append(countryCode[i]).append(")");
            mCountryNames.add(builder.toString());
        }

        // Sets the initial OK state. After that, the TextWatcher below keeps the button enabled
        // only while the number field is non-empty.
        if (mEditTextPhoneNumber.length() != 0) {
            mButtonOK.setEnabled(true);
            mButtonOK.setTextColor(getResources().getColor(R.color.color_bottom_button));
        } else {
            mButtonOK.setEnabled(false);
            mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_disable_color));
        }
        mEditTextPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips UI updates once the activity is finishing or destroyed.
                if (validateActivity()) {
                    if (mEditTextPhoneNumber.length() != 0) {
                        mButtonOK.setEnabled(true);
                        mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_enable_color));
                    } else {
                        mButtonOK.setEnabled(false);
                        mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_disable_color));
                    }
                }
            }
        });

        // Shows the SIM country's "Name (+code)" entry when the MCC maps to one. Otherwise only a
        // hint is set, and getCountryCallingCode then falls back to converting the MCC.
        int position = NumberUtils.getPositionMCC2CountryCode(SimUtil.getMCC(mImsi));
        if (position >= 0) {
            mCccText.setText(mCountryNames.get(position));
        } else {
            mCccText.setHint(R.string.select_your_country);
        }

        // mCccText has to be filled first, because getCountryCallingCode reads it to strip the
        // calling code from the SIM's MSISDN.
        String phoneNumber = SimUtil.getSimMSISDN(mImsi);
        String nationalNumeber = NumberUtils.getNationalNumber(phoneNumber, getCountryCallingCode(mImsi));
        if (!TextUtils.isEmpty(nationalNumeber)) {
            mEditTextPhoneNumber.setText(nationalNumeber);
            mEditTextPhoneNumber.setSelection(nationalNumeber.length());
        } else {
            // With no number on the SIM, the field gets focus and the soft keyboard is asked to
            // open.
            mEditTextPhoneNumber.setEnabled(true);
            mEditTextPhoneNumber.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditTextPhoneNumber, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Any pending closer on the given handler is removed first, so only the latest call's timeout
     * can fire. One dialog is reused: if it is already showing, only its message changes.
     */
    protected void showProgress(Handler handler, CharSequence msg, boolean timerSet){
        ELog.i("showProgress : " + msg, TAG);
        /** remove the dismiss proress timer */
        handler.removeCallbacks(progressCloser);

        if (timerSet){
            /** add the dismiss proress timer */
            handler.postDelayed(progressCloser, TIME_OUT);
        }

        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }

        if(mProgressDialog.isShowing()){
            mProgressDialog.setMessage(msg);
        } else {
            mProgressDialog.setMessage(msg);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * The closer is removed from both handlers, since either one may have posted it through
     * showProgress.
     */
    protected void dismissProgress(){
        ELog.i("dismissProgress", TAG);
        /** remove the dismiss proress timer */
        reqAuthCodeHandler.removeCallbacks(progressCloser);
        mtAuthHandler.removeCallbacks(progressCloser);

        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Closes the progress dialog first, then reuses one alert. Its title and message are replaced
     * if it already exists. The OK button clears the field so the next alert is built fresh.
     * Nothing is shown while the activity is finishing.
     */
    protected void showAlert(CharSequence title, CharSequence msg){
        dismissProgress();

        if(!isFinishing()) {
            if(mAlertDialog == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mAlertDialog = null;
                            }
                        });

                mAlertDialog = builder.create();
            } else {
                mAlertDialog.setTitle(title);
                mAlertDialog.setMessage(msg);
            }

            mAlertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        ELog.i("onDestroy", TAG);

        if(smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        cancelTimer();
        dismissProgress();
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ELog.i("onBackPressed", TAG);
        super.onBackPressed();

        notifyMTAuthResult(false);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Joins the bodies of all PDUs in order, stopping at the first one that fails to parse. It
     * then takes CODE_LENGTH characters after the first key found.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            String fullMesasage = "";
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                // Broadcasts without PDUs are ignored.
                if (pdus == null || pdus.length == 0) return;
                for (Object o : pdus) {
                    SmsMessage  sms = SmsMessage.createFromPdu((byte[]) o);
                    if (sms  == null) break;
                    fullMesasage += sms.getDisplayMessageBody();
                    ELog.d("received verification message", TAG);
                }

                String authCode = null;
                if (fullMesasage != null) {
                    String key = null;

                    if (fullMesasage.contains(AUTH_SMS_PREFIX_CODE)) {
                        key = AUTH_SMS_PREFIX_CODE;
                    } else if (fullMesasage.contains(FINAL_KEY)) {
                        key = FINAL_KEY;
                    } else {
                        // Messages containing neither key are not verification messages and are
                        // ignored.
                        return;
                    }

                    int issuedCode = fullMesasage.indexOf(key);
                    if (issuedCode != -1) {
                        issuedCode = issuedCode + key.length();
                        // The body must hold CODE_LENGTH characters after the key. A shorter tail
                        // is dropped rather than sent as a partial code.
                        if (fullMesasage.length() < issuedCode + CODE_LENGTH) {
                            ELog.i("receviced code's length is less than excepted code", TAG);
                            return;
                        } else {
                            authCode = fullMesasage.substring(issuedCode, issuedCode + CODE_LENGTH);
                            ELog.d("final received verification code", TAG);
                        }
                    } else {
                        return;
                    }
                }

                if (authCode != null) {
                    invalidateOptionsMenu();
                    
                    // The code is submitted only while a progress dialog is showing. Once the
                    // countdown has expired and dismissed the dialog, a late SMS is ignored.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        SmsAuthenticatorActivity.this.authenticateMTDevice(mImsi, authCode, mAuthType);
                    }
                }
            }
        }
    };

    /**
     * Shows progress with the 60 second closer on reqAuthCodeHandler, then asks the server to send
     * a code. The national number is derived from the entered digits and the calling code, and the
     * reply comes back with TOKEN_REQUEST_AUTH_CODE or TOKEN_ERROR.
     */
    private void requestAuthCode(String phoneNumber, String ccc, String authType) {
        ELog.d("requestSmsAuth - phoneNumber = " + phoneNumber + " , ccc = " + ccc, TAG );

        showProgress(reqAuthCodeHandler, getResources().getString(R.string.in_progress), true);

        EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
        mgr.reqAuth(mImsi, CommonPref.getDeviceId(), ccc, NumberUtils.getNationalNumber(phoneNumber, ccc), Locale.getDefault().toString(), authType, TOKEN_REQUEST_AUTH_CODE, reqAuthCodeHandler);
    }

    /**
     * Receives the reply to requestAuthCode. Success moves on to waiting for the code, and errors
     * become user alerts.
     */
    private Handler reqAuthCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // filter the stale (broken-link, stopped activity) msg
            if (validateActivity()) {
                switch (msg.what) {
                    case TOKEN_REQUEST_AUTH_CODE:
                        ELog.i("reqAuthCodeHandler : TOKEN_REQUEST_AUTH_CODE", TAG);
                        dismissProgress();
                        ELog.i("succeed", TAG);
                        // SMS mode replaces the timed progress with an untimed one, because
                        // runCountDown now provides the 60 second limit. ACS mode opens the
                        // voice-call screen, and its code returns through onActivityResult.
                        if (MT_TYPE_SMS.equals(mAuthType)) {
                            showProgress(this, getResources().getString(R.string.mt_dialog_progress), false);
                            runCountDown();
                        } else if (MT_TYPE_ACS.equals(mAuthType)) {
                            // start acs activity
                            Intent it = new Intent(SmsAuthenticatorActivity.this, AcsAuthenticatorActivity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(it, REQUEST_CODE_ACS);
                        }

                        break;

                    case TokenValue.TOKEN_ERROR:
                        SsfResult ssfResult = (SsfResult)msg.obj;
                        ELog.i("reqAuthCodeHandler : TOKEN_ERROR" + ssfResult, TAG);

                        long rCode = ssfResult.serverErrorCode;
                        // Default hour count shown when serverErrorMsg is not an integer. For
                        // example, serverErrorMsg "5" gives 5, while "abc" keeps 23.
                        int left_blocking_hrs=23;
                        if (rCode == RCODE_REACHED_SMS) {
                            try {
                                left_blocking_hrs = Integer.parseInt(ssfResult.serverErrorMsg);
                            } catch (NumberFormatException e) {
                                ELog.d("Getting number format exception: " + ssfResult.serverErrorMsg, TAG);
                            }
                            showAlert(getString(R.string.information),
                                    String.format(getString(R.string.you_have_reached_your_daily_sms_limit), left_blocking_hrs));
                        } else if (rCode == RCODE_REACHED_ACS) {
                            try {
                                left_blocking_hrs = Integer.parseInt(ssfResult.serverErrorMsg);
                            } catch (NumberFormatException e) {
                                ELog.d("Getting number format exception: " + ssfResult.serverErrorMsg, TAG);
                            }
                            showAlert(getString(R.string.information),
                                    String.format(getString(R.string.you_have_reached_your_daliy_voice_limit), left_blocking_hrs));
                        } else
                        {
                            // For any other error, a connectivity alert is shown when neither
                            // mobile data nor Wi-Fi is available; otherwise a generic server error
                            // is shown.
                            if (!ConnectivityUtils.isMobileNetworkConnected() &&
                                !ConnectivityUtils.isWifiAvailable())  //no network
                            {
                                showAlert(getString(R.string.information), getString(R.string.check_your_connection));
                                
                            } else {
                             showAlert(getString(R.string.information), getString(R.string.server_error_try_later));
                            }
                        }

                        break;
                }
            }
        }
    };


    /**
     * Sends the received code with the chosen type; the reply arrives at mtAuthHandler with
     * TOKEN_MT_AUTHENTICATE or TOKEN_ERROR.
     */
    private void authenticateMTDevice(String imsi, String authCode, String mAuthType) {
        EasySignUpAuthManager mgr = new EasySignUpAuthManager(mContext);
        mgr.authenticate(mImsi, CommonPref.getDeviceId(), mAuthType, authCode, TOKEN_MT_AUTHENTICATE, mtAuthHandler);
    }

    /**
     * Receives the authentication reply. Success reports to the caller and finishes; failure stops
     * the countdown and shows an alert.
     */
    private Handler mtAuthHandler = new Handler() {
        public void handleMessage(Message msg) {
            // filter the stale (broken-link, stopped activity) msg
            if (validateActivity()) {
                switch (msg.what) {
                    case TOKEN_MT_AUTHENTICATE :
                        ELog.i("mtAuthHandler : TOKEN_MT_AUTHENTICATE", TAG);
                        dismissProgress();
                        // Must be stored before notifyMTAuthResult(true), which reads the MSISDN
                        // from it.
                        successResp = (AuthResponse)msg.obj;

                        notifyMTAuthResult(true);
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;

                    case TokenValue.TOKEN_ERROR:
                        ELog.i("mtAuthHandler : TOKEN_ERROR", TAG);
                        cancelTimer();
                        SsfResult ssfResult = (SsfResult)msg.obj;
                        // A wrong code gets its own message; other failures are told apart by
                        // network availability.
                        if(ssfResult.resultCode == AccountServerResultCode.INCORRECT_AUTH_CODE) {
                             showAlert(getString(R.string.information), getString(R.string.you_have_entered_incorrect_code));
                        } else {
                            if (!ConnectivityUtils.isMobileNetworkConnected() &&
                                    !ConnectivityUtils.isWifiAvailable())  //no network
                            {
                                showAlert(getString(R.string.information), getString(R.string.check_your_connection));
                            } else {
                                showAlert(getString(R.string.information), getString(R.string.the_verification_has_failed));
                            }
                        }

                        // The method selector is shown again only when the user can actually
                        // switch. It stays hidden for MM or when exactly one method was offered.
                        if (!TextUtils.isEmpty(mCountryCodeLetter2) && mCountryCodeLetter2.equals("MM")
                                || (mIsSMSAvailable && !mIsACSAvailable)
                                || (!mIsSMSAvailable && mIsACSAvailable)) {
                            mVerificationMethodSelector.setVisibility(View.GONE);
                        } else {
                            mVerificationMethodSelector.setVisibility(View.VISIBLE);
                        }
                        break;

                }
            }
        }
    };

    /**
     * Returns false when onCreate has not set mContext or the activity is destroyed or finishing.
     * The handlers and timer use it to drop late callbacks.
     */
    public boolean validateActivity(){
        boolean isUnavailable = mContext == null || isDestroyed() || isFinishing();
        if(isUnavailable) ELog.e("validateActivity. activity is not available now", TAG);
        return !isUnavailable;
    }

    /**
     * Any earlier timer is cancelled so only one countdown runs. onTick does nothing; when 60
     * seconds pass without a successful authentication, onFinish closes the progress dialog and
     * reports failure.
     */
    public void runCountDown(){
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (validateActivity()) {

                    ELog.i("CountdownTimer is finished. show AlertDialog", TAG);
                    cancelTimer();
                    dismissProgress();

                    showAlert(getString(R.string.information), getString(R.string.the_verification_has_failed));

                    // Same selector rule as the authentication failure path.
                    if (!TextUtils.isEmpty(mCountryCodeLetter2) && mCountryCodeLetter2.equals("MM")
                        || (mIsSMSAvailable && !mIsACSAvailable)
                        || (!mIsSMSAvailable && mIsACSAvailable)) {
                    mVerificationMethodSelector.setVisibility(View.GONE);
                    } else {
                    mVerificationMethodSelector.setVisibility(View.VISIBLE);
                    }

                }
            }
        };
        mTimer.start();
    }

    /**
     * Safe to call before any countdown has started, because of the null check.
     */
    protected void cancelTimer() {
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * Looks up the displayed "Name (+code)" text in mCountryNames and uses the same index into
     * countryCode. For example, text matching entry 5 returns countryCode[5]. With no match or an
     * empty field, the calling code is converted from the IMSI's MCC.
     */
    private String getCountryCallingCode(String mImsi) {
        ELog.i("[MT]getCountryCallingCode begin", TAG);
        ELog.i("mCccText = " + mCccText.getText().toString(), TAG);
        String countryCallingCode = null;
        if (!TextUtils.isEmpty(mCccText.getText().toString())) {
            int index = mCountryNames.indexOf(mCccText.getText().toString());
            ELog.i("index = " + index, TAG);
            if (index >= 0 && countryCode[index] != null) {
                countryCallingCode = countryCode[index].toString();
            }
        }
        if (countryCallingCode == null){
            countryCallingCode = NumberUtils.convertMCC2CountryCode(SimUtil.getMCC(mImsi));
        }
        ELog.i("ccc = " + countryCallingCode, TAG);
        ELog.i("[MT]getCountryCallingCode end", TAG);
        return countryCallingCode;
    }

    /**
     * Reapplies the action bar and full-screen settings after rotation, since orientation decides
     * whether the status bar is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hide up button
        getActionBar().setDisplayShowHomeEnabled(false);
        hideStatusbarInLandscape();
    }

    /**
     * The SMS row still selects voice for MM. OK does nothing with an empty number and defaults
     * the type to SMS. Cancel reports failure to the Messenger and finishes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.radio_sms_layout) {
            mRadioSMS.setChecked(true);
            mRadioACS.setChecked(false);

            if ("MM".equals(mCountryCodeLetter2)){
                mAuthType = MT_TYPE_ACS;
            } else {
                mAuthType = MT_TYPE_SMS;
            }

            ELog.i("mAuthType == " + mAuthType, TAG);
        }
        if (id == R.id.radio_acs_layout) {
            mRadioSMS.setChecked(false);
            mRadioACS.setChecked(true);
            mAuthType = MT_TYPE_ACS;
            ELog.i("mAuthType == " + mAuthType, TAG);
        }
        if(id == R.id.button_right){
            if (TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString())) {
                ELog.i("phone number empty", TAG);
            } else {
                if(mAuthType == null) mAuthType = MT_TYPE_SMS;
                // For AR, MX and BR the local-number field's text is put in front of the main
                // number.
                if ("AR".equals(mCountryCodeLetter2) || "MX".equals(mCountryCodeLetter2) || "BR".equals(mCountryCodeLetter2)) {
                    requestAuthCode(mEditArea.getText().toString() + mEditTextPhoneNumber.getText().toString(), getCountryCallingCode(mImsi), mAuthType);
                } else {
                    requestAuthCode(mEditTextPhoneNumber.getText().toString(), getCountryCallingCode(mImsi), mAuthType);
                }
            }
        }
        else if(id == R.id.button_left){
            notifyMTAuthResult(false);
            finish();
        }
    }

    /**
     * Handles results from the country picker and from the voice-call screen; other request codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_COUNTRY:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The picker returns an ISO code. It is mapped to a name and then to a calling
                    // code, shown in the same "Name (+code)" format that getCountryCallingCode
                    // searches for.
                    String selectedCountryISO = data.getExtras().getString("PARAMS_COUNTRY_NAME");
                    if (selectedCountryISO != null) {
                        String countryCallingCode = String.valueOf(countryMap.get(countryNameMap.get(selectedCountryISO)));
                        mCccText.setText(countryNameMap.get(selectedCountryISO) + " (+" + countryCallingCode
                                + ")");
                        EPref.putString("country_name", countryCallingCode);
                        ELog.i("[SelectCountry] NewCallingCode : " + countryCallingCode, TAG);

                        mISOcountryCode = String.valueOf(selectedCountryISO);
                    }

                    // Number length is capped at 20 characters, or 10 when the picked country is
                    // AR, MX or BR.
                    int maxLength = 20;
                    if (mISOcountryCode.equals("AR") || mISOcountryCode.equals("MX") || mISOcountryCode.equals("BR")) {
                        maxLength = 10;
                    }
                    mEditTextPhoneNumber.setFilters(new InputFilter[] { new EasySignupLengthFilter(this, maxLength) });
                }
            }
            break;
        case REQUEST_CODE_ACS:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The code entered on the voice-call screen is sent for authentication under
                    // an untimed progress dialog.
                    String authCode = data.getExtras().getString("acs_code");
                    showProgress(mtAuthHandler, getResources().getString(R.string.please_wait), false);
                    authenticateMTDevice(mImsi, authCode, mAuthType);
                }
            } else if (resultCode == 4) {
                if ("AR".equals(mCountryCodeLetter2) || "MX".equals(mCountryCodeLetter2) || "BR".equals(mCountryCodeLetter2)) {
                    requestAuthCode(mEditArea.getText().toString() + mEditTextPhoneNumber.getText().toString(), getCountryCallingCode(mImsi), mAuthType);
                } else {
                    requestAuthCode(mEditTextPhoneNumber.getText().toString(), getCountryCallingCode(mImsi), mAuthType);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sends TOKEN_MT_AUTH to the caller's Messenger. arg1 carries success or failure, and success
     * also adds the MSISDN under KEY_MSISDN. A RemoteException is only printed.
     */
    private void notifyMTAuthResult(boolean result) {
        ELog.i("notifyMTAuthResult" + ", result = " + result, TAG);

        Message reply = Message.obtain();
        reply.what = TokenValue.TOKEN_MT_AUTH;

        if (result) {
            reply.arg1 = AuthTransaction.RESULT_SUCCESS; //Success
            Bundle data = new Bundle();
            data.putString(KEY_MSISDN, successResp.getMsisdn());
            reply.setData(data);
        } else {
            reply.arg1 = AuthTransaction.RESULT_FAILED; //canceled
        }

        try {
            if(mMessenger != null) {
                mMessenger.send(reply);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape sets the full-screen flag and portrait clears it, so the status bar follows the
     * current orientation.
     */
    private void hideStatusbarInLandscape() {
        Window win = getWindow();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
