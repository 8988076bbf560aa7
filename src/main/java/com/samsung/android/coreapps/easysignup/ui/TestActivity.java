/*
 * A developer test screen for the sign-up component. Each public method that takes a View works as
 * a click handler: it sends one request through static wrapper calls, broadcasts, or activity and
 * service intents, then shows the outcome in a toast, the action bar title or the log. Replies
 * come back in two ways. A broadcast receiver registered in onCreate handles the result actions.
 * Handlers wrapped in a Messenger travel inside the request intent under EXTRA_CB_HANDLER.
 * onCreate binds the check boxes and text fields that the click handlers read, and it registers
 * the receiver and a content observer that onDestroy later removes. Three switches reflect and
 * toggle the on/off status of service ids 0, 1 and 2.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.Toast;

import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.service.AutoMOAuthService;
import com.samsung.android.coreapps.easysignup.service.SamsungAccountService;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.SelfUpgradeUtils;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;

/**
 * Holds no request state of its own beyond the bound views and a shared reply handler, so each
 * button press builds a fresh intent from the current field contents.
 */
public class TestActivity extends Activity {

    private static final String TAG = "TestActivity";

    /**
     * Activity action used in several places: btnReqAuth, btn2FAuth and btn2FAJoin start it, and
     * the notification built in btnUpdateAlarm wraps it in a PendingIntent.
     */
    public static final String ACTION_REQ_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH";

    private static final String EULA_SETUP_WIZARD = "com.sec.android.app.SecSetupWizard.DEVICE_EULA_TC_PP_AGREEMENTS";

    /**
     * Result codes carried in the result broadcasts. The receiver reads them with RESULT_FAILED as
     * the default, so a broadcast that lacks the extra is shown as a failure.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;

    public static final String EXTRA_AUTH_RESULT = "extra_auth_result";
    public static final String EXTRA_DEAUTH_RESULT = "extra_deauth_result";
    public static final String EXTRA_LOGIN_RESULT = "extra_login_result";
    public static final String EXTRA_SERVICE_ON_RESULT = "extra_service_on_result";
    public static final String EXTRA_SERVICE_OFF_RESULT = "extra_service_off_result";

    /**
     * These five actions, plus the 2FA push action, are the filter registered in onCreate; a
     * broadcast with any other action never reaches mEasySignUpReceiver.
     */
    public static final String ACTION_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT";
    public static final String ACTION_DEAUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";
    public static final String ACTION_LOGIN_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";
    public static final String ACTION_SERVICE_ON_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT";
    public static final String ACTION_SERVICE_OFF_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT";
    public static final String EXTRA_FORCE_AUTH = "force_auth";

    /**
     * The activity itself, kept under a field name so the anonymous listeners and handlers below
     * can pass a Context without writing TestActivity.this.
     */
    private final Context mContext = this;
    /** Service ID for authentication */
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String ACTION_GET_POLICY = "com.samsung.android.coreapps.easysignup.ACTION_GET_POLICY";

    public static final String SETUPWIZARD_COMPLETE = "com.sec.android.app.secsetupwizard.SETUPWIZARD_COMPLETE";

    public static final String ACTION_IS_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH";
    public static final String EXTRA_AGREE_MARKETING = "agreeMarketing";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";

    public static final String ACTION_REQ_DEAUTH = "com.samsung.android.coreapps.easysignup.ACTION_REQ_DEAUTH";

    public static final String EXTRA_CB_HANDLER = "extra_cb_handler";

    /**
     * Message what codes. RespHandler reacts to TOKEN_IS_AUTH and TOKEN_CREATE_TNC_INFO, and
     * LoginRespHandler reacts to TOKEN_LOGIN and TOKEN_CREATE_TNC_INFO.
     */
    public static final int TOKEN_IS_AUTH = 100;
    public static final int TOKEN_CREATE_TNC_INFO = 200;
    public static final int TOKEN_GET_POLICY = 300;
    private static final int TOKEN_LOGIN_RESULT = 400;

    public static final String ACTION_LOGIN = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN";
    private static final int TOKEN_LOGIN = 170;
    public static final String EXTRA_CHECK_AUTH_TYPE_ONLY = "extra_check_auth_type_only";
    /**
     * Bundle keys read from the is-auth reply. KEY_AUTH_TYPE is also the extra key that selects
     * the request flavour in the 2FA and join requests.
     */
    public static final String KEY_IS_AUTH = "is_auth";
    public static final String KEY_AUTH_TYPE = "auth_type";

    public static final String EXTRA_IMSI = "imsi";

    /**
     * Dispatches on the broadcast action. Auth and deauth results end the activity. Login and
     * service on/off results only show a toast. The 2FA push copies the received code into the
     * field that btn2FAuth later sends back.
     */
    private BroadcastReceiver mEasySignUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ELog.i("mEasySignUpReceiver - action : " + action, TAG);
            if (ACTION_AUTH_RESULT.equals(action)) {
                // If the extra is missing this falls back to RESULT_FAILED, so the title reads
                // "Not authenticated".
                int result = intent.getIntExtra(EXTRA_AUTH_RESULT, RESULT_FAILED);
                ELog.i(" result : " + result, TAG);
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    // On success the title includes the number reported by the interface, the same
                    // text that onResume builds.
                    actionBar.setTitle(result == RESULT_SUCCESS ? "authenticated : " + EasySignUpInterface.getMsisdn()
                            : "Not authenticated");
                }
                // The activity finishes after any auth result, success or failure, so the updated
                // title is only visible briefly.
                finish();
            } else if (ACTION_DEAUTH_RESULT.equals(action)){
                int result = intent.getIntExtra(EXTRA_DEAUTH_RESULT, RESULT_FAILED);
                ELog.i("result : " + result, TAG);
                Toast.makeText(context, "Deauth : " + (result == RESULT_SUCCESS), Toast.LENGTH_SHORT).show();
                finish();
            } else if (ACTION_LOGIN_RESULT.equals(action)) {
                int result = intent.getIntExtra(EXTRA_LOGIN_RESULT, RESULT_FAILED);
                // -1 marks a result broadcast that carried no service id; the value is only
                // logged.
                int serviceId = intent.getIntExtra(EXTRA_SERVICE_ID, -1);
                ELog.i("result : " + result + " / serviceId : " + serviceId, TAG);
                Toast.makeText(context, "Login : " + (result == RESULT_SUCCESS), Toast.LENGTH_SHORT).show();
            } else if (ACTION_SERVICE_ON_RESULT.equals(action)) {
                int result = intent.getIntExtra(EXTRA_SERVICE_ON_RESULT, RESULT_FAILED);
                int serviceId = intent.getIntExtra(EXTRA_SERVICE_ID, -1);
                ELog.i("result : " + result + " / serviceId : " + serviceId, TAG);
                Toast.makeText(context, "Service On " + (result == RESULT_SUCCESS), Toast.LENGTH_SHORT).show();
            } else if (ACTION_SERVICE_OFF_RESULT.equals(action)) {
                int result = intent.getIntExtra(EXTRA_SERVICE_OFF_RESULT, RESULT_FAILED);
                int serviceId = intent.getIntExtra(EXTRA_SERVICE_ID, -1);
                ELog.i("result : " + result + " / serviceId : " + serviceId, TAG);
                Toast.makeText(context, "Service Off " + (result == RESULT_SUCCESS), Toast.LENGTH_SHORT).show();
            } else if ("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH".equals(action)) {
                String authCode = intent.getStringExtra("auth_code");
                // Broadcasts registered without a Handler arrive on the main thread, so this
                // cannot run before onCreate has returned and set the layout that contains this
                // field.
                EditText authCodeEdit = (EditText)findViewById(R.id.auth_code_2fa_req_pushed);
                authCodeEdit.setText(authCode);
            }
        }
    };
    /**
     * Bound in onCreate and null before it. The click handlers assume the layout has been set.
     */
    private CheckBox mFromSA;
    private CheckBox mAgreeMarketingCheckBox;
    private EditText mServiceId;
    private EditText mDeleteServiceId;

    /**
     * Starts the auth activity for a result with request code 0, which onActivityResult only logs.
     * When the box is unchecked the AuthRequestFrom extra is put as null. A missing target
     * activity is caught and printed, so the tap does nothing instead of crashing.
     */
    public void btnReqAuth(View v) {
        Intent i = new Intent(ACTION_REQ_AUTH);
        i.putExtra("AuthRequestFrom", mFromSA.isChecked() ? "samsungAccount" : null);
        i.putExtra(EXTRA_AGREE_MARKETING, mAgreeMarketingCheckBox.isChecked());
        try {
            startActivityForResult(i, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by btnIsAuth and btnRecovery. It is created while the activity is constructed on the
     * main thread, so its messages are handled there and toasts are allowed.
     */
    private RespHandler respHandler = new RespHandler();

    /**
     * Reply handler for the is-auth and recovery requests. Any message whose what is not one of
     * its two tokens is logged as "called" and otherwise ignored.
     */
    private class RespHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ELog.i("RespHandler called", TAG);
            if (msg.what == TOKEN_IS_AUTH) {
                ELog.i("TOKEN_IS_AUTH : " + msg.getData(), TAG);
                Bundle bundle = msg.getData();
                // getBoolean returns false when the key is absent, so a reply without the flag is
                // shown as isAuth = false.
                boolean isAuth = bundle.getBoolean(KEY_IS_AUTH);
                String authType = bundle.getString(KEY_AUTH_TYPE);
                Toast.makeText(TestActivity.this, "isAuth = " + isAuth + " / authType = " + authType, Toast.LENGTH_SHORT).show();
            } else if (msg.what == TOKEN_CREATE_TNC_INFO) {
                ELog.i("TOKEN_CREATE_TNC_INFO_RESULT : " + msg.getData(), TAG);
            }
        }
    }

    /**
     * Reply handler for btnLogin. A new instance is made for each tap. arg1 == 0 counts as success
     * and any other arg1 counts as failure.
     */
    private class LoginRespHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ELog.i("LoginRespHandler called", TAG);
            if (msg.what == TOKEN_LOGIN) {
                ELog.i("TOKEN_LOGIN : " + msg.getData(), TAG);
                Bundle bundle = msg.getData();
                if (msg.arg1 == 0) {
                    Toast.makeText(TestActivity.this, "login successful", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, "login failed", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == TOKEN_CREATE_TNC_INFO) {
                ELog.i("TOKEN_CREATE_TNC_INFO_RESULT : " + msg.getData(), TAG);
            }
        }
    }

    public static final String ACTION_HEART_BEAT = "com.samsung.android.coreapps.easysignup.ACTION_HEART_BEAT";

    /**
     * The intent has no action and only carries the Messenger and the token 100. RespHandler shows
     * a toast only when the reply's what equals TOKEN_IS_AUTH.
     */
    public void btnIsAuth(View v) {
        Messenger cbHandler = new Messenger(respHandler);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CB_HANDLER, cbHandler);
        intent.putExtra("token", TOKEN_IS_AUTH);
        EnhancedAccountWrapper.isAuthenticated(mContext, intent);
    }

    /**
     * Sends no request; it only shows a toast.
     */
    public void btnExpireAccessToken(View v) {
        Toast.makeText(mContext, "Unused Transaction ExpireTokenService called", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends no request; it only shows a toast.
     */
    public void btnExpireRefreshToken(View v) {
        Toast.makeText(mContext, "Unused Transaction ExpireTokenService called", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a login for service id 0 with whatever access token is typed in the field, including
     * an empty string. The reply goes to a fresh LoginRespHandler.
     */
    public void btnLogin(View v) {
        EditText inputAccessToken = (EditText)findViewById(R.id.inputAccessToken);
        Intent i = new Intent();
        i.putExtra(EXTRA_SERVICE_ID, 0); // 0 for CT
        i.putExtra(EXTRA_ACCESS_TOKEN, inputAccessToken.getText().toString());
        Messenger cbHandler = new Messenger(new LoginRespHandler());
        i.putExtra(EXTRA_CB_HANDLER, cbHandler);
        EnhancedAccountWrapper.login(mContext, i);
    }

    /**
     * Asks the wrapper to start its heart beat. Nothing is reported back here.
     */
    public void btnHeartBeat(View v) {
        EnhancedAccountWrapper.startHeartBeat(mContext);
    }

    /**
     * Sends no request; it only shows a toast.
     */
    public void btnUpdateGcmId(View v) {
        Toast.makeText(mContext, "Unused Transaction UpdateTransaction called", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends no request; it only shows a toast.
     */
    public void btnGetUser(View v) {
        Toast.makeText(mContext, "Unused Transaction GetUserTransaction called", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unregisters by a one-element list that holds the current SIM's IMSI. No callback is
     * attached, so this method reports nothing itself.
     */
    public void btnDeAuth(View v) {
		Intent it = new Intent();
		ArrayList<String> imsi_list = new ArrayList<String>();

		imsi_list.add(SimUtil.getIMSI());
		it.putStringArrayListExtra("imsi_list", imsi_list);

		EnhancedAccountWrapper.unregister(it);
	}

    /**
     * An empty or unbound field goes to the else branch. Text that is not a number shows a toast
     * and returns before anything is sent. Any text that parses, such as "3", is sent unchanged as
     * the service id for unregister.
     */
    public void btnDeleteService(View v) {
        if (mDeleteServiceId != null && !TextUtils.isEmpty(mDeleteServiceId.getText().toString())) {
            Intent it = new Intent();
            try {
                it.putExtra(EXTRA_SERVICE_ID, Integer.parseInt(mDeleteServiceId.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "NumberFormat is not proper", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext, mDeleteServiceId.getText().toString(), Toast.LENGTH_SHORT).show();
            EnhancedAccountWrapper.unregister(it);
        } else {
            Toast.makeText(this, "DeleteServiceId should be greater than zero", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the account service explicitly. The toast only confirms that the start was requested,
     * not that it produced a result.
     */
    public void btnGetSamsungAccountGuid(View v) {
        Intent i = new Intent(mContext, SamsungAccountService.class);
        mContext.startService(i);
        Toast.makeText(this, "call SamsungAccountService", Toast.LENGTH_SHORT).show();
    }

    /**
     * serviceId starts at -1 and changes only when the text parses. Tracing inputs: "3" shows "3
     * features : " followed by the wrapper's value, "-2" is rejected by the < 0 check, "abc" shows
     * the number-format toast, and an empty field is rejected. 0 is accepted.
     */
    public void btnGetSupportedFeatures(View v) {
        int serviceId = -1;
        if (mServiceId != null && !TextUtils.isEmpty(mServiceId.getText().toString())) {
            try {
                serviceId = Integer.parseInt(mServiceId.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "NumberFormat is not proper", Toast.LENGTH_SHORT).show();
                return;
            }

            if (serviceId < 0) {
                Toast.makeText(this, "ServiceId should be greater than zero", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, serviceId + " features : " + EnhancedAccountWrapper.getSupportedFeatures(mContext, serviceId), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(this, "ServiceId should be greater than zero", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same parsing and checks as btnGetSupportedFeatures, but the toast shows whether the
     * interface reports the service as joined. For example, "1" shows "join : true" or "join :
     * false".
     */
    public void btnIsJoined(View v) {
        int serviceId = -1;
        if (mServiceId != null && !TextUtils.isEmpty(mServiceId.getText().toString())) {
            try {
                serviceId = Integer.parseInt(mServiceId.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "NumberFormat is not proper", Toast.LENGTH_SHORT).show();
                return;
            }

            if (serviceId < 0) {
                Toast.makeText(this, "ServicdId should be greater than zero", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "join : " + EasySignUpInterface.isJoined(mContext, serviceId), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Servicd ID should be greater than zero", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Passes a null intent and the application context, so the request carries no extras or
     * callback.
     */
    public void btnGetPolicy(View v) {
        EnhancedAccountWrapper.getPolicy(getApplicationContext(), null);
    }

    public void btnIsValid(View v) {
        Toast.makeText(mContext, "Unused Transaction IsValidTransaction called", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a recovery request keyed by the current IMSI and reuses respHandler for the reply.
     * Replies are acted on only for the two tokens that RespHandler checks.
     */
    public void btnRecovery(View v) {
        Intent i = new Intent();
        i.putExtra(EXTRA_IMSI, SimUtil.getIMSI());
        Messenger cbHandler = new Messenger(respHandler);
        i.putExtra(EXTRA_CB_HANDLER, cbHandler);
        EnhancedAccountWrapper.recoveryAuth(mContext, i);
    }


    /**
     * Sends a plain broadcast with no extras. Every receiver registered for this action gets it.
     */
    public void btnSendWizardComplete(View v) {
        sendBroadcast(new Intent(SETUPWIZARD_COMPLETE));
    }

    /**
     * Sends a plain broadcast with no extras under the setup wizard's agreement action.
     */
    public void btnSendEULA(View v) {
        sendBroadcast(new Intent(EULA_SETUP_WIZARD));
    }

	/**
	 * Action sent by btnStopNotification; the matching receiver is elsewhere.
	 */
	public static final String ACTION_STOP_ALARM = "com.samsung.android.coreapps.easysignup.ACTION_STOP_ALARM";
    public void btnStopNotification(View v) {
        sendBroadcast(new Intent(ACTION_STOP_ALARM));
    }
    
    /**
     * Action sent by btnShowNotification; btnHideNotification pairs with it.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "com.samsung.android.coreapps.easysignup.ACTION_SHOW_NOTIFICATION";
    public void btnShowNotification(View v) {
        sendBroadcast(new Intent(ACTION_SHOW_NOTIFICATION));
    }
    
    public static final String ACTION_HIDE_NOTIFICATION = "com.samsung.android.coreapps.easysignup.ACTION_HIDE_NOTIFICATION";
    public void btnHideNotification(View v) {
        sendBroadcast(new Intent(ACTION_HIDE_NOTIFICATION));
    }

    /**
     * Has the upgrade utility post its own notification.
     */
    public void btnUpdateNoti(View v) {
        SelfUpgradeUtils.showNotification(mContext);
    }
    
    /**
     * Builds and posts a notification directly. Tapping it launches the auth activity with
     * AuthRequestFrom set to "notification", and auto-cancel removes it once tapped.
     */
    public void btnUpdateAlarm(View v) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

        Intent it = new Intent(ACTION_REQ_AUTH);
        it.putExtra("AuthRequestFrom", "notification");
        // Request code 0 with no flags. A later call with an equal intent gets the same
        // PendingIntent from the system.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, it, 0);

        Notification noti = new Notification.Builder(mContext)
            .setSmallIcon(R.drawable.indicator_profilesharing)
            .setContentTitle(getString(R.string.profile_sharing))
            .setContentText(getString(R.string.profile_sharing_desc))
            .setShowWhen(false)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setPriority(Notification.PRIORITY_LOW)
            .build();


        // Custom views are filled with the same icon and strings as the builder, so collapsed and
        // expanded forms show matching text.
        RemoteViews expendView = new RemoteViews(mContext.getPackageName(), R.layout.layout_greeting_notification);
        expendView.setImageViewResource(R.id.icon, R.drawable.noti_profile_sharing);
        expendView.setTextViewText(R.id.title, getString(R.string.profile_sharing));
        expendView.setTextViewText(R.id.description, getString(R.string.profile_sharing_desc));

        RemoteViews singLineView = new RemoteViews(mContext.getPackageName(), R.layout.layout_greeting_notification_single_line);
        singLineView.setImageViewResource(R.id.icon, R.drawable.noti_profile_sharing);
        singLineView.setTextViewText(R.id.title, getString(R.string.profile_sharing));
        singLineView.setTextViewText(R.id.description, getString(R.string.profile_sharing_desc));

        // Set after build(), so these views replace the standard content of the built
        // notification: the single-line layout when collapsed and the expanded layout as the big
        // view.
        noti.contentView = singLineView;
        noti.bigContentView = expendView;

        // A fixed id, so each tap replaces the earlier notification instead of adding another.
        nm.notify(1212312, noti);
    }

    /**
     * Opens the deregistered popup and marks the caller as not in the foreground. A missing target
     * is only printed.
     */
    public void btnDeregisteredActivity(View v) {
        Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LAUNCH_EASY_SIGNUP_DEREGISTERED_POPUP");
        it.putExtra("extra_esu_is_foreground", false);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException ane) {
            ane.printStackTrace();
        }
    }

    /**
     * Opens the settings entry point by action; a missing target is only printed.
     */
    public void btnSetting(View v) {
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LAUNCH_EASY_SIGNUP_BY_SETTING");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            ane.printStackTrace();
        }
    }

    /**
     * Request code 1 tells this result apart from the auth requests (code 0) in onActivityResult,
     * which only logs both.
     */
    public void btnContactSyncAgreement(View v) {
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_CONTACT_SYNC_AGREEMENT");
        intent.putExtra("extra_sync_now", true);
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ane) {
            ane.printStackTrace();
        }
    }

    /**
     * Targets the upgrade check activity by class name inside this package.
     */
    public void btnServerCheckActivity(View v) {
        Intent intent = new Intent();
        intent.setClassName(this, SelfUpgradeCheckActivity.class.getName());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            ane.printStackTrace();
        }
    }

    /**
     * Broadcasts a 2FA request. The country code and the national number are each wrapped in a
     * one-element list built from the typed text. Replies are toasted by their what code.
     */
    public void btnReq2FAuth(View v) {
        final Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ");
        // setFlags replaces any existing flags. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
        // reach apps that are in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_AUTH_TYPE, "2FA_REQ");

        // A new Handler for each tap, created on the main thread, so its toast runs there.
        Messenger messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(TestActivity.this, "Received : " + msg.what, Toast.LENGTH_SHORT).show();
            }
        });
        intent.putExtra(EXTRA_CB_HANDLER, messenger);

        ArrayList<String> ccList = new ArrayList<String>();
        EditText ccEdit = (EditText)findViewById(R.id.cc_2fa_req);
        ccList.add(ccEdit.getText().toString());
        intent.putStringArrayListExtra("cc", ccList);

        ArrayList<String> nationalList = new ArrayList<String>();
        EditText nationalEdit = (EditText)findViewById(R.id.national_phone_number_2fa_req);
        nationalList.add(nationalEdit.getText().toString());
        intent.putExtra("national_phone_number", nationalList);
        sendBroadcast(intent);
    }

    /**
     * Same as btnReq2FAuth but with the V3 action and auth type, and it adds the fixed service id
     * 4.
     */
    public void btnReq2FAuthV3(View v) {
        final Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_V3");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_AUTH_TYPE, "2FA_REQ_V3");

        Messenger messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(TestActivity.this, "Received : " + msg.what, Toast.LENGTH_SHORT).show();
            }
        });
        intent.putExtra(EXTRA_CB_HANDLER, messenger);

        ArrayList<String> ccList = new ArrayList<String>();
        EditText ccEdit = (EditText)findViewById(R.id.cc_2fa_req);
        ccList.add(ccEdit.getText().toString());
        intent.putStringArrayListExtra("cc", ccList);

        ArrayList<String> nationalList = new ArrayList<String>();
        EditText nationalEdit = (EditText)findViewById(R.id.national_phone_number_2fa_req);
        nationalList.add(nationalEdit.getText().toString());
        intent.putExtra("national_phone_number", nationalList);

        intent.putExtra(EXTRA_SERVICE_ID, 4);
        sendBroadcast(intent);
    }

    /**
     * Uses the same action as btnReq2FAuth; only the auth type 2FA_REQ_CANCEL marks it as a
     * cancel.
     */
    public void btnCancel2FAReq(View v) {
        final Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_AUTH_TYPE, "2FA_REQ_CANCEL");

        Messenger messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(TestActivity.this, "Received : " + msg.what, Toast.LENGTH_SHORT).show();
            }
        });
        intent.putExtra(EXTRA_CB_HANDLER, messenger);

        ArrayList<String> ccList = new ArrayList<String>();
        EditText ccEdit = (EditText)findViewById(R.id.cc_2fa_req);
        ccList.add(ccEdit.getText().toString());
        intent.putStringArrayListExtra("cc", ccList);

        ArrayList<String> nationalList = new ArrayList<String>();
        EditText nationalEdit = (EditText)findViewById(R.id.national_phone_number_2fa_req);
        nationalList.add(nationalEdit.getText().toString());
        intent.putExtra("national_phone_number", nationalList);
        sendBroadcast(intent);
    }
    /**
     * Sends the code found in the field, which is either pasted there by the 2FA push broadcast or
     * typed by hand. The activity is started without waiting for a result.
     */
    public void btn2FAuth(View v) {
        EditText authCodeEdit = (EditText)findViewById(R.id.auth_code_2fa_req_pushed);
        final Intent intent = new Intent(ACTION_REQ_AUTH);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_AUTH_TYPE, "2FA");
        intent.putExtra("auth_code", authCodeEdit.getText().toString());

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ELog.i("Activity Not Found", TAG);
            e.printStackTrace();
        }
    }

    /**
     * Sends a secret-code broadcast whose data URI carries the code, for any receiver registered
     * on that scheme and host.
     */
    public void btnDeveloperModeActivity(View v) {
        Intent i = new Intent("android.provider.Telephony.SECRET_CODE");
        Uri u = Uri.parse("android_secret_code://26732777");
        i.setData(u);
        sendBroadcast(i);
    }

    /**
     * Collects service ids 0, 1 and 2 that isAddableService accepts. Id 1 also requires the
     * configured message package to be the default SMS app. Example: if 0 is joined, 1 is addable
     * but not the default SMS app, and 2 is addable, the list is [2]. The activity starts even
     * when the list is empty.
     */
    public void btnAcceptDisclaimerActivity(View v) {
        ArrayList<Integer> serviceIdList = new ArrayList<Integer>();
        if (isAddableService(this, 0)) {
            serviceIdList.add(0);
        }

        if (isAddableService(this, 1)
                && FloatingFeatureRef.getMessagePackageName().equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
            serviceIdList.add(1);
        }

        if (isAddableService(this, 2)) {
            serviceIdList.add(2);
        }
        ELog.i("service list : " + serviceIdList, TAG);
        Intent i = new Intent(this, AcceptDisclaimerActivity.class);
        i.putIntegerArrayListExtra("service_id_list", serviceIdList);
        startActivity(i);
    }

    /**
     * Sends no request; it only shows a toast.
     */
    public void btnInvite(View v) {
        Toast.makeText(mContext, "Uused Transaction InviteTransaction called", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether a 2FA request is pending. The reply's what code is shown in a toast by an
     * inline Handler.
     */
    public void btnIsReq2FAuth(View v) {
        final Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_IS_REQ_2FA");
        intent.putExtra(EXTRA_CB_HANDLER, new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(TestActivity.this, "Received : " + msg.what, Toast.LENGTH_SHORT).show();
            }
        }));
        sendBroadcast(intent);
    }
    /**
     * Starts the auth activity in join mode with the disclaimer already marked as agreed. It uses
     * request code 0, like btnReqAuth.
     */
    public void btn2FAJoin(View v) {
        final Intent intent = new Intent(ACTION_REQ_AUTH);
        intent.putExtra(KEY_AUTH_TYPE, "2FA_JOIN");
        intent.putExtra("disclaimer_agreed", true);
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the auto auth service with an explicit action, which the service can check to choose
     * its work.
     */
    public void btnMOAuth(View v) {
        Intent it = new Intent(mContext, AutoMOAuthService.class);
        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_AUTO_MO_AUTH");
        mContext.startService(it);
    }

    /**
     * Collects the message fields from the form and hands them to the wrapper. A target id that
     * fails to parse stays -1, and only values above 0 are attached. For example, "0", "x" or an
     * empty field send the message with no service id. Empty text fields are sent as empty
     * strings.
     */
    public void sendMessage(View v) {
        int serviceId = -1;
        try {
            serviceId = Integer.parseInt(((EditText)findViewById(R.id.target_sid)).getText().toString());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtra("title", ((EditText)findViewById(R.id.title)).getText().toString());
        intent.putExtra("desc", ((EditText)findViewById(R.id.desc)).getText().toString());
        if (serviceId > 0) {
            intent.putExtra(EXTRA_SERVICE_ID, serviceId);
        }
        intent.putExtra("pkg", ((EditText)findViewById(R.id.pkg)).getText().toString());
        intent.putExtra("url", ((EditText)findViewById(R.id.url)).getText().toString());
        intent.putExtra("cc", ((EditText)findViewById(R.id.ccc)).getText().toString());
        intent.putExtra("national_phone_number", ((EditText)findViewById(R.id.phone_number)).getText().toString());
        intent.putExtra("imgae_url", ((EditText)findViewById(R.id.img)).getText().toString());
        intent.putExtra("ext_fields", ((EditText)findViewById(R.id.ext)).getText().toString());
        EnhancedAccountWrapper.sendMessage(mContext, intent);
    }

    /**
     * Asks the contact service for profiles of two fixed sample numbers. The Messenger under
     * extra_client_callback carries the reply, and every reply's what code is toasted.
     */
    public void btnGetServiceProfile(View v) {
        ArrayList<String> msisdnList = new ArrayList<String>();
        msisdnList.add("910000000001");
        msisdnList.add ("910000000002");
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(TestActivity.this, "btnGetServiceProfile  : received " + msg.what, Toast.LENGTH_SHORT).show();
                // Only this reply code carries the three lists: device ids, numbers and service
                // ids. They are read from the bundle and logged.
                if (msg.what == 2009) {
                    Bundle bundle = msg.getData();
                    ArrayList<String> duidList = new ArrayList<String>();
                    ArrayList<String> msisdnList = new ArrayList<String>();
                    ArrayList<Integer> serviceIdList = new ArrayList<Integer>();
                    duidList = bundle.getStringArrayList("extra_contact_duid_list");
                    msisdnList = bundle.getStringArrayList("extra_contact_msisdn_list");
                    serviceIdList = bundle.getIntegerArrayList("extra_contact_sid_list");
                    ELog.i("duid = " + duidList + "msisdn =" + msisdnList + "sids = " + serviceIdList, TAG);
                }
            }
        };
        Messenger cb = new Messenger(handler);
        Intent intent = new Intent();
        // Addressed by action, class name and package together, then started as a service rather
        // than broadcast.
        intent.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_GET_POFILE_SERVICE");
        intent.putStringArrayListExtra("extra_contact_msisdn_list", msisdnList);
        intent.setClassName(this, "com.samsung.android.coreapps.contact.transaction.ContactService");
        intent.setPackage("com.samsung.android.coreapps.contact");
        intent.putExtra("extra_client_callback", cb);
        ELog.i("btnGetServiceProfile intent broadcast", TAG);

        startService(intent);
    }

    /**
     * Registers the receiver, sets the layout, binds fields, sets up the three service switches
     * and registers the content observer. onDestroy removes both registrations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUTH_RESULT);
        intentFilter.addAction(ACTION_DEAUTH_RESULT);
        intentFilter.addAction(ACTION_LOGIN_RESULT);
        intentFilter.addAction(ACTION_SERVICE_ON_RESULT);
        intentFilter.addAction(ACTION_SERVICE_OFF_RESULT);
        intentFilter.addAction("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH");
        // Registered before setContentView. Because delivery happens on the main thread, no
        // onReceive can run until onCreate returns.
        registerReceiver(mEasySignUpReceiver, intentFilter);

        setContentView(R.layout.activity_test);

        mFromSA = (CheckBox)findViewById(R.id.fromSA);
        mAgreeMarketingCheckBox = (CheckBox)findViewById(R.id.agreeMarketing);

        Switch ctSwitch = (Switch)findViewById(R.id.ct_switch);
        // A status of 1 shows as on and any other value shows as off. setChecked is called before
        // the listener is attached, so the initial state does not send serviceOn or serviceOff.
        ctSwitch.setChecked(EasySignUpInterface.getServiceStatus(this, 0) == 1);
        // Each toggle immediately turns service 0 on or off. The result comes back as
        // ACTION_SERVICE_ON_RESULT or ACTION_SERVICE_OFF_RESULT only if the other side sends it.
        ctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EasySignUpInterface.serviceOn(mContext, 0);
                } else {
                    EasySignUpInterface.serviceOff(mContext, 0);
                }
            }
        });

        Switch fmSwitch = (Switch)findViewById(R.id.fm_switch);
        // Same pattern as the first switch, for service id 1.
        fmSwitch.setChecked(EasySignUpInterface.getServiceStatus(this, 1) == 1);
        fmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EasySignUpInterface.serviceOn(mContext, 1);
                } else {
                    EasySignUpInterface.serviceOff(mContext, 1);
                }
            }
        });

        Switch rsSwitch = (Switch)findViewById(R.id.rs_switch);
        // Same pattern as the first switch, for service id 2.
        rsSwitch.setChecked(EasySignUpInterface.getServiceStatus(this, 2) == 1);
        rsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EasySignUpInterface.serviceOn(mContext, 2);
                } else {
                    EasySignUpInterface.serviceOff(mContext, 2);
                }
            }
        });

        mServiceId = (EditText)findViewById(R.id.serviceId);
        mDeleteServiceId = (EditText)findViewById(R.id.deleteServiceId);
        Uri BASE_CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.easysignup");
        Uri uri = BASE_CONTENT_URI.buildUpon().appendPath("service").build();
        ELog.d("uri = " + uri, TAG);
        // notifyForDescendants is true, so changes to any URI below the service path are also
        // reported to the observer.
        getContentResolver().registerContentObserver(uri, true, contentObserver);

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Logs the phone type and two device identifiers for inspection; nothing else reads them.
        ELog.e("tm.getPhoneType() : " + telephonyManager.getPhoneType(), TAG);
        ELog.e("tm.getDeviceId() : " + telephonyManager.getDeviceId(), TAG);
        ELog.e("CommonPref.getDeviceId() : " + CommonPref.getDeviceId(), TAG);


    }

    /**
     * Only logs changes. Its Handler is created during construction on the main thread, so
     * callbacks arrive there. Both onChange overloads log, one of them with the changed URI.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ELog.i("contentObserver is called : selfChange = " + selfChange, TAG);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            ELog.i("contentObserver is called : selfChange = " + selfChange + " / uri = " + uri, TAG);
        }
    };

    /**
     * Receives the results of the for-result launches (request codes 0 and 1) and only logs them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ELog.i("requestCode = " + requestCode + ", resultCode : " + resultCode, TAG);
    }

    /**
     * Refreshes the title each time the activity comes to the foreground, so it reflects auth
     * changes made while the activity was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean bIsAuth = EasySignUpInterface.isAuth(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (bIsAuth == true) {
                actionBar.setTitle("authenticated : " + EasySignUpInterface.getMsisdn());
            } else {
                actionBar.setTitle("Not authenticated");
            }
        }

        // Reads the power saving setting, defaulting to 0 when it is absent. The value is only
        // logged.
        int ultraSavingMode = Settings.System.getInt(getContentResolver(), "ultra_powersaving_mode", 0);
        ELog.i("ultraSavingMode = " + ultraSavingMode, TAG);
    }

    /**
     * Unregisters the receiver and the observer before super.onDestroy, to pair with the
     * registrations in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mEasySignUpReceiver);
        getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroy();
    }

    /**
     * A service counts as addable when its supported-features value is 0 or more and it is not
     * joined. For example, a features value of -1, or a service already joined, gives false.
     */
    private boolean isAddableService(Context context, int serviceId) {
        return EasySignUpInterface.getSupportedFeatures(context, serviceId) >= 0 && !EasySignUpInterface.isJoined(context, serviceId);
    }
}
