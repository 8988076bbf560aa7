package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.easysignup.service.AutoMOAuthService;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 4: silent registration after the setup wizard's EULA, and recovery on start. */
@RunWith(RobolectricTestRunner.class)
public class AutoRegisterTest extends EasySignUpAppTestBase {

    private void runStartedService(Class<? extends android.app.Service> type) {
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), start.getComponent().getClassName());
        Robolectric.buildService(type, start).create().startCommand(0, 1);
    }

    @Test
    public void eulaAgreementRegistersByMoSms() {
        phoneInService();
        onlySignUpReceivers();
        app().sendBroadcast(new Intent("com.sec.android.app.SecSetupWizard.DEVICE_EULA_TC_PP_AGREEMENTS"));
        TestSetup.idle();
        runStartedService(AutoMOAuthService.class);

        TestSetup.waitFor(() -> AccountDBMgr.getAccessToken(TestSetup.IMSI) != null);
        TestSetup.waitFor(() -> !EPref.contains(AutoMOAuthService.PREF_LEFT_RETRIES));
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(0, broadcasts(PKG + ".ACTION_AUTH_RESULT").get(0).getIntExtra("extra_auth_result", -1));
    }

    @Test
    public void eulaRetriesAreCountedAndStopWhenSpent() {
        phoneInService();
        onlySignUpReceivers();
        EPref.putInt(AutoMOAuthService.PREF_LEFT_RETRIES, 0);
        Robolectric.buildService(AutoMOAuthService.class, new Intent(AutoMOAuthService.ACTION_AUTO_MO_AUTH))
                .create().startCommand(0, 1);
        TestSetup.idle();
        assertFalse(EPref.contains(AutoMOAuthService.PREF_LEFT_RETRIES));
        assertNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
    }

    @Test
    public void startRecoversARegistrationTheServerStillHolds() {
        phoneInService();
        TestSetup.signUp();
        onlySignUpReceivers();
        // the phone lost its local registration, the server did not
        AccountDBMgr.removeAccount(TestSetup.IMSI);
        assertNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
        CommonPref.putInt("auth_recovery_retry_count", 3);

        EasySignUp.recoveryAuth(app());
        TestSetup.waitFor(() -> AccountDBMgr.getAccessToken(TestSetup.IMSI) != null);
        TestSetup.waitFor(() -> CommonPref.getInt("auth_recovery_retry_count", 3) == 0);
        assertTrue(broadcasts(PKG + ".ACTION_AUTH_RESULT").size() > 0);
    }
}
