/*
 * Tests silent registration and account upkeep in easy sign-up. One path runs from the setup
 * wizard's EULA broadcast to MO-SMS registration through AutoMOAuthService, with a retry counter
 * kept in EPref. Others cover SIM state changes adding and removing the platform account, and
 * recovering a registration the server still holds, with a countdown kept in CommonPref. Tests run
 * services by hand from the intents the app started, then wait on AccountDBMgr, the preferences
 * and AccountManager, because the work finishes asynchronously.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.easysignup.receiver.NetworkStateListener;
import com.samsung.android.coreapps.easysignup.receiver.SimStateListener;
import com.samsung.android.coreapps.easysignup.service.AutoMOAuthService;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Silent registration after the setup wizard's EULA; the account on SIM and network changes. */
@RunWith(RobolectricTestRunner.class)
public class AutoRegisterTest extends EasySignUpAppTestBase {

    /**
     * Robolectric records started services without running them. So this takes the recorded start
     * intent for type, asserts there is one, and runs onCreate and onStartCommand with flags 0 and
     * start id 1.
     */
    private void runStartedService(Class<? extends android.app.Service> type) {
        Intent start = startedService(type);
        assertNotNull(start);
        Robolectric.buildService(type, start).create().startCommand(0, 1);
    }

    @Test
    public void eulaAgreementRegistersByMoSms() {
        phoneInService();
        // The EULA broadcast must have started AutoMOAuthService, which runStartedService then
        // runs.
        app().sendBroadcast(new Intent("com.sec.android.app.SecSetupWizard.DEVICE_EULA_TC_PP_AGREEMENTS"));
        TestSetup.idle();
        runStartedService(AutoMOAuthService.class);

        TestSetup.waitFor(() -> AccountDBMgr.getAccessToken(TestSetup.IMSI) != null);
        // Waits for the left-retries key to be removed before the sent text and the result
        // broadcast are checked.
        TestSetup.waitFor(() -> !EPref.contains(AutoMOAuthService.PREF_LEFT_RETRIES));
        // the agent's MO text: prefix, "01", the device id's SHA-1 and a 20-character code
        String mo = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(mo, mo.matches("ESU 01[0-9a-f]{40}[0-9A-Za-z]{20}"));
        // The first ACTION_AUTH_RESULT broadcast must report 0. The default of -1 makes a missing
        // extra fail the assertion.
        assertEquals(0, broadcasts(PKG + ".ACTION_AUTH_RESULT").get(0).getIntExtra("extra_auth_result", -1));
    }

    @Test
    public void eulaRetriesAreCountedAndStopWhenSpent() {
        phoneInService();
        // With zero retries left, one run of the service must delete the counter and store no
        // access token for the IMSI.
        EPref.putInt(AutoMOAuthService.PREF_LEFT_RETRIES, 0);
        Robolectric.buildService(AutoMOAuthService.class, new Intent(AutoMOAuthService.ACTION_AUTO_MO_AUTH))
                .create().startCommand(0, 1);
        TestSetup.idle();
        assertFalse(EPref.contains(AutoMOAuthService.PREF_LEFT_RETRIES));
        assertNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
    }

    @Test
    public void simChangesAddAndRemoveThePhoneAccount() {
        phoneInService();
        TestSetup.signUp();
        AccountManager am = AccountManager.get(app());
        // The listener is called directly with the 'ss' extra. LOADED after sign-up must leave
        // exactly one account of the app's type, and ABSENT, after idling, must leave none.
        new SimStateListener().onReceive(app(),
                new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        assertEquals(1, am.getAccountsByType("com.samsung.android.coreapps").length);

        new SimStateListener().onReceive(app(),
                new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        TestSetup.idle();
        assertEquals(0, am.getAccountsByType("com.samsung.android.coreapps").length);
    }

    @Test
    public void startRecoversARegistrationTheServerStillHolds() {
        phoneInService();
        TestSetup.signUp();
        // the phone lost its local sign-up data, the server did not
        AccountDBMgr.removeAccount(TestSetup.IMSI);
        assertFalse(EasySignUpInterface.isAuth(app()));

        EasySignUp.recoveryAuth(app());
        TestSetup.waitFor(() -> EasySignUpInterface.isAuth(app()));
        // The counter is read with 3 as the default when unset. Waiting for 0 makes sure the
        // recovery's bookkeeping has run before the account and the result broadcast are checked.
        TestSetup.waitFor(() -> CommonPref.getInt("auth_recovery_retry_count", 3) == 0);
        assertEquals(1, AccountManager.get(app()).getAccountsByType("com.samsung.android.coreapps").length);
        assertEquals(0, broadcasts(PKG + ".ACTION_AUTH_RESULT").get(0).getIntExtra("extra_auth_result", -1));
    }

    @Test
    public void eachFailedRecoveryCountsDownAndTheLastRemovesTheAccount() {
        phoneInService();
        AccountManager am = AccountManager.get(app());
        // An account exists with no server registration behind it, and the next line leaves two
        // recovery attempts.
        shadowOf(am).addAccount(new Account("+" + TestSetup.MSISDN, "com.samsung.android.coreapps"));
        CommonPref.putInt("auth_recovery_retry_count", 2);

        // the server does not know this phone: recovery fails
        new NetworkStateListener().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSetup.waitFor(() -> CommonPref.getInt("auth_recovery_retry_count", 3) == 1);
        assertEquals(1, am.getAccountsByType("com.samsung.android.coreapps").length);

        new NetworkStateListener().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSetup.waitFor(() -> CommonPref.getInt("auth_recovery_retry_count", 3) == 0);
        // The failure that brings the count to 0 also removes the account, and no access token
        // remains for the IMSI.
        TestSetup.waitFor(() -> am.getAccountsByType("com.samsung.android.coreapps").length == 0);
        assertNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
    }

    @Test
    public void eulaWithoutMoRouteStopsRetrying() {
        phoneInService();
        // a SIM whose number the network does not report: the server offers it no MO route
        TestSetup.phone("450050000000001", "821000000001");
        app().sendBroadcast(new Intent("com.sec.android.app.SecSetupWizard.DEVICE_EULA_TC_PP_AGREEMENTS"));
        TestSetup.idle();
        runStartedService(AutoMOAuthService.class);

        // With no MO route, the service removes its retry counter, and no token is stored for that
        // IMSI.
        TestSetup.waitFor(() -> !EPref.contains(AutoMOAuthService.PREF_LEFT_RETRIES));
        assertNull(AccountDBMgr.getAccessToken("450050000000001"));
    }
}
