/*
 * Sends the agent's request broadcasts and system events on a phone in service and checks what
 * comes back. Service on and off requests are answered by result broadcasts whose result extra is
 * 0 on success. The status read through EasySignUpInterface.getServiceStatus moves between 1 and
 * 0. Requests from an unregistered phone get no answer, deauth removes the stored token, emergency
 * events turn services off and on, clearing an SDK app's data drops its id from the on list, and
 * boot asks the shop for items and sets an alarm. Server-bound work is asynchronous, so each test
 * polls for the broadcast it expects.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.easysignup.receiver.BootReceiver;
import com.samsung.android.coreapps.easysignup.receiver.PackageBroadcastReceiver;
import com.samsung.android.coreapps.easysignup.util.ServiceListManager;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agent's request receivers and system-event receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends EasySignUpAppTestBase {

    @Test
    public void serviceOffAndOnRequestsReachTheServerAndAnswer() {
        phoneInService();
        TestSetup.signUp();
        // Service 2 reads status 1 right after sign-up, and the off request below must bring it to
        // 0.
        assertEquals(1, EasySignUpInterface.getServiceStatus(app(), 2));

        send(new Intent(PKG + ".ACTION_SERVICE_OFF").putExtra("service_id", 2));
        // The result broadcast comes only after the server round trip, so the test polls for it
        // before it reads the extras.
        TestSetup.waitFor(() -> !broadcasts(PKG + ".ACTION_SERVICE_OFF_RESULT").isEmpty());
        Intent off = broadcasts(PKG + ".ACTION_SERVICE_OFF_RESULT").get(0);
        assertEquals(2, off.getIntExtra("service_id", -1));
        // A result of 0 means success; -1 is only the default used when the extra is missing.
        assertEquals(0, off.getIntExtra("extra_service_off_result", -1));
        assertEquals(0, EasySignUpInterface.getServiceStatus(app(), 2));

        send(new Intent(PKG + ".ACTION_SERVICE_ON").putExtra("service_id", 2));
        TestSetup.waitFor(() -> !broadcasts(PKG + ".ACTION_SERVICE_ON_RESULT").isEmpty());
        assertEquals(0, broadcasts(PKG + ".ACTION_SERVICE_ON_RESULT").get(0).getIntExtra("extra_service_on_result", -1));
        assertEquals(1, EasySignUpInterface.getServiceStatus(app(), 2));
    }

    @Test
    public void serviceRequestsOfAnUnregisteredPhoneAreDropped() {
        phoneInService();
        send(new Intent(PKG + ".ACTION_SERVICE_OFF").putExtra("service_id", 2));
        // Idling again lets queued work finish, so an empty result list means the request was
        // dropped, not still pending.
        TestSetup.idle();
        assertTrue(broadcasts(PKG + ".ACTION_SERVICE_OFF_RESULT").isEmpty());
    }

    @Test
    public void deauthRequestDeletesTheRegistration() {
        phoneInService();
        TestSetup.signUp();
        send(new Intent(PKG + ".ACTION_REQ_DEAUTH"));
        TestSetup.waitFor(() -> !broadcasts(PKG + ".ACTION_DEAUTH_RESULT").isEmpty());
        assertEquals(0, broadcasts(PKG + ".ACTION_DEAUTH_RESULT").get(0).getIntExtra("extra_deauth_result", -1));
        // A null token in AccountDBMgr shows that the registration was also deleted locally, not
        // only answered.
        assertNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
    }

    @Test
    public void emergencyModeTurnsTheServicesOffAndBackOn() {
        phoneInService();
        TestSetup.signUp();
        CommonPref.putString("add_account_number", "+" + TestSetup.MSISDN);

        // Reason 2 takes the off path. The test waits for at least three off results before it
        // checks services 0 and 2.
        send(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 2));
        TestSetup.waitFor(() -> broadcasts(PKG + ".ACTION_SERVICE_OFF_RESULT").size() >= 3);
        assertEquals(0, EasySignUpInterface.getServiceStatus(app(), 0));
        assertEquals(0, EasySignUpInterface.getServiceStatus(app(), 2));
        // After the off path, em_sids must include service 2, and reason 5 then brings services 0
        // and 2 back to status 1.
        assertTrue(CommonPref.getString("em_sids", "").contains("2"));

        send(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 5));
        TestSetup.waitFor(() -> broadcasts(PKG + ".ACTION_SERVICE_ON_RESULT").size() >= 3);
        assertEquals(1, EasySignUpInterface.getServiceStatus(app(), 0));
        assertEquals(1, EasySignUpInterface.getServiceStatus(app(), 2));
    }

    @Test
    public void clearedDataOfAnSdkAppDropsItsServiceFromTheOnList() {
        phoneInService();
        TestSetup.signUp();
        // A package whose metadata marks it as an SDK app of type joinauth with service id 7, the
        // id put on the on list below.
        PackageInfo sdkApp = new PackageInfo();
        sdkApp.packageName = "com.example.sdkapp";
        sdkApp.applicationInfo = new ApplicationInfo();
        sdkApp.applicationInfo.packageName = sdkApp.packageName;
        sdkApp.applicationInfo.metaData = new Bundle();
        sdkApp.applicationInfo.metaData.putString("com.samsung.android.enhancedfeatures.sdk.type", "joinauth");
        sdkApp.applicationInfo.metaData.putInt("com.samsung.android.enhancedfeatures.sdk.service", 7);
        shadowOf(app().getPackageManager()).installPackage(sdkApp);
        ServiceListManager.saveService("sdk_service_on_list", 7);
        assertTrue(ServiceListManager.findService("sdk_service_on_list", 7));

        Intent cleared = new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.example.sdkapp"));
        // Robolectric drops the data scheme of manifest filters, so the system's delivery is made here
        // to the receiver that the manifest names for it.
        List<ResolveInfo> targets = app().getPackageManager().queryBroadcastReceivers(cleared, 0);
        // Confirms that the manifest routes this broadcast to PackageBroadcastReceiver before the
        // test calls that receiver directly.
        assertEquals(PackageBroadcastReceiver.class.getName(), targets.get(0).activityInfo.name);
        new PackageBroadcastReceiver().onReceive(app(), cleared);
        // Clearing the package's data removes service 7 from sdk_service_on_list.
        assertFalse(ServiceListManager.findService("sdk_service_on_list", 7));
    }

    @Test
    public void bootAsksTheShopForItsItemsAndSetsTheUpgradeAlarm() {
        phoneInService();
        // Called directly rather than broadcast, so the receiver runs at once on the test thread
        // and its effects can be checked without idling.
        new BootReceiver()
                .onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(broadcasts("com.sec.orca.shopagent.getitemlist").isEmpty());
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Any scheduled alarm passes; its time and target are not checked.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }
}
