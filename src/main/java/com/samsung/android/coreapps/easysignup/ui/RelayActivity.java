/*
 * Relays an easy sign-up request by reading the launching intent's action, auth type and extras,
 * then ending at once, showing a greeting or disclaimer screen, or sending a join, update or test
 * request through EnhancedAccountWrapper. Answers come back along two channels: local broadcasts
 * handled by mLocalEventReceiver (disclaimer start, join result), and Handlers wrapped in
 * Messengers and passed as extra_cb_handler (auth check, disclaimer outcome, silent terms
 * acceptance). The fields filled in initialize (IMSI, auth type, entry point, join service id,
 * disclaimer flag) are read by the request builders, so initialize has to run before any of them.
 * The activity ends by setting a result code wherever the flow stops.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonUtils;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.EasySignUp;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.setting.SettingPreferences;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.util.ServiceListManager;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;

/**
 * Acts like a relay For EasySignUp
 *
 */
public class RelayActivity extends Activity {

    private static final String TAG = RelayActivity.class.getSimpleName();
    /**
     * Request codes used with startActivityForResult and matched in onActivityResult; the
     * greeting, disclaimer and MT-auth codes share one cancel branch there.
     */
    private static final int REQUEST_CODE_GREETING_ACTIVITY = 100;
    private static final int REQUEST_CODE_ACCEPT_DISCLAIMER_ACTIVITY = 200;
    private static final int REQUEST_CODE_MT_AUTH_ACTIVITY = 300;
    private static final int REQUEST_CODE_SETTING_ACTIVITY = 400;
    /**
     * Token put in auth-check requests and compared with msg.what in AcceptDisclaimerAuthHandler
     * and IsAuthRespHandler; it has the same value as REQUEST_CODE_GREETING_ACTIVITY, but the two
     * are used in separate places.
     */
    public static final int TOKEN_IS_AUTH = 100;

    /**
     * SIM identity sent with requests; it comes from the launch intent or else SimUtil, and on
     * multi-SIM devices a successful join broadcast replaces it before the result popup reads it.
     */
    private String mImsi = null;
    private String mAuthType = null;
    /**
     * Stays true unless the join service is neither a preload nor an SDK service; while true the
     * disclaimer screen is shown, and its value goes out as accept_disclaimer in join requests.
     */
    private Boolean mAuthAllServices = true;
    /**
     * Starts from the disclaimer_agreed extra and becomes true when a disclaimer handler gets arg1
     * 0; while true, requestJoin skips the auth check and joins directly.
     */
    private Boolean mIsDisclaimerAgreed = false;
    private boolean mIsAgreeMarketing = false;
    /**
     * Value of the AuthRequestFrom extra; samsungAccount and EULA each pick their own branch in
     * initialize, the receiver and AcceptDisclaimerAuthHandler.
     */
    private String mEntryPoint = null;
    private ProgressDialog mProgressDialog;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Non-null while a dialog from showAlert or showAuthResultPopup is up; both refuse to open
     * another while it is set, and their button handlers clear it.
     */
    private AlertDialog mAlertDialog;
    private int mServiceId = -1;
    /**
     * Created lazily in initialize, only on the SDK path, just before isAuth wraps it in a
     * Messenger.
     */
    private IsAuthRespHandler mIsAuthRespHandler = null;
    /**
     * The service_id extra, or 0 when it is absent; it drives the preload and SDK checks and the
     * service lists built for each request.
     */
    private int mJoinServiceId;
    /**
     * The last list fetched from ServiceListManager while building a request; saveTNCAgreeServices
     * stores it after a successful join, so it is null if no request built one.
     */
    private ArrayList<Integer> mJoinServiceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i("onCreate", TAG);
        // initialize runs before EasySignUp.init, so it can finish the activity or send requests
        // before that init call happens.
        initialize();
        EasySignUp.init(this.getApplication());
    }

    /**
     * Copies the launch extras into fields, ends early when nothing needs doing, then dispatches
     * on the intent action.
     */
    private void initialize() {
        getApplicationContext();
        Intent intent = getIntent();
        String action = intent.getAction();
        ELog.i("initialize action : " + action, TAG);
        // Popup mode is set before any branch, so it is set even when the activity finishes right
        // away.
        EPref.putBoolean("is_popup_mode", true);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // One receiver handles all three actions and is registered before any request goes out;
        // onDestroy's single unregister call removes all three registrations.
        mLocalBroadcastManager.registerReceiver(mLocalEventReceiver, new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_GET_POLICY_FINISHTED"));
        mLocalBroadcastManager.registerReceiver(mLocalEventReceiver, new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY"));
        mLocalBroadcastManager.registerReceiver(mLocalEventReceiver, new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_JOIN_RESULT"));

        if(intent.hasExtra("service_id")) {
            mServiceId = intent.getIntExtra("service_id", -1);
            ELog.i("mServiceId : " + mServiceId, TAG);
        }
        mAuthType = intent.getStringExtra("auth_type");
        mImsi = intent.getStringExtra("imsi");
        // The launch intent's IMSI is preferred; the SIM utility is only the fallback.
        if (mImsi == null){
            mImsi = SimUtil.getIMSI();
        }

        if(intent.hasExtra("AuthRequestFrom")) {
            mEntryPoint = intent.getStringExtra("AuthRequestFrom");
            ELog.i("mEntryPoint : " + mEntryPoint, TAG);
        }

        // The same extra is read a second time with default 0; without service_id, mJoinServiceId
        // stays 0, and that 0 is what the preload and SDK checks below see.
        if (intent.hasExtra("service_id")){
            mJoinServiceId = intent.getIntExtra("service_id", 0);
            ELog.i("mJoinServiceId : " + mJoinServiceId, TAG);
            // A service that is already joined ends with RESULT_OK at once, except when the auth
            // type is 2FA_JOIN, which goes on to the join below.
            if (EasySignUpInterface.isJoined(this, mJoinServiceId)
                    && !"2FA_JOIN".equals(mAuthType)) {
                ELog.i("service was already joined : "+ mJoinServiceId, TAG);
                setResult(RESULT_OK);
                finish();
                return;
            }
        } else if ("samsungAccount".equals(mEntryPoint)
                && EasySignUpInterface.isAuth(this)){
            // Reached only without service_id: a samsungAccount request on an
            // already-authenticated device ends with result code 1.
            ELog.i("service was already joined before SA auth request ", TAG);
            setResult(1);
            finish();
            return;
        }

        boolean preloadType = PackageUtils.isPreloadType(mJoinServiceId);
        boolean isSDKService = PackageUtils.isSDKService(mJoinServiceId);
        ELog.i("preloadType : " + preloadType + " isSDKService : " + isSDKService + " " + mJoinServiceId , TAG);
        // Example: a service id that is neither preload nor SDK sets this false, so
        // requestServiceUpdate and AcceptDisclaimerAuthHandler join without the disclaimer screen.
        if(!preloadType && !isSDKService){
            mAuthAllServices = false;
        }

        mIsDisclaimerAgreed = intent.getBooleanExtra("disclaimer_agreed", false);
        ELog.i("mIsDisclaimerAgreed : " + mIsDisclaimerAgreed, TAG);

        // Both request-auth actions share this branch; any action that matches none of the
        // branches starts nothing.
        if ("com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH".equals(action)
                || "com.samsung.android.coreapps.easysignup.ACTION_SDK_REQ_AUTH".equals(action)) {
            // Non-owner users end with result code 7 and no request is sent.
            if (!CommonUtils.isOwner(this)) {
                ELog.i("owner : false", TAG);
                setResult(7);
                finish();
            } else {
                if (intent.hasExtra("agreeMarketing")) {
                    mIsAgreeMarketing = intent.getBooleanExtra("agreeMarketing", false);
                    ELog.i("mIsAgreeMarketing : " + mIsAgreeMarketing, TAG);
                }
                // TEST, 2FA and 2FA_JOIN each have a direct path; any other auth type, including
                // null, falls through to the auth-state checks.
                if ("TEST".equals(mAuthType)) {
                    requestTestAuth();
                } else if ("2FA".equals(mAuthType)) {
                    request2FAuth();
                } else if ("2FA_JOIN".equals(mAuthType)) {
                    requestJoin();
                } else {
                    // Already authenticated: an SDK service whose id is in the saved terms-agreed
                    // list re-checks auth, an SDK service not in it gets the terms-needed
                    // broadcast, and any other service goes to requestServiceUpdate.
                    if (EasySignUpInterface.isAuth(this)) {
                        if (isSDKService) {
                            if (ServiceListManager.findService("tnc_agree_service_list", mJoinServiceId)) {
                                // The handler has to exist before isAuth, which wraps it in a
                                // Messenger.
                                if (null == mIsAuthRespHandler)
                                    mIsAuthRespHandler = new IsAuthRespHandler();
                                isAuth();
                            } else {
                                Broadcaster.sendBroadcastAuthResp(Broadcaster.SDK_REQ_AUTH_RESP_TNC,
                                        PackageUtils.getServiceAppInfo(mJoinServiceId).packageName);
                                finish();
                            }
                        } else {
                            requestServiceUpdate();
                        }
                    } else {
                        // Not authenticated: a non-null auth type or a samsungAccount entry joins
                        // directly; otherwise the greeting screen comes first, and its OK result
                        // leads to requestJoin in onActivityResult.
                        if (mAuthType != null) {
                            requestJoin();
                        } else {
                            if (!"samsungAccount".equals(mEntryPoint)) {
                                Intent it = new Intent(this, GreetingDialogActivity.class);
                                startActivityForResult(it, REQUEST_CODE_GREETING_ACTIVITY);
                            } else {
                                requestJoin();
                            }
                        }
                    }
                }
            }
        }else if ("com.samsung.android.coreapps.easysignup.ACTION_LAUNCH_EASY_SIGNUP_BY_SETTING".equals(action)){
            // No access token for this IMSI means sign-up has not happened, so the greeting flow
            // runs; otherwise settings opens and this activity closes.
            if (EnhancedAccountWrapper.getAccessToken(getApplicationContext(), mImsi) == null){
                Intent it = new Intent(this, GreetingDialogActivity.class);
                startActivityForResult(it, REQUEST_CODE_GREETING_ACTIVITY);
            } else {
                Intent it = new Intent(this, SettingPreferences.class);
                startActivity(it);
                finish();
            }
        }else if ("com.samsung.android.coreapps.easysignup.ACTION_ACCESS_SETTING".equals(action)){
            // This action opens settings with no token check.
            Intent it = new Intent(this, SettingPreferences.class);
            startActivity(it);
            finish();
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this can touch dialogs and fields
     * directly.
     */
    private BroadcastReceiver mLocalEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.i("mLocalEventReceiver - action : " + intent.getAction(), TAG);

            String action = intent.getAction();
            if ("com.samsung.android.coreapps.easysignup.ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY".equals(action)) {
                startAcceptDisclaimer(intent);
            }else if ("com.samsung.android.coreapps.easysignup.ACTION_JOIN_RESULT".equals(action)) {
                // A missing extra_join_result defaults to 1, the failure value, so a broadcast
                // without it counts as a failure.
                int result = intent.getIntExtra("extra_join_result", 1);
                ELog.i("JoinResult - result : " + result, TAG);
                if (result == 1) {
                    // A recoverable failure is left alone: no broadcast, dialog or finish happens
                    // here.
                    boolean isRecoverabled = intent.getBooleanExtra("recovery", false);
                    if(!isRecoverabled){
                        Broadcaster.sendBroadcastAuthResp(Broadcaster.SDK_REQ_AUTH_RESP_FAIL, null);

                        // samsungAccount callers get result code 1 with no dialog; everyone else
                        // gets the retry dialog, whose Retry button calls requestJoin again.
                        if("samsungAccount".equals(mEntryPoint)){
                            RelayActivity.this.setResult(1);
                            RelayActivity.this.finish();
                        }else{
                            showAlert(getString(R.string.esu_information), String.format(getString(R.string.the_verification_has_failed)));
                        }
                    }
                } else {
                    ELog.i("notify Auth Result - result : " + result, TAG);
                    // Any result other than 1 counts as success; the agreed ids are saved before
                    // the broadcast so later SDK requests in initialize find them in
                    // tnc_agree_service_list.
                    saveTNCAgreeServices();
                    Broadcaster.sendBroadcastAuthResp(Broadcaster.SDK_REQ_AUTH_RESP_REGISTER, null);

                    // Join type 0, or a missing type, gets user feedback; other types go straight
                    // to RESULT_OK.
                    if (intent.getIntExtra("extra_join_type", 0) == 0) {

                        // On multi-SIM devices the broadcast's IMSI replaces the stored one so the
                        // popup shows the number of the verified SIM; the popup sets the result
                        // and finishes itself, hence the return.
                        if(DeviceUtils.isMultiSimDevice()){
                            mImsi = intent.getStringExtra("imsi");
                            if(mImsi == null){
                                mImsi = SimUtil.getIMSI();
                            }
                            showAuthResultPopup();
                            return;
                        }else{
                            Toast.makeText(RelayActivity.this, R.string.verification_complete, Toast.LENGTH_LONG).show();
                        }
                    }

                    RelayActivity.this.setResult(RESULT_OK);
                    RelayActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ELog.i("requestCode = " + requestCode + ", resultCode = " + resultCode, TAG);
        // A greeting, disclaimer or MT-auth child that cancels or returns 7 passes that code on as
        // this activity's result and ends it.
        if ((requestCode == REQUEST_CODE_GREETING_ACTIVITY
                || requestCode == REQUEST_CODE_ACCEPT_DISCLAIMER_ACTIVITY
                || requestCode == REQUEST_CODE_MT_AUTH_ACTIVITY)
                && (resultCode == RESULT_CANCELED || resultCode == 7)) {
            setResult(resultCode);
            dismissProgressBar();
            finish();
        }

        // Greeting accepted: the URL setup is requested before the join starts.
        if (requestCode == REQUEST_CODE_GREETING_ACTIVITY && resultCode == RESULT_OK) {
            CheckURLTask.requestSetUrl(this.getApplicationContext());
            requestJoin();
        }

        // Disclaimer accepted while still unauthenticated only shows a spinner; the join request
        // is made by the extra_cb_handler handler when it gets arg1 0, not here.
        if (requestCode == REQUEST_CODE_ACCEPT_DISCLAIMER_ACTIVITY && resultCode == RESULT_OK) {
            Context context = getApplicationContext();
            if(!EasySignUpInterface.isAuth(context)){
                showProgressBar(R.string.validating_phone_number);
            }
        }

        // The settings child's result code is passed through unchanged.
        if (requestCode == REQUEST_CODE_SETTING_ACTIVITY){
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes any spinner before the window goes away, and removes all three receiver
        // registrations in one call.
        ELog.i("onDestroy", TAG);
        dismissProgressBar();
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalEventReceiver);
        }
        super.onDestroy();
    }

    /**
     * Start the AcceptDisclaimerActivity for accept disclaimer
     *
     */
    private void startAcceptDisclaimer(Intent intent) {
        // The spinner is removed first so it neither sits over the disclaimer screen nor stays up
        // on the cancel path.
        dismissProgressBar();

        // On a locked screen with a ringing phone the screen is skipped, and the cancel branch of
        // onActivityResult runs directly and finishes with RESULT_CANCELED.
        if (DeviceUtils.isScreenLocked() && DeviceUtils.isPhoneRinging()) {
            ELog.i("phone calling - exiting...", TAG);
            onActivityResult(REQUEST_CODE_ACCEPT_DISCLAIMER_ACTIVITY, RESULT_CANCELED, null);
        } else {
            ELog.i("start AcceptDisclaimerActivity", TAG);
            Intent it = new Intent(this, AcceptDisclaimerActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a disclaimer screen already at the top
            // instead of stacking a second one.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The incoming Messenger is passed on, so the disclaimer screen reports to the handler
            // that built the intent, for example AcceptDisclaimerActivityHandler or
            // AcceptDisclaimerActivityUpdateHandler.
            it.putExtra("extra_cb_handler"
                    , (Parcelable) intent.getParcelableExtra("extra_cb_handler"));

            String authType = intent.getStringExtra("auth_type");
            if (authType != null) {
                it.putExtra("auth_type", authType);
            }

            String entryPoint = intent.getStringExtra("AuthRequestFrom");
            it.putExtra("AuthRequestFrom", entryPoint);

            ArrayList<Integer> listServiceId = intent.getIntegerArrayListExtra("service_id_list");
            it.putIntegerArrayListExtra("service_id_list", listServiceId);
            it.putExtra("token", System.currentTimeMillis());

            startActivityForResult(it, REQUEST_CODE_ACCEPT_DISCLAIMER_ACTIVITY);
        }
    }

    /**
     * Replaces any current spinner with one showing stringId; cancelling it ends with
     * RESULT_CANCELED, touches outside do not cancel it, and nothing is shown once the activity is
     * finishing.
     */
    private void showProgressBar(int stringId) {
        ELog.i("showProgressBar", TAG);

        dismissProgressBar();

        if(!isFinishing()){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(stringId));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * Clearing the field makes repeated calls harmless and lets showProgressBar start fresh.
     */
    private void dismissProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows the retry/cancel dialog after a failure and ignores further calls while one is open,
     * so repeated failures do not stack dialogs; Retry clears the field before requestJoin so a
     * later failure can show a new dialog.
     */
    protected void showAlert(final CharSequence title, final CharSequence message) {
        dismissProgressBar();

        if(!isFinishing() && mAlertDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAlertDialog = null;
                            requestJoin();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAlertDialog = null;
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });

            // A back-key cancel does not clear mAlertDialog, but the activity finishes in the same
            // step.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    /**
     * Shows the number verified for mImsi; OK, back and cancel all end with RESULT_OK.
     */
    public void showAuthResultPopup() {
        dismissProgressBar();
        if(!isFinishing() && mAlertDialog == null){
            String msisdn = EnhancedAccountWrapper.getMsisdn(mImsi);

            String number = PhoneNumberUtils.formatNumber(msisdn);

            // The plus sign is added here, so the body is the verified-number text, a blank line,
            // then "+" and the number as formatted by PhoneNumberUtils.
            String bodyMsg = getString(R.string.the_verified_number_is) + "\n\n" + "+" + number;

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.esu_information)
                    .setMessage(bodyMsg)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAlertDialog = null;
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

            // Consuming the back key here stops the dialog's own cancel handling, so this listener
            // sets the result and finishes directly.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isConsumed = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                            isConsumed = true;
                            break;
                        default:
                            break;
                    }
                    return isConsumed;
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });

            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    /**
     * Sends ACTION_JOIN with every launch extra; putExtras runs after imsi is set, so an imsi
     * extra in the launch intent overwrites the one just put.
     */
    private void requestTestAuth() {
        ELog.i("test auth start", TAG);
        Intent it = new Intent();
        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        it.putExtra("imsi", mImsi);
        it.putExtras(getIntent().getExtras());
        EnhancedAccountWrapper.register(getApplicationContext(), it);
    }

    /**
     * Unless the disclaimer is already agreed or the account is registered, this first asks for
     * the auth state and lets AcceptDisclaimerAuthHandler choose the next step; otherwise it joins
     * directly. The spinner is shown either way and later cleared by a dialog or by finishing.
     */
    private void requestJoin() {
        if(!mIsDisclaimerAgreed && !EnhancedAccountWrapper.isRegistered()) {
            Intent it = new Intent();
            it.putExtra("imsi", mImsi);
            it.putExtra("token", TOKEN_IS_AUTH);
            it.putExtra("extra_cb_handler",
                    new Messenger(new AcceptDisclaimerAuthHandler()));
            EnhancedAccountWrapper.isAuthenticated(getApplicationContext(), it);
        } else
            requestJoinWithoutDisclaimer();
        showProgressBar(R.string.in_progress);
    }

    /**
     * Builds the ACTION_JOIN request from the fields set in initialize and refreshes
     * mJoinServiceList, which saveTNCAgreeServices stores after a successful join.
     */
    public void requestJoinWithoutDisclaimer() {
        Intent it = new Intent();
        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        if (mAuthType != null) {
            it.putExtra("auth_type", mAuthType);
        }
        it.putExtra("imsi", mImsi);

        it.putExtra("agreeMarketing", mIsAgreeMarketing);
        it.putExtra("AuthRequestFrom", mEntryPoint);
        // accept_disclaimer carries mAuthAllServices, which is false for a service that is neither
        // preload nor SDK.
        it.putExtra("accept_disclaimer", mAuthAllServices);
        it.putExtra("disclaimer_agreed", mIsDisclaimerAgreed);
        mJoinServiceList = ServiceListManager.getServiceList(getApplicationContext(), mJoinServiceId);
        it.putIntegerArrayListExtra("service_id_list", mJoinServiceList);

        EnhancedAccountWrapper.register(getApplicationContext(), it);
    }

    /**
     * Hands the whole launch intent to confirm2FA and returns RESULT_OK at once, without waiting
     * for a reply.
     */
    private void request2FAuth() {
        ELog.i("request 2F Auth", TAG);
        EnhancedAccountWrapper.confirm2FA(getIntent());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Handles the auth-state reply to requestJoin. If authenticated: EULA joins directly,
     * samsungAccount accepts terms silently, and any other entry sees the disclaimer. If not: when
     * mAuthAllServices is set, samsungAccount accepts silently and any other entry sees the
     * disclaimer; otherwise it joins without the disclaimer.
     */
    private class AcceptDisclaimerAuthHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ELog.i("AcceptDisclaimerAuthHandler called", TAG);
            Context context = getApplicationContext();
            if (msg.what == TOKEN_IS_AUTH) {
                Bundle bundle = msg.getData();
                // A missing is_auth key reads as false and takes the unauthenticated branch.
                boolean isAuth = bundle.getBoolean("is_auth");
                ELog.i("TOKEN_IS_AUTH : " + isAuth, TAG);
                if (isAuth) {
                    if ("EULA".equals(mEntryPoint)) {
                        requestJoinWithoutDisclaimer();
                    } else if (!"samsungAccount".equals(mEntryPoint)) {
                        // The intent goes straight to startAcceptDisclaimer, not out as a
                        // broadcast, and the screen's answer reaches
                        // AcceptDisclaimerActivityHandler.
                        Intent intent = createAcceptDisclaimerIntent();
                        startAcceptDisclaimer(intent);
                    }else{
                        // Silent acceptance: the terms info is created with no screen shown, and
                        // HttpRespHandler continues the join when it succeeds.
                        Intent it = new Intent();
                        it.putExtra("token", Constant.TOKEN_ACCEPT_DISCLAIMER_SILENTLY);
                        it.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
                        it.putExtra("agreeMarketing", mIsAgreeMarketing);
                        it.putExtra("imsi", mImsi);
                        EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), it);
                    }
                } else {
                    if(mAuthAllServices){
                        if (!"samsungAccount".equals(mEntryPoint)){
                            Intent intent = createAcceptDisclaimerIntent();
                            startAcceptDisclaimer(intent);
                        } else {
                            Intent it = new Intent();
                            it.putExtra("token", Constant.TOKEN_ACCEPT_DISCLAIMER_SILENTLY);
                            it.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
                            it.putExtra("agreeMarketing", mIsAgreeMarketing);
                            it.putExtra("imsi", mImsi);
                            EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), it);
                        }
                    } else {
                        requestJoinWithoutDisclaimer();
                    }
                }
            }else if (msg.what == Constant.TOKEN_ERROR){
                // An error reply shows the retry dialog.
                showAlert(getString(R.string.esu_information), String.format(getString(R.string.the_verification_has_failed)));
            }
        }

        /**
         * Carries the same extras as the intent built in requestServiceUpdate, but with
         * AcceptDisclaimerActivityHandler, so acceptance leads to a join rather than a service
         * update.
         */
        private Intent createAcceptDisclaimerIntent() {
            ELog.i("createAcceptDisclaimerIntent", TAG);
            Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY");
            intent.putExtra("imsi", mImsi);
            intent.putExtra("auth_type", mAuthType);
            intent.putExtra("AuthRequestFrom", mEntryPoint);
            Messenger messenger = new Messenger(new AcceptDisclaimerActivityHandler());
            intent.putExtra("extra_cb_handler" , messenger);
            mJoinServiceList = ServiceListManager.getServiceList(getApplicationContext(), mJoinServiceId);
            intent.putIntegerArrayListExtra("service_id_list", mJoinServiceList);
            return intent;
        }
    }

    /**
     * arg1 0 means the disclaimer was accepted: it records the agreement and sends the join. Any
     * other arg1 just finishes with whatever result was last set.
     */
    private class AcceptDisclaimerActivityHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ELog.i("AcceptDisclaimerActivityHandler called", TAG);
            if (msg.what == Constant.TOKEN_ACCEPT_DISCLAIMER_ACTIVITY) {
                if (msg.arg1 == 0) {
                    mIsDisclaimerAgreed = true;
                    requestJoinWithoutDisclaimer();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * For an already-authenticated non-SDK service: with mAuthAllServices set, the disclaimer is
     * shown and acceptance leads to updateService; otherwise it falls back to a full join request.
     */
    private void requestServiceUpdate(){
        if(mAuthAllServices){
            ELog.i("ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY", TAG);
            Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY");
            intent.putExtra("imsi", mImsi);
            intent.putExtra("auth_type", mAuthType);
            intent.putExtra("AuthRequestFrom", mEntryPoint);
            Messenger messenger = new Messenger(new AcceptDisclaimerActivityUpdateHandler());
            intent.putExtra("extra_cb_handler" , messenger);
            mJoinServiceList = ServiceListManager.getServiceList(getApplicationContext(), mJoinServiceId);
            intent.putIntegerArrayListExtra("service_id_list", mJoinServiceList);
            startAcceptDisclaimer(intent);
        } else{
            requestJoinWithoutDisclaimer();
        }
    }

    /**
     * Sends only the refreshed service list to updateService, with no IMSI, auth type or marketing
     * flag.
     */
    private void requestServiceUpdateWithoutDisclaimer() {
        Intent it = new Intent();
        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        mJoinServiceList = ServiceListManager.getServiceList(getApplicationContext(), mJoinServiceId);
        it.putIntegerArrayListExtra("service_id_list", mJoinServiceList);
        EnhancedAccountWrapper.updateService(getApplicationContext(), it);
    }

    /**
     * Same as AcceptDisclaimerActivityHandler, except that acceptance calls the service-update
     * path instead of a join.
     */
    private class AcceptDisclaimerActivityUpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ELog.i("AcceptDisclaimerActivityHandler called", TAG);
            if (msg.what == Constant.TOKEN_ACCEPT_DISCLAIMER_ACTIVITY) {
                if (msg.arg1 == 0) {
                    mIsDisclaimerAgreed = true;
                    requestServiceUpdateWithoutDisclaimer();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Handles the reply to silent terms creation: on success it records the current time as the
     * terms-setting time for mImsi and then joins; TOKEN_ERROR shows the retry dialog.
     */
    private class HttpRespHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == Constant.TOKEN_ACCEPT_DISCLAIMER_SILENTLY){
                EnhancedAccountWrapper.setTNCsettingTime(mImsi, System.currentTimeMillis());
                requestJoinWithoutDisclaimer();
            }else if (msg.what == Constant.TOKEN_ERROR){
                showAlert(getString(R.string.esu_information), String.format(getString(R.string.the_verification_has_failed)));
            }
        }
    }
    /**
     * Built in the activity's constructor on the main thread, so its messages run on the main
     * looper.
     */
    HttpRespHandler httpRespHandler = new HttpRespHandler();

    /**
     * Saves the SDK service ids plus the last join list under tnc_agree_service_list; with no SDK
     * list, only the join list is saved as it is. Example: SDK list [5, 6] and join list [9] saves
     * [5, 6, 9].
     */
    private void saveTNCAgreeServices(){
        ArrayList<Integer> sdkList = PackageUtils.getSDKServiceList();
        if(null == sdkList) {
            ServiceListManager.saveServiceList("tnc_agree_service_list", mJoinServiceList);
        } else {
            if(null != mJoinServiceList) {
                sdkList.addAll(mJoinServiceList);
            }
            ServiceListManager.saveServiceList("tnc_agree_service_list", sdkList);
        }
    }

    /**
     * Requests the auth state with IsAuthRespHandler as the reply target; mIsAuthRespHandler must
     * already be set, as initialize does before calling this.
     */
    private void isAuth() {
        Messenger messenger = new Messenger(mIsAuthRespHandler);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH");
        intent.setFlags(32);
        intent.putExtra("extra_cb_handler", messenger);
        intent.putExtra("token", TOKEN_IS_AUTH);
        intent.putExtra("imsi", mImsi);
        EnhancedAccountWrapper.isAuthenticated(getApplicationContext(), intent);
    }

    /**
     * If auth is confirmed, tells the SDK app that registration succeeded and closes. If not, it
     * sends a deauth result for mImsi and runs requestJoin. Any other what reports failure to the
     * SDK app and closes.
     */
    private class IsAuthRespHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ELog.i("IsAuthRespHandler called", TAG);
            Context context = getApplicationContext();
            if (msg.what == TOKEN_IS_AUTH) {
                Bundle bundle = msg.getData();
                boolean isAuth = bundle.getBoolean("is_auth");
                ELog.i("TOKEN_IS_AUTH : " + isAuth, TAG);
                if (isAuth) {
                    Broadcaster.sendBroadcastAuthResp(Broadcaster.SDK_REQ_AUTH_RESP_REGISTER,
                            PackageUtils.getServiceAppInfo(mJoinServiceId).packageName);
                    finish();
                } else {
                    Broadcaster.sendDeauthResult(0, mImsi);
                    requestJoin();
                }
            } else {
                Broadcaster.sendBroadcastAuthResp(Broadcaster.SDK_REQ_AUTH_RESP_FAIL,
                        PackageUtils.getServiceAppInfo(mJoinServiceId).packageName);
                finish();
            }
        }
    }
}
