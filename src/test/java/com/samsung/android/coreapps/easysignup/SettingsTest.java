package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.CheckBox;
import android.preference.SwitchPreference;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.setting.SettingMarketingInfo;
import com.samsung.android.coreapps.easysignup.setting.SettingPreferences;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Jobs 13, 6 and 5: the settings screen, its service switches, and deregistering from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends EasySignUpAppTestBase {

    private SettingPreferences open() {
        ActivityController<SettingPreferences> c = Robolectric.buildActivity(SettingPreferences.class).setup();
        TestSetup.idle();
        return c.get();
    }

    @Test
    public void showsTheNumberAndTheServiceSwitches() {
        phoneInService();
        TestSetup.signUp();
        onlySignUpReceivers();
        SettingPreferences settings = open();

        assertFalse(settings.isFinishing());
        PreferenceCategory registered = (PreferenceCategory) settings.findPreference("setting_registered_info");
        assertEquals(TestSetup.MSISDN, registered.getPreference(0).getTitle().toString().replaceAll("[^0-9]", ""));
        PreferenceCategory features = (PreferenceCategory) settings.findPreference("setting_feature_settings");
        assertTrue(features.getPreferenceCount() > 0);
        SwitchPreference first = (SwitchPreference) features.getPreference(0);
        assertTrue(first.isChecked());
    }

    @Test
    public void simpleSharingSwitchTurnsTheServiceOffAfterConfirming() {
        phoneInService();
        TestSetup.signUp();
        onlySignUpReceivers();
        SettingPreferences settings = open();
        PreferenceCategory features = (PreferenceCategory) settings.findPreference("setting_feature_settings");
        SwitchPreference simpleSharing = null;
        for (int i = 0; i < features.getPreferenceCount(); i++) {
            if (settings.getString(R.string.simple_sharing).equals(features.getPreference(i).getTitle().toString())) {
                simpleSharing = (SwitchPreference) features.getPreference(i);
            }
        }
        assertTrue(simpleSharing.isChecked());

        simpleSharing.getOnPreferenceChangeListener().onPreferenceChange(simpleSharing, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SwitchPreference turnedOff = simpleSharing;
        TestSetup.waitFor(() -> !turnedOff.isChecked());
        assertEquals(0, EasySignUpInterface.getServiceStatus(app(), 2));
    }

    @Test
    public void marketingRowSendsTheNewChoiceAndKeepsItOnceAccepted() {
        phoneInService();
        TestSetup.signUp();
        onlySignUpReceivers();
        SettingPreferences settings = open();
        EPref.putBoolean("marketing_agreement", false);
        SettingMarketingInfo marketing = (SettingMarketingInfo) settings.findPreference("setting_receive_marketing_info");
        View row = marketing.getView(null, settings.getListView());

        row.findViewById(R.id.marketing_informs).performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.check_receiving_marketing_informs)).isChecked());
        TestSetup.waitFor(() -> EPref.getBoolean("marketing_agreement", false));
    }

    @Test
    public void notRegisteredHandsOverToTheAuthRequest() {
        phoneInService();
        SettingPreferences settings = Robolectric.buildActivity(SettingPreferences.class).create().get();
        assertTrue(settings.isFinishing());
        assertEquals(PKG + ".ACTION_REQ_AUTH", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void deregisterMenuDeletesTheRegistration() {
        phoneInService();
        StubServer.User user = TestSetup.signUp();
        onlySignUpReceivers();
        SettingPreferences settings = open();

        settings.onOptionsItemSelected(new RoboMenuItem(R.id.deregister));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSetup.waitFor(settings::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
        assertFalse(TestSetup.server().usersByToken.containsKey(user.accessToken));
        assertEquals(0, broadcasts(PKG + ".ACTION_DEAUTH_RESULT").get(0).getIntExtra("extra_deauth_result", -1));
    }
}
