/*
 * Shows the sign-up terms screen, asks for runtime permissions first, and reports the user's
 * choice both as an activity result and through a Messenger passed in the launching intent. Once
 * permissions are granted, initialize builds the layout, reads the auth type and service ids from
 * the intent, and fills in service introductions from built-in views or from other service apps'
 * resources. The agree button stays disabled until the disclaimer box is checked. Tapping it sends
 * a terms-creation request whose reply reaches HttpRespHandler, which notifies the Messenger,
 * saves the marketing choice and finishes with RESULT_OK. Cancel, back and a recreated instance
 * all finish the activity as cancelled.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.common.ui.BaseActivity;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.CscUtil;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.PermissionUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;
import java.util.Locale;

public class AcceptDisclaimerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * Token sent with the terms request and matched in HttpRespHandler; a reply completes the flow
     * only when msg.what equals this value.
     */
    private static final int TOKEN_CREATE_TNC_INFO = 31;
    private static final String TAG = AcceptDisclaimerActivity.class.getSimpleName();
    /**
     * Name of the system setting read by changeButtonBackground; a value of 1 turns on bordered
     * backgrounds for both bottom buttons.
     */
    private static final String SHOW_BUTTON_BACKGROUND = "show_button_background";
    /**
     * Service id that selects the event-share description text when it is in the SDK service list
     * and id 5 is not.
     */
    private static final int EVENT_SHARE_ID = 8;
    /**
     * Base for the fallback terms and privacy-policy URLs, used when CheckURLTask has not yet
     * stored a URL in preferences.
     */
    private static final String mDefaultURL = "http://static.docs.example/contents/legal/global/default/";
    private Context mContext = null;
    /**
     * Callback taken from the extra_cb_handler intent extra; while it is null,
     * notifyAcceptDisclaimerResult sends nothing.
     */
    private Messenger mMessenger = null;
    private String mAuthType = null;
    /**
     * Service ids from the intent. Ids 0, 1 and 2 reveal built-in introduction views, and ids of 4
     * and up get views built from the service app's own resources.
     */
    private ArrayList<Integer> mServiceIdList = null;

    /**
     * Created in code rather than found in the layout, and starts unchecked; its state is sent as
     * agreeMarketing and saved as marketing_agreement.
     */
    private CheckBox checkMarket;
    private TextView mButtonAgree;
    private TextView mButtonDecline;
    private CheckBox checkDisclaimer;
    private String mImsi;
    private View mIntroductionCT;
    private View mIntroductionES;
    private View mIntroductionFM;

    private View mIconCT;
    private View mIconES;
    private View mIconFM;
    ProgressDialog mProgressDialog;
    AlertDialog mAlertDialog;

    /**
     * Receives the reply to createTNCInfoForEasySignup through a Messenger that wraps it. It is
     * created during construction on the main thread, so its messages are handled there.
     */
    HttpRespHandler httpRespHandler = new HttpRespHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i("onCreate", TAG);

        // Content is laid out under a transparent status bar, and landscape also hides the status
        // bar; onConfigurationChanged makes the same choice again after rotation.
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        // A recreated instance (non-null saved state) finishes as cancelled instead of rebuilding
        // the screen. A fresh start asks for permissions, and the layout is built only after they
        // are granted.
        if (savedInstanceState != null) {
            cancelAction();
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        String[] PERMISSIONS = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
        };
        // A result of 0 builds the screen at once, and -1 only shows an error toast. Any other
        // value leaves the screen unbuilt until onRequestPermissionsResult reports request code 0.
        int result = PermissionUtils.checkPermissions(this, PERMISSIONS, 0);
        if (result == 0) {
            initialize();
        } else if (result == -1) {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Every requested permission must be granted; any denial finishes without calling
            // setResult, so a caller waiting for a result gets RESULT_CANCELED.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                initialize();
            } else {
                ELog.i("ALL PERMISSION DENIED", TAG);
                finish();
            }
        }
    }


    /**
     * Must run before anything that touches views, because setContentView happens only here. It
     * reads the intent extras, wires the buttons, sets the initial agree state, and fills in the
     * privacy notice and the service introductions.
     */
    private void initialize() {
        ELog.i("initialize", TAG);
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().hide();
        }
        mContext = this;
        // The IMSI is captured once here and sent with the first terms request and with every
        // retry.
        mImsi = SimUtil.getIMSI();
        setContentView(R.layout.layout_accept_disclaimer);

        Intent intent = getIntent();
        if (intent != null) {
            mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
            mAuthType = intent.getStringExtra("auth_type");
            mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
        }

        checkDisclaimer = (CheckBox) findViewById(R.id.check_accept_terms);
        checkDisclaimer.setOnCheckedChangeListener(this);
        checkMarket = new CheckBox(getApplicationContext());
        checkMarket.setChecked(false);
        mButtonAgree = (TextView) findViewById(R.id.button_right);
        mButtonDecline = (TextView) findViewById(R.id.button_left);
        // Upper-casing with the English locale keeps the case mapping independent of the device
        // locale; for example, it avoids Turkish dotted-i rules.
        mButtonAgree.setText(getString(R.string.start_now).toUpperCase(Locale.ENGLISH));
        mButtonDecline.setText(getString(R.string.cancel).toUpperCase(Locale.ENGLISH));
        // Screen readers hear the label followed by the localized word for button.
        mButtonAgree.setContentDescription(mButtonAgree.getText() + ", " + getString(R.string.button));
        mButtonDecline.setContentDescription(mButtonDecline.getText() + ", " + getString(R.string.button));
        mButtonAgree.setOnClickListener(this);
        mButtonDecline.setOnClickListener(this);

        LinearLayout top = (LinearLayout) findViewById(R.id.introduction_layout_icon);
        int orientation = getResources().getConfiguration().orientation;
        // The icon row shows only in portrait; onConfigurationChanged keeps this in step after
        // rotation.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            top.setVisibility(View.VISIBLE);
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            top.setVisibility(View.GONE);
        }

        // Applies the agree button's enabled state and look from the disclaimer box's current
        // state, before any checked-change callback fires.
        checkIsReady();
        changeButtonBackground();

        // Get tnc and pp urls from preferences
        String tncUrl = EPref.getString("tnc_url", CommonServerInterface.getPageUrl(mDefaultURL) + "general_esu.html");
        // Both URLs are ones stored by CheckURLTask.onPostExecute; when nothing is stored yet,
        // each falls back to its page under mDefaultURL.
        String ppUrl = EPref.getString("pp_url", CommonServerInterface.getPageUrl(mDefaultURL) + "pp_esu.html");
        ELog.d("tncUrl : " + tncUrl + " ppUrl : " + ppUrl, TAG);

        // Terms and conditions
        TextView tvTnc = (TextView) findViewById(R.id.terms_and_conditions);
        // The underline marks the text as a link; a tap opens the page through an implicit action
        // rather than a web view.
        tvTnc.setPaintFlags(tvTnc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvTnc.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from this activity.
                Intent intent = new Intent("com.sec.orca.auth.ACTION_REQ_VIEW_TNC");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }));

        // Privacy policy
        TextView tvPP = (TextView) findViewById(R.id.privacy_policy);
        tvPP.setPaintFlags(tvPP.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.sec.orca.auth.ACTION_REQ_VIEW_PRIVACY_POLICY");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });

        TextView np = (TextView) findViewById(R.id.notice_privacy);
        // The privacy notice is hidden once the current IMSI is already authenticated.
        if (EasySignUpInterface.isAuth(this, SimUtil.getIMSI())) {
            np.setVisibility(View.GONE);
        } else {
            if (CscUtil.isAusDevice()) {
                // The notice string takes four format arguments: the opening and closing anchor
                // tags for the privacy link, then those for the terms link built from tncUrl. The
                // SMS charge note is appended unless the auth type is MT, and LinkMovementMethod
                // makes the anchors tappable.
                np.setText(Html.fromHtml(
                        String.format(getString(R.string.notice_privacy_austrailia) + " ",
                                "<a href=\"https://account.members.example/membership/pp?paramLocale=en_AU\">",
                                "</a>",
                                "<a href=\"" + tncUrl + "\">",
                                "</a>")
                                + ((mAuthType != null && mAuthType.equals("MT")) ?
                                "" : (" " + getString(R.string.notice_sms_charge)))));
                np.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Other regions keep the layout's notice text and append the SMS charge note for
                // any auth type other than MT, including null.
                if (mAuthType == null || !mAuthType.equals("MT")) {
                    np.setText(np.getText() + " " + getString(R.string.notice_sms_charge));
                }
            }
        }


        mIntroductionCT = findViewById(R.id.introduction_ct);
        mIntroductionES = findViewById(R.id.introduction_es);
        mIntroductionFM = findViewById(R.id.introduction_fm);
        mIconCT = findViewById(R.id.introduction_ct_icon);
        mIconES = findViewById(R.id.introduction_es_icon);
        mIconFM = findViewById(R.id.introduction_fm_icon);
        TextView introduce = (TextView) findViewById(R.id.introduce_message_text);

        // Introductions are built only when the intent carried a service id list; the SDK service
        // list below is also consulted only in that case.
        if (mServiceIdList != null) {
            ELog.i("add service introduction : " + mServiceIdList.toString(), TAG);
            for (int i = 0; i < mServiceIdList.size(); i++) {
                int sid = mServiceIdList.get(i);
                // Ids 0, 2 and 1 reveal fixed views, and id 1 also replaces the intro message. Id
                // 3 matches no branch and adds nothing.
                if (sid < 4) {
                    if (sid == 0) {
                        mIntroductionCT.setVisibility(View.VISIBLE);
                        mIconCT.setVisibility(View.VISIBLE);
                    } else if (sid == 2) {
                        mIntroductionES.setVisibility(View.VISIBLE);
                        mIconES.setVisibility(View.VISIBLE);
                    } else if (sid == 1) {
                        mIntroductionFM.setVisibility(View.VISIBLE);
                        mIconFM.setVisibility(View.VISIBLE);
                        introduce.setText(getString(R.string.introduce_message));
                    }
                } else {
                    // Ids of 4 and up get an icon and an introduction inflated from the service
                    // app's resources; each view is added only when its resources were found.
                    LinearLayout layout = (LinearLayout) findViewById(R.id.introduction_layout_icon);
                    LinearLayout iconView = createIntroductionIconView(sid);
                    if (iconView != null) {
                        layout.addView(iconView);
                    }
                    LinearLayout introductionLayoutView = createIntroductionView(sid);
                    if (introductionLayoutView != null) {
                        LinearLayout introductionLayout = (LinearLayout) findViewById(R.id.introduction_layout);
                        introductionLayout.addView(introductionLayoutView);
                    }
                }
            }
            ArrayList<Integer> sdkServiceList = PackageUtils.getSDKServiceList();

            // Id 5 takes precedence over EVENT_SHARE_ID. Either one overwrites any intro text set
            // for id 1 above.
            if (sdkServiceList.contains(5)) {
                introduce.setText(R.string.ef_description_with_oncircle);
            } else if (sdkServiceList.contains(EVENT_SHARE_ID)) {
                introduce.setText(R.string.ef_description_with_event_share);
            }

            // Each SDK service id gets the same icon and introduction views that ids of 4 and up
            // get above.
            for (int i = 0; i < sdkServiceList.size(); i++) {
                int sid = sdkServiceList.get(i);
                LinearLayout introductionView = createIntroductionIconView(sid);

                if (introductionView != null) {
                    LinearLayout IconLayout = (LinearLayout) findViewById(R.id.introduction_layout_icon);
                    IconLayout.addView(introductionView);
                }

                LinearLayout introductionLayout = (LinearLayout) findViewById(R.id.introduction_layout);
                LinearLayout introductionLayoutView = createIntroductionView(sid);
                if (introductionLayoutView != null) {
                    introductionLayout.addView(introductionLayoutView);
                }
            }
        }
    }

    /**
     * Returns null when the service app lacks any of the name, introduction or icon resources, so
     * callers add nothing for that service. The view is inflated without a parent, and addView
     * gives it layout params.
     */
    private LinearLayout createIntroductionView(final int serviceId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout introctionView = (LinearLayout) inflater.inflate(R.layout.layout_introduction, null);

        TextView serviceName = (TextView) introctionView.findViewById(R.id.service_name);
        TextView serviceIntroduction = (TextView) introctionView.findViewById(R.id.service_introduction);
        ImageView serviceIcon = (ImageView) introctionView.findViewById(R.id.service_icon);

        ApplicationInfo appInfo = PackageUtils.getServiceAppInfo(serviceId);

        String name = PackageUtils.readString(appInfo, "coreapps_service_name");
        String introduction = PackageUtils.readString(appInfo, "coreapps_service_introduction");
        Drawable drawable = PackageUtils.readDrawable(appInfo, "coreapps_service_icon");
        ELog.i("sdk app info : " + drawable + " name " + name + " introduction " + introduction, TAG);

        if (name == null || introduction == null || drawable == null) {
            introctionView = null;
        } else {
            serviceName.setText(name);
            serviceIntroduction.setText(introduction);
            serviceIcon.setImageDrawable(drawable);
        }

        return introctionView;
    }

    /**
     * Needs only the icon resource; returns null when that resource is missing, so no icon is
     * added.
     */
    private LinearLayout createIntroductionIconView(final int serviceId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout introctionView = (LinearLayout) inflater.inflate(R.layout.layout_introduction_icon, null);
        ImageView serviceIcon = (ImageView) introctionView.findViewById(R.id.service_icon);

        Drawable drawable = PackageUtils.readDrawable(PackageUtils.getServiceAppInfo(serviceId),
                "coreapps_service_icon");
        ELog.i("sdk app info : " + drawable, TAG);

        if (drawable == null) {
            introctionView = null;
        } else {
            serviceIcon.setImageDrawable(drawable);
        }

        return introctionView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (up) is handled like back, so the activity finishes as cancelled; the super call
        // still runs afterwards.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes a progress dialog that is still open, so it does not outlive the activity's
        // window.
        super.onDestroy();
        dismissProgressBar();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the disclaimer box affects the agree button; changes to the marketing box id are
        // ignored.
        if (buttonView.getId() != R.id.check_receiving_marketing_informs) {
            checkIsReady();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // button_left cancels and button_right starts the terms request. text_accept_terms toggles
        // the disclaimer box, which runs checkIsReady through onCheckedChanged.
        if (id == R.id.button_left) {
            cancelAction();
        } else if (id == R.id.button_right) {
            // The request carries the token, a Messenger for httpRespHandler, the marketing choice
            // and the IMSI. The progress dialog stays up until the reply finishes the activity or
            // onDestroy dismisses it.
            Intent it = new Intent();
            it.putExtra("token", TOKEN_CREATE_TNC_INFO);
            it.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
            it.putExtra("agreeMarketing", checkMarket.isChecked());
            it.putExtra("imsi", mImsi);

            EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), it);
            showProgressBar();
        } else if (id == R.id.text_accept_terms) {
            checkDisclaimer.setChecked(!checkDisclaimer.isChecked());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called when the activity handles a configuration change itself; it reapplies the same
        // portrait and landscape rules as initialize and onCreate.
        LinearLayout top = (LinearLayout) findViewById(R.id.introduction_layout_icon);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            top.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            top.setVisibility(View.GONE);
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        Window window = getWindow();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The button-background setting is read again on every configuration change.
        changeButtonBackground();

    }

    private void changeButtonBackground() {
        // Reads the setting with a default of 0. Only a value of 1 applies the bordered
        // background; any other value leaves the current background unchanged.
        Boolean isShowBg = (Settings.System.getInt(getWindow().getContext()
                .getContentResolver(), SHOW_BUTTON_BACKGROUND, 0) == 1);

        if (isShowBg) {
            mButtonAgree.setBackgroundResource(R.drawable.bottom_btn_bg_for_show_button_background);
            mButtonDecline.setBackgroundResource(R.drawable.bottom_btn_bg_for_show_button_background);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and cancelAction then marks the result as cancelled.
        super.onBackPressed();
        cancelAction();
    }

    //:-- Cancel this activity
    public void cancelAction() {

        // Tells a caller that started this screen for a result that the terms were not accepted.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    //:-- Check button is ready to work
    private void checkIsReady() {

        // The disclaimer check alone decides whether the agree button is enabled.
        boolean enabled = checkDisclaimer.isChecked();

        // Icon size in pixels for the current display density
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // The arrow icon is 22 density-independent pixels square; for example, a density of 3.0
        // gives round(66.0) = 66 px.
        int pixels = Math.round(22 * density);


        Drawable d;
        // Right-to-left locales get the previous icon on the left, and others get the next icon on
        // the right, so the arrow follows the reading direction.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            d = getResources().getDrawable(R.drawable.tw_btn_icon_previous_mtrl, null);
            d.setBounds(0, 0, pixels, pixels);
            mButtonAgree.setCompoundDrawables(d, null, null, null);
        } else {
            d = getResources().getDrawable(R.drawable.tw_btn_icon_next_mtrl, null);
            d.setBounds(0, 0, pixels, pixels);
            mButtonAgree.setCompoundDrawables(null, null, d, null);
        }

        // Enabled shows dark text and tint at full opacity. Disabled uses a lighter gray at 35%
        // opacity, and setEnabled then blocks clicks.
        if (enabled) {
            d.setColorFilter(Color.parseColor("#252525"), PorterDuff.Mode.SRC_ATOP);
            mButtonAgree.setTextColor(Color.parseColor("#252525"));
            mButtonAgree.setAlpha(1.0f);
        } else {
            d.setColorFilter(Color.parseColor("#323232"), PorterDuff.Mode.SRC_ATOP);
            mButtonAgree.setAlpha(0.35f);
            mButtonAgree.setTextColor(Color.parseColor("#323232"));
        }

        mButtonAgree.setEnabled(enabled);
    }

    /**
     * Acts only on msg.what equal to TOKEN_CREATE_TNC_INFO; any other message is ignored and
     * leaves the progress dialog showing.
     */
    private class HttpRespHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int token = msg.what;

            if (token == TOKEN_CREATE_TNC_INFO) {
                // The Messenger is notified first, then the marketing choice is saved, and finally
                // the activity finishes with RESULT_OK.
                notifyAcceptDisclaimerResult(true);
                ELog.i("AcceptDisclaimerActivity isCheckedMarket  : " + checkMarket.isChecked(), TAG);
                EPref.putBoolean("marketing_agreement", checkMarket.isChecked());
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Sends TOKEN_ACCEPT_DISCLAIMER_ACTIVITY with arg1 set to 0 for accepted and 1 otherwise.
     * Nothing is sent without a Messenger, and a RemoteException is only printed.
     */
    private void notifyAcceptDisclaimerResult(final boolean result) {
        // callback for result : ACCEPT
        Message msg = Message.obtain();
        msg.what = Constant.TOKEN_ACCEPT_DISCLAIMER_ACTIVITY;

        ELog.i("notifyAcceptDisclaimerResult : " + result, TAG);
        if (result) {
            ELog.i("mI = " + CommonLog.debugStr(mImsi), TAG);
            msg.arg1 = 0;
        } else {
            msg.arg1 = 1;
        }
        try {
            if (mMessenger != null) {
                mMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void showAlert(CharSequence title, CharSequence message) {
        // At most one alert shows at a time, and none once the activity is finishing; any open
        // progress dialog is closed first.
        if (!isFinishing() && (mAlertDialog == null)) {
            dismissProgressBar();

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry repeats the same request as onClick, then clears mAlertDialog
                            // so a later alert can show.
                            Intent it = new Intent();
                            it.putExtra("token", TOKEN_CREATE_TNC_INFO);
                            it.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
                            it.putExtra("agreeMarketing", checkMarket.isChecked());
                            it.putExtra("imsi", mImsi);

                            EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), it);
                            showProgressBar();
                            dialog.dismiss();
                            mAlertDialog = null;
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the field before cancelling, so the activity finishes as
                            // cancelled with no dialog reference left behind.
                            dialog.dismiss();
                            mAlertDialog = null;
                            cancelAction();
                        }
                    });

            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    private void showProgressBar() {
        ELog.i("showProgressBar", TAG);
        if (!isFinishing()) {
            // Back cancels the dialog but outside touches do not. The cancel listener does
            // nothing, so the request continues and its reply still finishes the activity.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(mContext.getString(R.string.in_progress));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // canceled
                }
            });
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    private void dismissProgressBar() {
        // The null check makes repeated calls harmless, for example from both showAlert and
        // onDestroy.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
