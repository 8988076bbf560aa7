/*
 * Exercises the settings screen of a signed-up phone: the number row and feature switches, turning
 * simple sharing off after a confirm dialog, the marketing row, the deregister menu, and profile
 * sharing, which needs the contact sync agreement. The unregistered case is covered too: both the
 * screen and adding an account through the app's authenticator hand over to ACTION_REQ_AUTH. open
 * builds the screen and idles so its rows are filled before tests read them. Changes that reach
 * the server are polled for with TestSetup.waitFor.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.CheckBox;
import android.preference.SwitchPreference;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.authenticator.AuthenticatorActivity;
import com.samsung.android.coreapps.easysignup.authenticator.AuthenticatorService;
import com.samsung.android.coreapps.easysignup.db.DataDbMgr;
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

/** The settings screen, its switches and rows, the account authenticator, deregistering. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends EasySignUpAppTestBase {

    /** What the system's account settings get from the app's authenticator for "add account". */
    private Intent addAccountThroughTheAuthenticator() throws RemoteException {
        shadowOf(app()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AuthenticatorService service = Robolectric.setupService(AuthenticatorService.class);
        // The binder from onBind is wrapped as IAccountAuthenticator, so the test calls addAccount
        // the way the account system would.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                service.onBind(new Intent("android.accounts.AccountAuthenticator")));
        // A one-element array, so the anonymous response object can hand the bundle back to this
        // method.
        final Bundle[] result = new Bundle[1];
        // The result is expected through onResult before addAccount returns. If onResult is not
        // called, result[0] stays null and the read below throws.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, "com.samsung.android.coreapps", null, null, new Bundle());
        // KEY_INTENT holds the activity intent that account settings would launch to add the
        // account.
        return result[0].getParcelable(AccountManager.KEY_INTENT);
    }

    private SettingPreferences open() {
        // setup runs create through resume, and the idle lets posted work fill the preference
        // rows.
        ActivityController<SettingPreferences> c = Robolectric.buildActivity(SettingPreferences.class).setup();
        TestSetup.idle();
        return c.get();
    }

    @Test
    public void showsTheNumberAndTheServiceSwitches() {
        phoneInService();
        TestSetup.signUp();
        SettingPreferences settings = open();

        assertFalse(settings.isFinishing());
        PreferenceCategory registered = (PreferenceCategory) settings.findPreference("setting_registered_info");
        // Row 0 of the registered category shows the MSISDN, and only its digits are compared.
        assertEquals(TestSetup.MSISDN, registered.getPreference(0).getTitle().toString().replaceAll("[^0-9]", ""));
        PreferenceCategory features = (PreferenceCategory) settings.findPreference("setting_feature_settings");
        assertTrue(features.getPreferenceCount() > 0);
        SwitchPreference first = (SwitchPreference) features.getPreference(0);
        // Only the first switch is checked, and after sign-up it is on.
        assertTrue(first.isChecked());
    }

    @Test
    public void simpleSharingSwitchTurnsTheServiceOffAfterConfirming() {
        phoneInService();
        TestSetup.signUp();
        SettingPreferences settings = open();
        PreferenceCategory features = (PreferenceCategory) settings.findPreference("setting_feature_settings");
        SwitchPreference simpleSharing = null;
        // Finds the switch by its simple_sharing title. If no row matches, simpleSharing stays
        // null and the next line throws.
        for (int i = 0; i < features.getPreferenceCount(); i++) {
            if (settings.getString(R.string.simple_sharing).equals(features.getPreference(i).getTitle().toString())) {
                simpleSharing = (SwitchPreference) features.getPreference(i);
            }
        }
        assertTrue(simpleSharing.isChecked());

        // The listener is called directly, as a tap would call it. The positive button of the
        // confirm dialog it opens then goes on with the off request.
        simpleSharing.getOnPreferenceChangeListener().onPreferenceChange(simpleSharing, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Copied to an effectively final local so the lambda can read it.
        SwitchPreference turnedOff = simpleSharing;
        // The switch unchecks only after the off request completes, so the test polls for that
        // before it checks that service 2 is off.
        TestSetup.waitFor(() -> !turnedOff.isChecked());
        assertEquals(0, EasySignUpInterface.getServiceStatus(app(), 2));
    }

    @Test
    public void marketingRowSendsTheNewChoiceAndKeepsItOnceAccepted() {
        phoneInService();
        TestSetup.signUp();
        SettingPreferences settings = open();
        // Set to false after the screen opens, so the click below has to flip it to true.
        EPref.putBoolean("marketing_agreement", false);
        SettingMarketingInfo marketing = (SettingMarketingInfo) settings.findPreference("setting_receive_marketing_info");
        // getView builds the row as the list would, which gives access to its child views.
        View row = marketing.getView(null, settings.getListView());

        row.findViewById(R.id.marketing_informs).performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.check_receiving_marketing_informs)).isChecked());
        // The checkbox changes at once, but the stored agreement turns true only after the
        // asynchronous send, hence the wait.
        TestSetup.waitFor(() -> EPref.getBoolean("marketing_agreement", false));
    }

    @Test
    public void notRegisteredHandsOverToTheAuthRequest() throws RemoteException {
        phoneInService();
        // Only create is run. On an unregistered phone the screen finishes at once and starts the
        // auth request.
        SettingPreferences settings = Robolectric.buildActivity(SettingPreferences.class).create().get();
        assertTrue(settings.isFinishing());
        assertEquals(PKG + ".ACTION_REQ_AUTH", shadowOf(settings).getNextStartedActivity().getAction());

        // adding the app's account from the system's account settings leads to the same request
        Intent add = addAccountThroughTheAuthenticator();
        AuthenticatorActivity authenticator = Robolectric.buildActivity(AuthenticatorActivity.class, add).create().get();
        assertTrue(authenticator.isFinishing());
        Intent request = shadowOf(authenticator).getNextStartedActivity();
        assertEquals(PKG + ".ACTION_REQ_AUTH", request.getAction());
        // AuthRequestFrom carries setting, the same value the UI registration test sends with
        // ACTION_REQ_AUTH.
        assertEquals("setting", request.getStringExtra("AuthRequestFrom"));
    }

    @Test
    public void deregisterMenuDeletesTheRegistration() {
        phoneInService();
        StubServer.User user = TestSetup.signUp();
        SettingPreferences settings = open();

        // Passes a menu item with the deregister id, as picking it from the menu would.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.deregister));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only once deregistration completes, so the test waits before it
        // checks the token, the server and the broadcast.
        TestSetup.waitFor(settings::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
        // The server must also have dropped the token, not only the local store.
        assertFalse(TestSetup.server().usersByToken.containsKey(user.accessToken));
        assertEquals(0, broadcasts(PKG + ".ACTION_DEAUTH_RESULT").get(0).getIntExtra("extra_deauth_result", -1));
    }

    @Test
    public void profileSharingStaysOffWhenTheContactSyncAgreementIsDeclined() {
        phoneInService();
        TestSetup.signUp();
        // Profile sharing (service 0) is turned off first, and the test polls until its status
        // reads 0.
        EasySignUpInterface.serviceOff(app(), 0);
        TestSetup.waitFor(() -> EasySignUpInterface.getServiceStatus(app(), 0) == 0);
        // as after a sign-up from the setup wizard
        DataDbMgr.setContactSyncAgreement(false);
        SettingPreferences settings = open();
        PreferenceCategory features = (PreferenceCategory) settings.findPreference("setting_feature_settings");
        SwitchPreference profileSharing = null;
        for (int i = 0; i < features.getPreferenceCount(); i++) {
            if (settings.getString(R.string.profile_sharing).equals(features.getPreference(i).getTitle().toString())) {
                profileSharing = (SwitchPreference) features.getPreference(i);
            }
        }

        // Turning the switch on without an agreement starts the agreement activity for a result
        // instead of sending a service-on request.
        profileSharing.getOnPreferenceChangeListener().onPreferenceChange(profileSharing, true);
        Intent agreement = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(PKG + ".ACTION_CONTACT_SYNC_AGREEMENT", agreement.getAction());
        // Service-on broadcasts are counted before the result is delivered, so any request sent
        // after the cancel would show up.
        int requests = broadcasts(PKG + ".ACTION_SERVICE_ON").size();
        // RESULT_CANCELED plays the user declining. Afterwards no new request may go out, and
        // service 0 stays off.
        shadowOf(settings).receiveResult(agreement, Activity.RESULT_CANCELED, null);
        TestSetup.idle();
        assertEquals(requests, broadcasts(PKG + ".ACTION_SERVICE_ON").size());
        assertEquals(0, EasySignUpInterface.getServiceStatus(app(), 0));
    }
}
