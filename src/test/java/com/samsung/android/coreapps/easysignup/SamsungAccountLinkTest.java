/*
 * Signs the phone up, links its device to an account GUID on the server, and installs a signed-in
 * vendor account app whose request service answers the agent's bind. The sign-in broadcast makes
 * the agent start SamsungAccountService. The test starts that service itself from the recorded
 * intent. The service then tells contacts the DUID of the holder's device through a
 * phone-number-change broadcast.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.msc.sa.service.RequestService;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.service.SamsungAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.AccountService;
import server.StubServer;

/** The vendor account's sign-in leads to the numbers of the same account holder. */
@RunWith(RobolectricTestRunner.class)
public class SamsungAccountLinkTest extends EasySignUpAppTestBase {

    @Test
    public void signInReadsTheAccountHoldersDevicesAndTellsContacts() {
        phoneInService();
        StubServer.User user = TestSetup.signUp();
        // The GUID must match the name of the account added below, so the server finds this device
        // for the signed-in holder.
        AccountService.linkGuid(user.deviceId, "guid-of-holder");
        // the vendor account app, signed in, answering on its request service
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = "com.osp.app.signin";
        accountApp.versionName = "1.0";
        shadowOf(app().getPackageManager()).installPackage(accountApp);
        shadowOf(AccountManager.get(app())).addAccount(new Account("guid-of-holder", "com.osp.app.signin"));
        RequestService accountService = Robolectric.setupService(RequestService.class);
        // Binding to this component returns the running RequestService's binder, so the agent's
        // bind reaches a real service.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName("com.osp.app.signin", "com.msc.sa.service.RequestService"),
                accountService.onBind(null));

        app().sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        TestSetup.idle();
        // Robolectric only records started services, so the test finds the intent and runs the
        // service itself.
        Intent start = startedService(SamsungAccountService.class);
        assertNotNull(start);
        Robolectric.buildService(SamsungAccountService.class, start).create().startCommand(0, 1);
        // Moves the main looper's clock ahead three seconds so work the service posted with a
        // delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        TestSetup.waitFor(() -> !broadcasts("com.samsung.android.coreapps.contact.PHONE_NUMBER_CHANGE").isEmpty());
        Intent changed = broadcasts("com.samsung.android.coreapps.contact.PHONE_NUMBER_CHANGE").get(0);
        assertNotNull(changed.getStringExtra("contact_duid"));
        // The DUID must be the one StubServer gave the signed-up user.
        assertEquals(user.duid, changed.getStringExtra("contact_duid"));
    }
}
