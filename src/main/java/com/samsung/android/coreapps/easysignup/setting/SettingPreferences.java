/*
 * Settings screen that shows the device's registration details and on/off switches for each joined
 * service, and sends the requests that register, deregister and toggle those services. onCreate
 * registers mReceiver for the result broadcasts, then either shows the invalid-server alert or
 * hands off to the auth flow when the device is not joined. Each onResume rebuilds the preference
 * tree through initializePreferences, unless mNeedSkipInitialize says to skip once. A switch never
 * flips from the tap itself: its listener returns false, shows the progress dialog and sends a
 * request, and mReceiver later sets the checked state from the reported result. The switch fields,
 * mServicePreferenceMap, deregi_imsi_list and the two dialog fields are shared between the
 * listeners, showAlert's token dispatch and the receiver.
 */
package com.samsung.android.coreapps.easysignup.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.common.ui.BasePreferenceActivity;
import com.samsung.android.coreapps.common.util.CscUtil;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.NumberUtils;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.CscFeatureRef;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.network.NetState;
import com.samsung.android.coreapps.easysignup.ui.SelfUpgradeCheckActivity;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.util.SLog;
import com.samsung.android.coreapps.easysignup.util.ServiceListManager;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The class-level onPreferenceClick only returns false; the real click handling is in the
 * per-preference listeners set up in initializePreferences and makeRegiInfoList.
 */
public class SettingPreferences extends BasePreferenceActivity
		implements OnPreferenceClickListener {

	protected final static String TAG = SettingPreferences.class
			.getSimpleName();

	/**
	 * Package looked up by isSamsungMembersInstalled; when it is installed, Contact Us sends a
	 * VIEW intent for URI_CONTACT_US with the three EXTRA_ values below, instead of opening the
	 * web form built from CONTACT_US_URL.
	 */
	private static final String PKGNAME_CONTACT_US = "com.samsung.android.voc"; /* Samsung Members */
	public static final String URI_CONTACT_US = "voc://view/contactUs";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_APP_NAME = "appName";
	public static final String EXTRA_PKGNAME = "packageName";
	public static final String EXTRA_MY_APP_ID = "YOUR_APP_ID";// coreapps id
																// for contact
																// us

	private static final String CONTACT_US_URL = "http://support.example/csweb/auth/gosupport.do?"
			+ "serviceCd=%s&chnlCd=%s&_common_country=%s&_common_lang=%s"
			+ "&saccountID=%s&targetUrl=/ticket/createQuestionTicket.do"
			+ "&mcc=%s&mnc=%s&dvcModelCd=%s&odcVersion=%s&isChn=%s";
	/**
	 * Fills the second %s of CONTACT_US_URL, the chnlCd parameter.
	 */
	private static final String mChnlCd = "odc";

	/**
	 * Fills the first %s of CONTACT_US_URL, the serviceCd parameter.
	 */
	private String mServiceCid = "coreapps";

	/**
	 * Keys of preferences declared in R.xml.setting_preferences, looked up with findPreference in
	 * initializePreferences; a key that does not match the XML yields null.
	 */
	private static final String PREF_SETTING_PREFERENCES = "pref_setting_pref_screen";
	private static final String PREF_SETTING_REGISTERED_INFO_CATEGORY = "setting_registered_info";
	private static final String PREF_SETTING_FEATURE_SETTING_CATEGORY = "setting_feature_settings";
	private static final String PREF_SETTING_RECEIVE_MARKETING_INFO = "setting_receive_marketing_info";
	private static final String PREF_SETTING_DO_UPDATE = "setting_do_update";
	private static final String PREF_SETTING_HELP_CATEGORY = "setting_help_settings";
	private static final String PREF_SETTING_HELP_CONTACT_US = "setting_help_contact";
	private static final String PREF_SETTING_SIM_LIST = "sim_list";
	private static final String PREF_SETTING_SOFTWARE_UPDATE = "setting_software_update";
	private Context mContext;
	private ActionBar mActionBar;
	/**
	 * Request codes matched in onActivityResult; they must stay distinct from each other or
	 * results would be routed to the wrong branch.
	 */
	private int REQUEST_CODE_DELETE_ACCOUNT = 200;
	private int REQUEST_CODE_CHANGE_DEFAULT_SMS = 300; // for 'Enhanced
														// Messaging'
	private int REQUEST_CODE_CHECK_UPGRADE = 400;
	private int REQUEST_CODE_SAMSUNG_ACCOUNT = 500;
	private int REQUEST_CODE_CONTACT_SYNC_AGREEMENT = 600;
	/**
	 * IMSIs to deregister. The deregister menu item and the invalid-server alert add the current
	 * IMSI, and a delete-account result replaces the whole list. requestDeAuth sends it, and
	 * cancelling the deregister alert clears it.
	 */
	private ArrayList<String> deregi_imsi_list;
	private PreferenceCategory pcRegisteredInfo;
	/**
	 * Marketing preference found by key in initializePreferences; the shared-preference listener
	 * refreshes its display when the agreement value changes.
	 */
	private SettingMarketingInfo mReceiveMarketing;
	/**
	 * Self-update entry; its text is refreshed on every onResume and its click starts the upgrade
	 * check for a result.
	 */
	SettingSelfUpdate doUpdate;

	private PreferenceScreen psSettingPreferences;
	private PreferenceScreen psContactUs;

	/**
	 * Set only when the screen is opened with the ACCESS_SETTING action, together with serviceId
	 * from its extra. In that case initializePreferences removes the whole feature category
	 * instead of wiring switch listeners.
	 */
	private boolean fromExternalAccess = false;
	private int serviceId;

	/**
	 * At most one progress dialog is kept: showProgressBar dismisses the previous one first, and
	 * the timer makes the current one cancelable after a delay.
	 */
	private ProgressDialog mProgressDialog;
	private CountDownTimer mProgressDialogTimer;
	private AlertDialog mAlertDialog;
	/**
	 * Cleared and unregistered from ContentResolver in onPause when non-null.
	 */
	private Object mStatusChangeListenerHandle;

	/**
	 * Tokens passed to showAlert to pick the positive-button action. Any token other than these is
	 * treated as an SDK service id, so these values must not collide with a service id.
	 */
	private final int TOKEN_DEAUTH = 1000;

	private final int TOKEN_SIMPLE_SHARING_OFF = 1001;
	private final int TOKEN_PROFILE_SHARING_OFF = 1002;

	/**
	 * True after the invalid-server alert. A successful deauth result then starts a fresh auth
	 * request instead of only closing the screen.
	 */
	private boolean mReAuth = false;
	/**
	 * Switches for services 0, 1 and 2. Each is null until initializePreferences creates it, which
	 * happens only when that service is joined and its feature value is 1.
	 */
	SwitchPreference spProfileSync;
	SwitchPreference spMessagePro;
	SwitchPreference spEasyShare;
	/**
	 * Switches added by addServiceSwitchPreference, keyed by service id. The map is cleared at the
	 * start of each rebuild and read by mReceiver to update one switch from a result broadcast.
	 */
	private Map<Integer, SwitchPreference> mServicePreferenceMap = new HashMap<Integer, SwitchPreference>();
	/**
	 * Last Contact Us web URL built by the click listener.
	 */
	private String mURL = null;
	/**
	 * Message app package; the messaging switch can be turned on only while this package is the
	 * system default SMS app.
	 */
	private static final String MMS_APP_PACKAGE = FloatingFeatureRef
			.getMessagePackageName();
	/**
	 * Set when the account screen returns. The next onResume clears it and skips one rebuild of
	 * the preferences.
	 */
	private boolean mNeedSkipInitialize = false;
	/**
	 * Prevents launching the account screen twice; set after a successful launch and cleared when
	 * its result arrives.
	 */
	private boolean mIsOnSamsungAccountScreen = false;

	/**
	 * Only a status of exactly 1 counts as on; any other returned value is treated as off.
	 */
	private boolean isServiceOn(int serviceId) {
		return (EasySignUpInterface.getServiceStatus(mContext, serviceId) == 1);
	}

	/**
	 * Keeps the marketing checkbox in step when "marketing_agreement" changes elsewhere. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPrefChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			Log.d(TAG, "onSharedPreferenceChanged : " + key);
			if(key.equals("marketing_agreement")){ //checkbox sync
				mReceiveMarketing.updateGuiOnly();
			}
		}
	};

	/**
	 * Order matters here. The preference XML is loaded before any findPreference in onResume, and
	 * the receiver is registered before any request can produce a result. The screen then either
	 * stays, shows a forced deregistration alert, or closes itself in favour of the auth flow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ELog.i("###onCreate()", TAG);
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(R.string.registered_information);
		addPreferencesFromResource(R.xml.setting_preferences);

		// serviceId comes from the extra, defaulting to -1, only for the ACCESS_SETTING action. A
		// missing intent, a missing action or any other action all give -1 with fromExternalAccess
		// left false.
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				ELog.i("getAction : " + action, TAG);
				if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_ACCESS_SETTING")) {
					serviceId = intent.getIntExtra(
							"extra_setting_access_agent", -1);
					fromExternalAccess = true;
					ELog.i("serviceId : " + serviceId, TAG);
				} else {
					serviceId = -1;
					ELog.i("#1# serviceId : " + serviceId, TAG);
				}
			} else {
				serviceId = -1;
				ELog.i("#2# serviceId : " + serviceId, TAG);
			}
		} else {
			serviceId = -1;
			ELog.i("#3# serviceId : " + serviceId, TAG);
		}

		// Senders must hold the ENHANCED_FEATURES permission for their broadcasts to reach
		// mReceiver. The actions cover auth and deauth results, built-in and SDK service on/off
		// results, and policy changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT");
		filter.addAction("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT");
		filter.addAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT");
		filter.addAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT");
		filter.addAction("com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED");

		filter.addAction("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON");
		filter.addAction("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF");
		registerReceiver(mReceiver, filter,
				"com.samsung.android.coreapps.permission.ENHANCED_FEATURES", null);

		deregi_imsi_list = new ArrayList<String>();

		if(isServiceOn(2)){
			SLog.single("RSON", "true");
		}
		
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the window is fullscreen in
		// landscape only. onConfigurationChanged repeats this so the flag follows rotation.
		Window window = getWindow();
		if (getResources().getConfiguration().orientation == 2) {
			window.setFlags(LayoutParams.FLAG_FULLSCREEN,
					LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(LayoutParams.FLAG_FULLSCREEN);
		}
		
		EPref.registerOnChangedListener(mPrefChangedListener);

		// An invalid server forces the deregistration alert, which cannot be cancelled, and
		// mReAuth makes a successful deauth start a new auth request.
		if (CommonServerInterface.isInvalidServer()) {
			ELog.i("invalid server error", TAG);
			mReAuth = true;
			showInvalidServerAlert(getString(R.string.deregister),
					String.format(getString(R.string.deregister_invalid_server_dialog_body)),
					getString(R.string.ok), TOKEN_DEAUTH);

		}
		else if (!EasySignUpInterface.isJoined(mContext, 0)) { //non-activated state
			// finish() only schedules the close, so the auth request below is still launched from
			// this activity.
			finish();
			//request auth
			Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH");
			i.putExtra("AuthRequestFrom", "setting");
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				ELog.e("ActivityNotFoundException", TAG);
			}
		}
	}

	/**
	 * Reapplies the landscape-only fullscreen flag and the title after a configuration change
	 * handled by the activity itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Window window = getWindow();
		if (getResources().getConfiguration().orientation == 2) {
			window.setFlags(LayoutParams.FLAG_FULLSCREEN,
					LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(LayoutParams.FLAG_FULLSCREEN);
		}
		mActionBar.setTitle(R.string.registered_information);
	}

	/**
	 * Dismisses both dialogs so no window outlives the activity, and unregisters the receiver and
	 * listener registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ELog.d("onDestroy", TAG);

		dismissProgressBar();
		unregisterReceiver(mReceiver);

		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		EPref.unregisterOnChangedListener(mPrefChangedListener);
	}

	/**
	 * Reads only the first account of the queried type. It returns null when there is none, and
	 * makeRegiInfoList uses that null to decide whether to offer the connect entry. The label
	 * string differs when the JPN feature is on.
	 */
	public String getSAConnectedInfo() {
		String connectedInfo = null;
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType("com.osp.app.signin");
		if (accounts.length > 0) {
			ELog.d("type : " + accounts[0].type + "name : " + accounts[0].name, TAG);
			if(CscFeatureRef.isJpnGalaxyFeature()) {
				connectedInfo = getString(R.string.samsung_account_id_jpn) + " - " + accounts[0].name;
			}
			else {
				connectedInfo = getString(R.string.samsung_account_id) + " - " + accounts[0].name;
			}
			ELog.d("initializePreferences() connectedInfo : " + connectedInfo, TAG);
		}
		return connectedInfo;
	}

	/**
	 * A NameNotFoundException from the package manager is the only signal that the package is
	 * absent.
	 */
	public boolean isSamsungMembersInstalled() {
		boolean installExist = false;

		try {
			getPackageManager()
					.getApplicationInfo(PKGNAME_CONTACT_US,
							PackageManager.GET_META_DATA);
			installExist = true;
		} catch (PackageManager.NameNotFoundException e) {
			installExist = false;
		}

		return installExist;
	}

	/**
	 * Called from onResume and on ACTION_POLICY_CHANGED, so it must tolerate repeated runs. It
	 * wires the update, Contact Us and marketing entries and rebuilds the registered-info
	 * category. It then empties the feature category and refills it with built-in switches in
	 * ascending id order, followed by SDK service switches. Finally it either attaches switch
	 * listeners or removes the category.
	 */
	public void initializePreferences() {
		ELog.i("###initializePreferences()", TAG);
		psSettingPreferences = (PreferenceScreen) findPreference(PREF_SETTING_PREFERENCES);
		pcRegisteredInfo = (PreferenceCategory) findPreference(PREF_SETTING_REGISTERED_INFO_CATEGORY);
		PreferenceCategory pcFeatureSetting = (PreferenceCategory) findPreference(PREF_SETTING_FEATURE_SETTING_CATEGORY);
		mReceiveMarketing = (SettingMarketingInfo) findPreference(PREF_SETTING_RECEIVE_MARKETING_INFO);
		doUpdate = (SettingSelfUpdate) findPreference(PREF_SETTING_DO_UPDATE);

		// Starts the upgrade check for a result; RESULT_OK from it also finishes this screen. The
		// listener returns false when no activity can handle the intent.
		doUpdate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				Intent intent = new Intent();
				intent.setClassName(SettingPreferences.this,
						SelfUpgradeCheckActivity.class.getName());
				boolean result = true;
				try {
					startActivityForResult(intent,
							REQUEST_CODE_CHECK_UPGRADE);
				} catch (ActivityNotFoundException ane) {
					ane.printStackTrace();
					result = false;
				}
				return result;
			}
		});
		psContactUs = (PreferenceScreen) findPreference(PREF_SETTING_HELP_CONTACT_US);
		// Uses the installed package's VIEW URI when available, and starts it only if something
		// resolves it. Otherwise it opens the web form in a browser.
		psContactUs
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (isSamsungMembersInstalled()) {
							ELog.d("psContactUs.setOnPreferenceClickListener() send intent to Samsung Members", TAG);
							Intent bIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_CONTACT_US));
							bIntent.putExtra(EXTRA_PKGNAME, getPackageName());
							bIntent.putExtra(EXTRA_APP_ID, EXTRA_MY_APP_ID);
							bIntent.putExtra(EXTRA_APP_NAME, getApplicationInfo().loadLabel(getPackageManager()).toString());
							if (bIntent.resolveActivity(getPackageManager()) != null) {
								startActivity(bIntent);
							}
						} else {
							ELog.d("psContactUs.setOnPreferenceClickListener() show Web browser", TAG);
							// Version string is versionCode, a dot and versionName; for example,
							// code 120 and name "2.1" give "120.2.1".
							String version = PackageUtils.getAppVersionCode()
									+ "."
									+ PackageUtils.getAppVersionName();
							String isChina = CscUtil.isChinaCountryCode() ? "true"
									: "false";
							// Ten arguments fill the ten %s slots in order: serviceCd, chnlCd,
							// country, lowercased language, saccountID, mcc, mnc, model, version
							// and isChn.
							mURL = String.format(CONTACT_US_URL, mServiceCid,
									mChnlCd, DeviceUtils.getCountryCode(),
									DeviceUtils.getLanguageCode().toLowerCase(),
									"", DeviceUtils.getMCC(),
									DeviceUtils.getMNC(),
									DeviceUtils.getDeviceModel(), version,
									isChina);
							Intent i = new Intent(Intent.ACTION_VIEW);
							Uri u = Uri.parse(mURL);
							i.setData(u);
							startActivity(i);
						}
						return false;
					}
				});

		marketingInfoClickListner();

		if (pcRegisteredInfo != null) {
			makeRegiInfoList(pcRegisteredInfo);
		}

		 // The map is cleared before the category check so stale SDK switches are never updated by
		 // the receiver, even when the category is missing.
		 mServicePreferenceMap.clear();
		 if (pcFeatureSetting == null) {
		 	return;
		 }
		 pcFeatureSetting.removeAll();
	     // When no join list is returned, none of the switches are added and no listener is
	     // attached, because all of that work sits in the else branch.
	     int[] serviceIds = EasySignUpInterface.getJoinServices(mContext);
	     if (serviceIds == null){
	     	//error no service created
	     	ELog.i("error no join service list", TAG);
	     }else{
	     	// Sorting in place makes switches appear in ascending service-id order regardless of
	     	// the order returned.
	     	Arrays.sort(serviceIds);
	     	//create service switch list here
	     	for(int i = 0; i < serviceIds.length; i++){
		     	int serviceFeature = EasySignUpInterface.getSupportedFeatures(mContext, serviceIds[i]);
		     	//depending on feature supported
		     	if(serviceFeature != 1){
		     		//hide
		     		ELog.i("feature off, hide : " + serviceIds[i], TAG);
		     	} else {
			     	// Ids 0, 1 and 2 get dedicated switches. Id 3 passes the test but matches no
			     	// branch and adds nothing, and higher ids appear only through the SDK list
			     	// below.
			     	if(serviceIds[i] < 4){
					    //add to pcFeatureSetting
			     		if(serviceIds[i] == 1 && (EasySignUpInterface.getSupportedFeatures(mContext, 1) >= 0)){
				     		//create
			     			spMessagePro = createSwitchPreference(
							getString(R.string.enhanced_messaging),
							getString(R.string.enhanced_messaging_switch_desc));
					     		pcFeatureSetting.addPreference(spMessagePro);
							// Initial checked state comes from the live service status, not from
							// any stored preference value.
							spMessagePro.setChecked(isServiceOn(1));
				     	} else if(serviceIds[i] == 0){
				     		//create
			     			spProfileSync = createSwitchPreference(
							getString(R.string.profile_sharing),
							getString(R.string.profile_sharing_switch_desc));
					     		pcFeatureSetting.addPreference(spProfileSync);
							spProfileSync.setChecked(isServiceOn(0));
				     	} else if(serviceIds[i] == 2){
			     			spEasyShare = createSwitchPreference(
							getString(R.string.simple_sharing),
							getString(R.string.simple_sharing_desc_greeting));
					     		pcFeatureSetting.addPreference(spEasyShare);
							spEasyShare.setChecked(isServiceOn(2));
				     	}
			     	}
		     	}
		    }
		    
		    //add sdk services
		    ArrayList<Integer> sdkServiceList = PackageUtils.getSDKServiceList();
		    for(int index = 0; index < sdkServiceList.size(); index++){
		    	int sid = sdkServiceList.get(index);
				addServiceSwitchPreference(pcFeatureSetting, sid, true);
		    }
		    ELog.i("###initializePreferences() serviceId : " + serviceId + " # fromExternalAccess : " + fromExternalAccess, TAG);
		    // Listeners are attached only when the screen was opened without ACCESS_SETTING. With
		    // that action the category is removed even if serviceId stayed -1.
		    if(serviceId < 0 && !fromExternalAccess){
				//listener
		     	if(spProfileSync != null){
				spProfileSync.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Because the listener returns false the switch does not flip, so
						// isChecked is the state before the tap; false means the user is turning
						// the service on.
						boolean isChecked = ((SwitchPreference) preference).isChecked();
						ELog.i("ProfileSync isChecked : " + isChecked, TAG);
						if(!isChecked){
							// Without the contact sync agreement, the agreement screen is shown
							// first, and onActivityResult requests service 0 only after it returns
							// RESULT_OK.
							if(EasySignUpInterface.getContactSyncAgreement(mContext)){
								showProgressBar();
								EasySignUpInterface.serviceOn(mContext, 0);								
							}else{
								Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_CONTACT_SYNC_AGREEMENT");
								intent.putExtra("extra_sync_now", false);
								try {
									startActivityForResult(
										intent, REQUEST_CODE_CONTACT_SYNC_AGREEMENT);
								} catch (ActivityNotFoundException ane) {
									ane.printStackTrace();
								}
							}
						}else{
							// Turning off needs confirmation; the positive button with
							// TOKEN_PROFILE_SHARING_OFF calls serviceOff for service 0.
							showAlert(getString(R.string.profile_sharing),
								getString(R.string.profile_sharing_switch_popup_body),
								getString(R.string.ok), TOKEN_PROFILE_SHARING_OFF);
						}
						return false;
					}
				});
		     	}
				
				if((EasySignUpInterface.getSupportedFeatures(this, 1) >= 0) && spMessagePro != null){
					spMessagePro.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	
					@Override
					//data change listner
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
	
						// Turning messaging on requires MMS_APP_PACKAGE to be the default SMS app.
						// If it is not, the system change dialog is shown and onActivityResult
						// continues with changeMessageProStatus on RESULT_OK. Turning it off never
						// checks the default app.
						if (!spMessagePro.isChecked()) {
							if (isDefaultSmsApp()) {
								changeMessageProStatus();
							} else {
								setDefaultSmsApp();
							}
						} else {
							changeMessageProStatus();
						}
							return false;
						}
					});
				}
	
				if(spEasyShare != null){
					spEasyShare.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
													  Object newValue) {
							// Turning service 2 on is requested at once; turning it off goes
							// through showAlert with TOKEN_SIMPLE_SHARING_OFF.
							boolean isChecked = ((SwitchPreference) preference).isChecked();
							ELog.i("RSHARE isChecked : " + isChecked, TAG);
							if(!isChecked){
								showProgressBar();
								EasySignUpInterface.serviceOn(mContext, 2);
							}else{
								showAlert(getString(R.string.simple_sharing),
										getString(R.string.simple_sharing_off_notice),
										getString(R.string.ok), TOKEN_SIMPLE_SHARING_OFF);
							}
							return false;
						}
					});
				}
		     	}else{
		     		// Opened from ACCESS_SETTING, so the switches that were just built are dropped
		     		// from the screen together with their category.
		     		ELog.i("###initializePreferences() remove pcFeatureSetting serviceId : " + serviceId, TAG);
		     		if(psSettingPreferences != null){
		     			ELog.i("###initializePreferences() remove success. ", TAG);
		     			psSettingPreferences.removePreference(pcFeatureSetting);
		  		}
		     	}
	    }
	}

	/**
	 * Adds nothing when no ApplicationInfo is found for the id. Name, description and an optional
	 * Settings.System key are read from the service app. The switch is registered in
	 * mServicePreferenceMap so result broadcasts can update it, and then gets its on/off listener.
	 */
	private void addServiceSwitchPreference(PreferenceCategory pcFeatureSetting, int sid, boolean isSDKService){
			ApplicationInfo appInfo = PackageUtils.getServiceAppInfo(sid);
			if (appInfo != null) {
				String name = PackageUtils.readString(appInfo, "coreapps_service_name");
				String desc = PackageUtils.readString(appInfo, "coreapps_service_description");
				String settingViewEnabled = PackageUtils.readString(appInfo, "coreapps_service_setting_key_enabled");
				ELog.i("sdk app info : " + appInfo.packageName + " " + sid + " name " + name + " desc "
				+ desc, TAG);
				SwitchPreference sp = createSwitchPreference(name, desc);
				pcFeatureSetting.addPreference(sp);
			if(isSDKService){
				sp.setChecked(ServiceListManager.findService("sdk_service_on_list", sid));
			}else{
				sp.setChecked(EasySignUpInterface.getServiceStatus(mContext, sid) == 1);
			}
			setSettingEnabled(sp, settingViewEnabled);
			mServicePreferenceMap.put(sid, sp);
			setServiceOnOffListener(appInfo, sp, sid);
		}
	}

	/**
	 * Disables the switch only when the app names a Settings.System key whose integer value is
	 * exactly 0. A missing setting reads as -1 and leaves the switch enabled. It never re-enables,
	 * which relies on each rebuild creating a fresh switch.
	 */
	private void setSettingEnabled(SwitchPreference sp, String settingKeyEnabled){
		if(!TextUtils.isEmpty(settingKeyEnabled)){
			if(Settings.System.getInt(getContentResolver(), settingKeyEnabled, -1) == 0){
				sp.setEnabled(false);
			}
		}
	}
	
	/**
	 * No key is set, so the platform does not persist the switch; its checked state comes only
	 * from setChecked calls made by this class.
	 */
	private SwitchPreference createSwitchPreference(String title,
			String summary) {
		SwitchPreference sp = new SwitchPreference(mContext);
		sp.setDefaultValue(false);
		sp.setSwitchTextOff("OFF");
		sp.setSwitchTextOn("ON");
		sp.setTitle(title);
		sp.setSummary(summary);
		return sp;
	}

	/**
	 * Sends the request only to the service's own package and includes stopped packages so a
	 * stopped app still receives it. Receivers must hold the ENHANCED_FEATURES permission.
	 * mReceiver updates the switch when ACTION_SDK_SERVICE_ON or OFF arrives.
	 */
	private void changeSdkServiceStatus(int sid, boolean serviceOn){
		String intentName = "";
		if(serviceOn){
			intentName = "com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_ON";
		}else{
			intentName = "com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_OFF";
		}
		String packageName = PackageUtils.getServiceAppInfo(sid).packageName;
		Intent intent = new Intent(intentName);
		intent.setPackage(packageName);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
		ELog.i("request service off " + sid + " " + serviceOn + " " + packageName, TAG);
	}

	/**
	 * SDK services talk to their own app by broadcast, while other services go through
	 * EasySignUpInterface and report back with SERVICE_ON_RESULT or SERVICE_OFF_RESULT. Both
	 * listeners return false, so the switch changes only when a result arrives.
	 */
	private void setServiceOnOffListener(final ApplicationInfo appInfo, final SwitchPreference switchPref, final int serviceId){
		if(switchPref != null){
			
			if(PackageUtils.isSDKService(serviceId)){
				switchPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						ELog.i(switchPref.getTitle() + " isChecked : " + newValue, TAG);
	
						// newValue is the requested state. Turning on is requested at once.
						// Turning off shows the app's own confirmation text when it provides one,
						// passing the service id as the alert token, and otherwise goes straight
						// to the off request.
						if(newValue == Boolean.TRUE){
							showProgressBar();
							changeSdkServiceStatus(serviceId, true);
						}else{
							String name = PackageUtils.readString(appInfo,
								"coreapps_service_name");
								String popupStr = PackageUtils.readString(appInfo, "coreapps_service_off_popup");
								
								if(popupStr != null){
									showAlert(name,
									popupStr,
									getString(R.string.ok), serviceId);
								} else {
									showProgressBar();
									changeSdkServiceStatus(serviceId, false);
								}
						}
	
						return false;
					}
	
				});
				
			}else{
				//handle addon service
				switchPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						ELog.i(switchPref.getTitle() + " isChecked : " + newValue, TAG);
						showProgressBar();
						if(newValue == Boolean.TRUE){
							EasySignUpInterface.serviceOn(mContext, serviceId);
						}else{
							EasySignUpInterface.serviceOff(mContext, serviceId);
						}
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Searches only one level of categories under the root screen for the marketing key. It
	 * attaches the click listener to the first match and stops, and does nothing if no category
	 * holds it.
	 */
	private void marketingInfoClickListner() {
		for (int x = 0; x < getPreferenceScreen().getPreferenceCount(); x++) {
			Preference item = getPreferenceScreen().getPreference(x);
			if (item instanceof PreferenceCategory) {
				PreferenceCategory category = (PreferenceCategory) item;
				for (int y = 0; y < category.getPreferenceCount(); y++) {
					Preference pref = category.getPreference(y);
					if (PREF_SETTING_RECEIVE_MARKETING_INFO.equals(pref.getKey())) {
						final SettingMarketingInfo marketingInfo = (SettingMarketingInfo) pref;
						pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								ELog.i("Marketing preference click listner...", TAG);
								marketingInfo.updateCheckMarket();
								return false;
							}
						});
						return;
					}
				}
			}
		}
	}

	/**
	 * Dispatches on requestCode; unmatched codes and non-OK results of the agreement screen fall
	 * through with no action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ELog.i("###onActivityResult()", TAG);
		if (requestCode == REQUEST_CODE_DELETE_ACCOUNT) {
			// A null result intent leaves the current list and starts no deauth. Otherwise the
			// returned list replaces deregi_imsi_list before being sent.
			if (data != null) {
				ArrayList<String> imsi_list = data.getStringArrayListExtra("imsi_list");
				deregi_imsi_list = imsi_list;
				requestDeAuth(deregi_imsi_list);
			}
		} else if (requestCode == REQUEST_CODE_CHANGE_DEFAULT_SMS) {
			StringBuilder sb = new StringBuilder();
			sb.append("changeDefaultSMS res : ").append(resultCode).append(" ");
			switch (resultCode) {
			case RESULT_OK:
				sb.append("RESULT_OK");
				// The user accepted the default SMS change, so the pending turn-on request
				// proceeds.
				changeMessageProStatus();
				break;
			case RESULT_CANCELED:
				sb.append("RESULT_CANCELLED");
				break;
			default:
				sb.append("RESULT_UNDEFINED : " + resultCode);
				break;
			}
			ELog.i(sb.toString(), TAG);
		} else if (requestCode == REQUEST_CODE_CHECK_UPGRADE) {
			ELog.d("setting preference finish REQUEST_CODE_CHECK_UPGRADE", TAG);
			switch (resultCode) {
			case RESULT_OK:
				ELog.d("RESULT_OK", TAG);
				// A successful upgrade check passes RESULT_OK to this screen's caller and closes
				// it. A cancel only records RESULT_CANCELED and stays open.
				setResult(RESULT_OK);
				finish();
				break;
			case RESULT_CANCELED:
				ELog.d("RESULT_CANCELED", TAG);
				setResult(RESULT_CANCELED);
				break;
			default:
				ELog.d("RESULT_UNDEFINED : " + resultCode, TAG);
				break;
			}
		} else if (requestCode == REQUEST_CODE_SAMSUNG_ACCOUNT) {
			//reset on samsung account is finshed
			ELog.d("samsung account finished", TAG);
			// Clears the double-launch guard; the following onResume keeps the current preferences
			// instead of rebuilding them.
			mIsOnSamsungAccountScreen = false;
			mNeedSkipInitialize = true;
		} else if (requestCode == REQUEST_CODE_CONTACT_SYNC_AGREEMENT && resultCode == RESULT_OK) {
			// Service 0 is requested only when the agreement screen returns RESULT_OK.
			showProgressBar();
			// The progress dialog stays until the SERVICE_ON_RESULT broadcast dismisses it.
			EasySignUpInterface.serviceOn(mContext, 0);
		}
	}

	/**
	 * Rebuilds on every resume unless the account screen just returned. The update text is
	 * refreshed either way, and doUpdate is null only if the preferences were never initialized.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ELog.d("###onResume() SAConnectedInfo : " + getSAConnectedInfo(), TAG);
		if (mNeedSkipInitialize) {
			mNeedSkipInitialize  = false;
		} else {
			initializePreferences();
		}
		if(doUpdate != null){
			doUpdate.updateText();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only cleared when set; nothing here registers a listener.
		if (mStatusChangeListenerHandle != null) {
			ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);
			mStatusChangeListenerHandle=null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Deregistration is offered only when the network state is neither -3 nor -2. The current
		// IMSI is queued before the confirmation, and cancelling clears the queue.
		if (id == R.id.deregister) {
			int nwState = NetState.getNetState(CommonApplication.getContext());
			if (-3 != nwState
					&& -2 != nwState) { // usable network

				deregi_imsi_list.add(SimUtil.getIMSI());
				if(CscFeatureRef.isJpnGalaxyFeature()) {
					showAlert(getString(R.string.deregister), String.format(getString(R.string.deregister_dialog_body_jpn)),
													getString(R.string.deregister_ok), TOKEN_DEAUTH);					
				}
				else {
					showAlert(getString(R.string.deregister), String.format(getString(R.string.deregister_dialog_body)),
													getString(R.string.deregister_ok), TOKEN_DEAUTH);
				}
				
															
			} else { // unable network
				Toast.makeText(this, R.string.unable_to_connect_to_the_network,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == android.R.id.home) {
			// The home arrow behaves like the back key.
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each action refreshes the matching part of the screen. Every result action except policy
	 * change and auth also dismisses the progress dialog.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ELog.i("mReceiver - action : " + action, TAG);
			if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT")) {
				// Registered info is rebuilt for any auth result; the switches are resynced from
				// live status only when the result is 0.
				makeRegiInfoList(pcRegisteredInfo);
				int auth_result = intent.getIntExtra("extra_auth_result", -1);
				ELog.i("mReceiver - auth result : " + auth_result, TAG);
				if (auth_result == 0) {
					if (spProfileSync != null) {
						spProfileSync.setChecked(isServiceOn(0));
					}
							if (spEasyShare != null) {
								spEasyShare.setChecked(isServiceOn(2));
							}
							
				     		if(CommonFeature.isSupportService(1) && spMessagePro != null){
							spMessagePro.setChecked(isServiceOn(1));
					}
				}
			} else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT")) {
				// A missing extra defaults to 1 and is treated as failure. The retry alert reuses
				// TOKEN_DEAUTH, so its positive button resends the same deregi_imsi_list.
				int result = intent.getIntExtra("extra_deauth_result", 1);
				ELog.i("mReceiver - onDeAuth result : " + result, TAG);
				if (result == 1) { // fail
					dismissProgressBar();
					showAlert(getString(R.string.esu_information),
							String.format(getString(R.string.the_verification_has_failed)),
							getString(R.string.retry), TOKEN_DEAUTH);
				} else {
					// Success ends the screen with RESULT_OK. With mReAuth set after an invalid
					// server, auth is requested again right away.
					SettingPreferences.this.setResult(RESULT_OK);
					finish();
					if (mReAuth) {
						Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH");//reauth deregistation request
						i.putExtra("AuthRequestFrom", "setting");
						//request auth
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							ELog.e("ActivityNotFoundException", TAG);
						}
					}
				}
			} else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")
					|| action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")) {
				dismissProgressBar();

				// The result is read from the extra matching the action. A missing extra stays -1
				// and, like any non-zero value, only shows the network toast.
				int serviceID = intent.getIntExtra("service_id", -1);
				ELog.i("serviceID = " + serviceID, TAG);
				int result = -1;
				if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")) {
					result = intent.getIntExtra(
							"extra_service_on_result", -1);
				} else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")) {
					result = intent.getIntExtra(
							"extra_service_off_result", -1);
				}
				ELog.i("result = " + result, TAG);
				if (result == 0) {
					// On success, the switch for the reported id is set from the live status
					// rather than assumed from the action, so a stale result still shows the true
					// state.
					if (serviceID == 0) {
						spProfileSync.setChecked(isServiceOn(0));
					} else if (serviceID == 1) {
				     		if(CommonFeature.isSupportService(1) && spMessagePro != null){
							spMessagePro.setChecked(isServiceOn(1));
					}
						
					} else if (serviceID == 2) {
						spEasyShare.setChecked(isServiceOn(2));
					} else if (serviceID > 4) {
						// Ids above 4 are looked up among the switches added through
						// addServiceSwitchPreference; an id that is not there is ignored.
						SwitchPreference sp = mServicePreferenceMap.get(serviceID);
						if (sp != null) {
							sp.setChecked(isServiceOn(serviceID));
						}
					}
				} else {
					Toast.makeText(mContext,
							R.string.esu_check_your_network_status,
							Toast.LENGTH_SHORT).show();
				}
			} else if("com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED".equals(action)) {
				// A policy change can change which services are joined or supported, so the whole
				// screen is rebuilt.
				initializePreferences();
			} else if("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON".equals(action)){
				dismissProgressBar();
				int serviceID = intent.getIntExtra("service_id", -1);
				ELog.i("serviceID = " + serviceID, TAG);
				// The SDK result is a boolean that defaults to false when missing. On success the
				// switch is set directly without querying status.
				boolean result = intent.getBooleanExtra("extra_result", false);
				if (result) {
					SwitchPreference sp = mServicePreferenceMap.get(serviceID);
					if (sp != null) {
						sp.setChecked(true);
					}
				} else {
					Toast.makeText(mContext, R.string.esu_check_your_network_status, Toast.LENGTH_SHORT)
							.show();
				}
			} else if("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF".equals(action)){
				dismissProgressBar();
				int serviceID = intent.getIntExtra("service_id", -1);
				ELog.i("serviceID = " + serviceID, TAG);
				boolean result = intent.getBooleanExtra("extra_result", false);
				if (result) {
					SwitchPreference sp = mServicePreferenceMap.get(serviceID);
					if (sp != null) {
						sp.setChecked(false);
					}
				} else {
					Toast.makeText(mContext,
							R.string.esu_check_your_network_status,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * The IMSI list travels as the "imsi_list" extra. The progress dialog stays up until
	 * ACTION_DEAUTH_RESULT dismisses it, on failure, or the screen finishes.
	 */
	private void requestDeAuth(ArrayList<String> imsi_list) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imsi_list", imsi_list);
		EnhancedAccountWrapper.unregister(intent);
		showProgressBar();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	/**
	 * Any previous dialog is dismissed first and nothing is shown while finishing. The dialog
	 * starts non-cancelable; once the timer makes it cancelable, a cancel closes the whole screen
	 * with RESULT_CANCELED. Each call restarts the timer.
	 */
	private void showProgressBar() {
		dismissProgressBar();
		if (!isFinishing()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.in_progress));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			if (mProgressDialogTimer != null) {
				mProgressDialogTimer.cancel();
			}
			// allow cancelling the progress dialog after 3 seconds
			mProgressDialogTimer = new CountDownTimer(3000,3000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					if (mProgressDialog != null) {
						mProgressDialog.setCancelable(true);
					}
				}
			}.start();
		}
	}

	/**
	 * Does nothing when no dialog is shown, so callers use it freely before showing another
	 * dialog.
	 */
	private void dismissProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Replaces any progress dialog or alert already showing. The positive button picks its action
	 * from token, and the negative button acts only for TOKEN_DEAUTH, emptying the IMSI queue so a
	 * later deregistration starts from scratch. Both buttons clear mAlertDialog.
	 */
	protected void showAlert(final CharSequence title,
		final CharSequence message, final CharSequence btnMessage,
		final int token) {
		dismissProgressBar();
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}

		if (!isFinishing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(title).setMessage(message).setPositiveButton(
							btnMessage, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									mAlertDialog = null;
									switch (token) {
									case TOKEN_DEAUTH:
										showProgressBar();
										requestDeAuth(deregi_imsi_list);
										break;
									case TOKEN_PROFILE_SHARING_OFF:
										showProgressBar();
										EasySignUpInterface.serviceOff(mContext, 0);
										break;
									case TOKEN_SIMPLE_SHARING_OFF:
										showProgressBar();
										EasySignUpInterface.serviceOff(mContext, 2);
										break;
									default:
										// token is an SDK service id
										showProgressBar();
										changeSdkServiceStatus(token, false);
										break;
									}
								}
							});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							mAlertDialog = null;
							switch (token) {
							case TOKEN_DEAUTH:
								deregi_imsi_list.clear();
								break;
							case TOKEN_SIMPLE_SHARING_OFF:
								break;
							default:
								ELog.i("token undefined for negative button " + token, TAG);
								break;
							}
						}
			});

			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
	}

	/**
	 * Has a positive button only and cannot be cancelled, so the only way forward is
	 * deregistration. The current IMSI is added when the button is pressed, not when the alert is
	 * shown.
	 */
	protected void showInvalidServerAlert(final CharSequence title,
		final CharSequence message, final CharSequence btnMessage,
		final int token) {
		dismissProgressBar();
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}

		if (!isFinishing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(title).setMessage(message).setPositiveButton(
							btnMessage, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									mAlertDialog = null;
									switch (token) {
									case TOKEN_DEAUTH:
										showProgressBar();
										deregi_imsi_list.add(SimUtil.getIMSI());
										requestDeAuth(deregi_imsi_list);
										break;
									default:
										ELog.i("token undefined for positive button : " + token, TAG);
										break;
									}
								}
							});
			mAlertDialog = builder.create();
			mAlertDialog.setCancelable(false);
			mAlertDialog.show();
		}
	}

	/**
	 * Empties and refills the category. The first entry shows the registered number in
	 * international format, or no_results, with the account line as its summary. A connect entry
	 * follows only when no account was found.
	 */
	private void makeRegiInfoList(PreferenceCategory category) {

		String saConnectedInfo = getSAConnectedInfo();

		category.removeAll();

		/***** Registered Info *****/
		PreferenceScreen psRegisterdNum = getPreferenceManager()
				.createPreferenceScreen(this);
		String registerdNumber = EnhancedAccountWrapper.getMsisdn(SimUtil.getIMSI());
		String phoneNumber = NumberUtils.convertMsisdnToInternational(registerdNumber);
		ELog.d("initializePreferences() registerdNumber : " + phoneNumber, TAG);
		if (registerdNumber != null) {
			psRegisterdNum.setTitle(phoneNumber);
		} else {
			psRegisterdNum.setTitle(getString(R.string.no_results));
		}

		if(saConnectedInfo != null){
			psRegisterdNum.setSummary(saConnectedInfo);
		}
		psRegisterdNum
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Account[] accounts = AccountManager.get(
								SettingPreferences.this).getAccountsByType(
								"com.samsung.android.coreapps");
						if (accounts != null && accounts.length > 0) {
							Account account = accounts[0];

							// A new sync is requested only when none is active or pending for the
							// account, so repeated taps do not stack requests.
							if (!ContentResolver.isSyncActive(account,
									"com.android.contacts")
									&& !ContentResolver.isSyncPending(account,
											"com.android.contacts")) {
								Bundle extras = new Bundle();
								// SYNC_EXTRAS_MANUAL marks the sync as user-initiated, so the
								// platform runs it even when automatic sync is off.
								extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
								ContentResolver.requestSync(account,
										"com.android.contacts", extras);
							}
						}
						return true;
					}
				});
		category.addPreference(psRegisterdNum);

		if(saConnectedInfo == null){
			/***** Samsung Account *****/
			PreferenceScreen psConnectWithSA = getPreferenceManager()
					.createPreferenceScreen(this);
			if(CscFeatureRef.isJpnGalaxyFeature()) {
				psConnectWithSA.setSummary(getString(R.string.if_you_have_samsung_account_jpn));
				psConnectWithSA.setTitle(getString(R.string.connect_with_sa_jpn));
			}
			else {
				psConnectWithSA.setSummary(getString(R.string.if_you_have_samsung_account));
				psConnectWithSA.setTitle(getString(R.string.connect_with_sa));
			}
			psConnectWithSA
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// mIsOnSamsungAccountScreen stops a second tap from opening another
							// account screen before onActivityResult clears the flag.
							if(mIsOnSamsungAccountScreen) {
								ELog.i("already samsung account screen", TAG);
							}
							else {
								final Intent goToMainPage = new Intent(Intent.ACTION_VIEW);
								goToMainPage.setData(Uri.parse("samsungaccount://MainPage"));
								goToMainPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
																			Intent.FLAG_ACTIVITY_CLEAR_TOP |
																			Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								try {
									startActivityForResult(goToMainPage, REQUEST_CODE_SAMSUNG_ACCOUNT);
									// Set only after the launch succeeds, so a missing activity
									// leaves the entry usable.
									mIsOnSamsungAccountScreen = true;
								} catch (ActivityNotFoundException e) {
									ELog.e("ActivityNotFoundException", TAG);
								}
								ELog.i("Samsung Account MainPage", TAG);
							}
							return true;
						}
					});


			category.addPreference(psConnectWithSA);
		}
	}

	/**
	 * Colors the whole summary text with R.color.pref_secondary; the overload below does the same
	 * for a switch.
	 */
	private void setPrefSummary(PreferenceScreen prefScreen, String subtext) {
		Spannable summary = new SpannableString(subtext);
		summary.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.pref_secondary)), 0, summary.length(), 0);
		prefScreen.setSummary(summary);
	}

	private void setPrefSummary(SwitchPreference prefScreen, String subtext) {
		Spannable summary = new SpannableString(subtext);
		summary.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.pref_secondary)), 0, summary.length(), 0);
		prefScreen.setSummary(summary);
	}

	/**
	 * Relies on the switch not having flipped: unchecked means a request to turn service 1 on, and
	 * checked means off. It is also reached from onActivityResult after the default SMS change,
	 * where the switch is still unchecked.
	 */
	private void changeMessageProStatus(){
		showProgressBar();
		boolean isChecked = spMessagePro.isChecked();
		ELog.i("FREE_MESSAGE isChecked : " + isChecked, TAG);
		if(!isChecked){
			EasySignUpInterface.serviceOn(mContext, 1);
		}else{
			EasySignUpInterface.serviceOff(mContext, 1);
		}
	}

	/**
	 * getDefaultSmsPackage may return null, and equals on a null argument gives false, so no
	 * default SMS app counts as not default.
	 */
	private boolean isDefaultSmsApp() {
		String defaultSmsApplication = Telephony.Sms
				.getDefaultSmsPackage(getApplicationContext());
		boolean result = MMS_APP_PACKAGE.equals(defaultSmsApplication);
		ELog.i("defaultSmsApplication ? " + result, TAG);
		return result;
	}

	/**
	 * Opens the system prompt that asks the user to make MMS_APP_PACKAGE the default. The answer
	 * arrives in onActivityResult under REQUEST_CODE_CHANGE_DEFAULT_SMS.
	 */
	private void setDefaultSmsApp() {
		ELog.i("changing default sms to " + MMS_APP_PACKAGE, TAG);
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, MMS_APP_PACKAGE);
		try {
			startActivityForResult(intent, REQUEST_CODE_CHANGE_DEFAULT_SMS);
		} catch (ActivityNotFoundException e) {
			ELog.e("ActivityNotFoundException", TAG);
		}
	}
}
