/*
 * Builds a settings screen from the hidden_preferences XML and wires each entry to process-wide
 * flags, values stored through CommonPref, or a provider call. Each switch listener reads the
 * switch's current state and stores the opposite value. The developer-mode and EM handlers then
 * re-run CommonFeature.init so derived features pick up the change, and the EM handler also
 * broadcasts that change. Several entries get listeners and are then removed from the developer
 * category, so they are not shown. All wiring happens in initializePreferences, which must run
 * after addPreferencesFromResource because every lookup depends on the inflated hierarchy.
 */
package com.samsung.android.coreapps.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.android.volley.VolleyLog;
import com.samsung.android.coreapps.R;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonConfig;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.ui.BasePreferenceActivity;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class DeveloperModeActivity extends BasePreferenceActivity implements OnPreferenceClickListener {
    private static final String TAG = DeveloperModeActivity.class.getSimpleName();

    /**
     * These keys must match the keys in the XML; a key missing there makes findPreference return
     * null, and the next call on it throws.
     */
    private static final String PREF_EM_FEATURE = "em_feature";
    private static final String PREF_DEBUG_LOG = "debug_log";
    private static final String PREF_CATEGORY_DEVELOPER = "category_developer";
    private static final String PREF_FORCEAUTHMODE_CHECK = "forceauth_mode";
    private static final String PREF_DEVELOPERMODE_CHECK = "developer_check";
    private static final String PREF_SEND_VOC = "send_voc";
    private static final String PREF_RSHARE_RECIPIENT = "rshare_recipient";
    private static final String PREF_RSHARE_HIDDEN_SEND = "rshare_hidden_send";
    private static final String PREF_UNLIMIT_UPLOAD = "rshare_unlimit_upload";

    /**
     * Taken from CommonApplication when the object is constructed, and used for feature
     * re-initialisation and the broadcast instead of the activity itself.
     */
    private final Context mContext = CommonApplication.getContext();

    private SwitchPreference mSpForceAuthModeCheck;
    private SwitchPreference mSpDeveloperModeCheck;
    private Preference send_voc;
    private Preference recipient;
    private Preference rshareHiddenSend;
    private Preference rshareUnlimitupload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the preferences are added, so the preference list is
        // placed into this layout.
        this.setContentView(R.layout.layout_developer_mode_activity);
        addPreferencesFromResource(R.xml.hidden_preferences);
        initializePreferences();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        return false;
    }

    public void initializePreferences() {
        mSpDeveloperModeCheck = (SwitchPreference) findPreference(PREF_DEVELOPERMODE_CHECK);

        PreferenceManager preferenceManager = getPreferenceManager();
        // Defaults to true when nothing is stored under the key, so on first launch the switch is
        // shown as on.
        boolean isDeveloperMode = preferenceManager.getSharedPreferences().getBoolean(PREF_DEVELOPERMODE_CHECK, true);
        CommonLog.d("isDeveloperMode ? " + isDeveloperMode, TAG);
        mSpDeveloperModeCheck.setChecked(isDeveloperMode);

        // BEGIN - Forcely set restriction by developer mode

        mSpDeveloperModeCheck.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // isChecked() still holds the state before the change
                boolean isDeveloperMode = ((SwitchPreference) preference).isChecked();

                // Example: the switch is on and the user taps it, so isChecked() is true and
                // "is_developer_mode" becomes false. The getBoolean guards skip the write when the
                // stored value already matches.
                if (isDeveloperMode == true) {
                    CommonLog.d("DeveloperMode Setting [OFF]", TAG);
                    if (CommonPref.getBoolean("is_developer_mode", false)) {
                        CommonPref.putBoolean("is_developer_mode", false);
                    }
                } else {
                    CommonLog.d("DeveloperMode Setting [ON]", TAG);
                    if (!CommonPref.getBoolean("is_developer_mode", false)) {
                        CommonPref.putBoolean("is_developer_mode", true);
                    }
                }
                // Runs after either branch, even when nothing was written, so features derived
                // from the stored flag are recomputed.
                CommonFeature.init(mContext, true);
                // Returning true accepts the change, so the switch flips and keeps its new state.
                return true;
            }
        });

        // Removed after its listener is attached, so the switch is not shown on screen. Its stored
        // value is still read above.
        PreferenceGroup categoryDeveloper = (PreferenceGroup) findPreference(PREF_CATEGORY_DEVELOPER);
        categoryDeveloper.removePreference(mSpDeveloperModeCheck);
        // END - Forcely set restriction by developer mode

        // BEGIN - Force Authenticated mode ON/OFF
        mSpForceAuthModeCheck = (SwitchPreference) findPreference(PREF_FORCEAUTHMODE_CHECK);
        mSpForceAuthModeCheck.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The same pre-change reading applies here: checked means the switch is being
                // turned off, so false is stored. Unlike the developer-mode handler, no feature
                // re-initialisation follows.
                boolean isForCeAuthMode = ((SwitchPreference) preference).isChecked();

                if (isForCeAuthMode == true) {
                    CommonLog.d("ForceAuthMode Setting [OFF]", TAG);
                    CommonPref.putBoolean("is_forceauth_mode", false);
                } else {
                    CommonLog.d("ForceAuthMode Setting [ON]", TAG);
                    CommonPref.putBoolean("is_forceauth_mode", true);
                }
                return true;
            }
        });
        // END - Force Authenticated mode ON/OFF

        // BEGIN - Debug Log ON/OFF
        final SwitchPreference debugLogOption = (SwitchPreference) findPreference(PREF_DEBUG_LOG);
        debugLogOption.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Four things are switched together: CommonFeature.DEBUG_LOG, the stored
                // "debug_log" value, Volley's static DEBUG flag, and the CommonLog levels. Only
                // the stored value is written through CommonPref.
                boolean isDebugLog = ((SwitchPreference) preference).isChecked();
                if (isDebugLog == true) {
                    CommonLog.d("Debug Log [OFF]", TAG);
                    CommonFeature.DEBUG_LOG = false;
                    CommonPref.putBoolean("debug_log", false);
                    com.android.volley.VolleyLog.DEBUG = false;
                    // The off pattern keeps the first and third level flags true and clears the
                    // rest; the on branch sets all five to true.
                    CommonLog.setLevel(true,false,true, false,false);
                } else {
                    CommonLog.d("Debug Log [ON]", TAG);
                    CommonFeature.DEBUG_LOG = true;
                    CommonPref.putBoolean("debug_log", true);
                    com.android.volley.VolleyLog.DEBUG = true;
                    CommonLog.setLevel(true,true,true, true,true);
                }
                return true;
            }
        });

        // BEGIN - EM feature ON/OFF
        final ListPreference em_feature = (ListPreference) findPreference(PREF_EM_FEATURE);

        // Shows the currently selected value as the summary when the screen opens; the listener
        // keeps it in step afterwards.
        em_feature.setSummary(em_feature.getValue());

        em_feature.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the exact string "On" is stored; any other selected value, for example
                // "Off", removes the key entirely instead of storing it.
                String isEmFeatureOn = (String) newValue;
                preference.setSummary(isEmFeatureOn);
                if ("On".equals(isEmFeatureOn)) {
                    CommonLog.d("EM feature is turned [ON]", TAG);
                    CommonPref.putString("em_feature", isEmFeatureOn);
                } else {
                    CommonLog.d("remove EM feature", TAG);
                    CommonPref.remove("em_feature");
                }
                // Features are re-initialised before the broadcast, so receivers that query
                // features see the new state. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
                // also reach packages in the stopped state.
                CommonFeature.init(mContext, true);
                String ACTION_EM_FEATURE_IS_CHANGED = "com.samsung.android.coreapps.ACTION_EM_FEATURE_IS_CHANGED";
                Intent i = new Intent(ACTION_EM_FEATURE_IS_CHANGED);
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(i);
                CommonLog.i("BR :" + ACTION_EM_FEATURE_IS_CHANGED, TAG);
                return true;
            }
        });

        // While isAuth(this) returns true, the force-auth switch and the EM list cannot be
        // changed. Their listeners stay attached.
        if (EasySignUpInterface.isAuth(this)) {
            mSpForceAuthModeCheck.setEnabled(false);
            em_feature.setEnabled(false);
        }

        send_voc = findPreference(PREF_SEND_VOC);
        send_voc.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });// setOnPrefer...Listener()
        // The category is looked up again before each removal; the same key returns the same
        // group.
        categoryDeveloper = (PreferenceGroup) findPreference(PREF_CATEGORY_DEVELOPER);
        categoryDeveloper.removePreference(send_voc);

        recipient = findPreference(PREF_RSHARE_RECIPIENT);
        recipient.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(DeveloperModeActivity.this, "recipient increase", Toast.LENGTH_SHORT).show();
                // Sets a static field in memory only. Nothing is stored, so the value lasts only
                // as long as the process.
                CommonConfig.RSHARE_RECIPIENT_SIZE = 100;
                return true;
            }
        });// setOnPrefer...Listener()
        categoryDeveloper = (PreferenceGroup) findPreference(PREF_CATEGORY_DEVELOPER);
        categoryDeveloper.removePreference(recipient);

        rshareHiddenSend = findPreference(PREF_RSHARE_HIDDEN_SEND);
        rshareHiddenSend.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(DeveloperModeActivity.this, "hidden file sending enable", Toast.LENGTH_SHORT).show();
                // This too is an in-memory static flag and is not persisted.
                CommonFeature.SUPPORT_DEV_FILE_UPLOAD = true;
                return true;
            }
        });// setOnPrefer...Listener()
        categoryDeveloper = (PreferenceGroup) findPreference(PREF_CATEGORY_DEVELOPER);
        categoryDeveloper.removePreference(rshareHiddenSend);

        rshareUnlimitupload = findPreference(PREF_UNLIMIT_UPLOAD);
        rshareUnlimitupload.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(DeveloperModeActivity.this, "unlimit rshare upload", Toast.LENGTH_SHORT).show();
                // Sends a "quota" value of 0 through ContentResolver.call to the provider at that
                // authority, using the method name "PUT_quota". What 0 means is decided by the
                // provider.
                Bundle arg = new Bundle();
                arg.putLong("quota", 0);
                getContentResolver().call(Uri.parse("content://com.samsung.android.coreapps.rshare.quota"),
                        "PUT_quota", null, arg);
                return true;
            }
        });// setOnPrefer...Listener()
        categoryDeveloper = (PreferenceGroup) findPreference(PREF_CATEGORY_DEVELOPER);
        // Each of the four entries with click handlers is removed in the same way, after its
        // listener has been set.
        categoryDeveloper.removePreference(rshareUnlimitupload);

    }
}
