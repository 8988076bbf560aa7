/*
 * Exercises the SDK's account calls against StubServer, each test starting with its own sign-up.
 * The tests cover unregister, turning a service off and on, reuse of one ServiceOnOffTransaction,
 * authentication and user lookups, and push messages sent to other users. Each call takes a Result
 * as its listener, which the test then reads with get or errorCode. The assertions compare the
 * local AccountDBMgr store, the StubServer and AccountService records, and the broadcasts
 * Robolectric recorded. Where a test signs up two users, the SDK's getters report the second.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.ui.TestActivity;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountEx;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccountMessageRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountMessageResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.ServiceOnOffTransaction;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.AccountService;
import server.StubServer;

/** The SDK's account calls against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedAccountTest {

    /**
     * Asks SDKInterface on every use instead of keeping the account in a field.
     */
    private final EnhancedAccount account() {
        return SDKInterface.getEnhancedAccount();
    }

    /**
     * Looks through every broadcast recorded for the application, in any order, for one with the
     * given action.
     */
    private static boolean broadcastSent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Unregister deletes the user at the server, wipes the local account and says so. */
    @Test
    public void unregisterDeletesAndWipes() {
        StubServer.User u = TestSetup.signUp();
        assertTrue(account().isRegistered());

        Result r = new Result();
        account().unregister(r);
        EnhancedAccountResponseInfo info = r.get();

        assertEquals(-1, info.getSuccessCount());
        // The server's user table is checked by duid, apart from the local wipe checked after it.
        assertNull(StubServer.get().usersByDuid.get(u.duid));
        assertNull(AccountDBMgr.getDuid(TestSetup.IMSI));
        assertFalse(account().isRegistered());
        assertTrue(broadcastSent("com.samsung.android.coreapps.easysignup.ACTION_SDK_DEREGISTER_RESULT"));

        // a second unregister has nothing to delete and still succeeds
        Result again = new Result();
        account().unregister(again);
        assertNull(again.get());
    }

    /** A service turned off and on again is stored with the server's service list. */
    @Test
    public void serviceOffAndOn() {
        TestSetup.signUp();
        // The intent has no action, so the service_id extra alone names the service.
        Intent sid1 = new Intent().putExtra("service_id", 1);

        Result off = new Result();
        account().disableService(sid1, off);
        off.get();
        // The stored list is array text, so it is compared exactly, order included.
        assertEquals("[0,2]", AccountDBMgr.getSIDs(TestSetup.IMSI));

        Result on = new Result();
        account().enableService(sid1, on);
        on.get();
        assertEquals("[0,1,2]", AccountDBMgr.getSIDs(TestSetup.IMSI));

        // a request that names no service is refused, and the list stays as it was
        Result bad = new Result();
        account().enableService(new Intent(), bad);
        assertEquals(-1, bad.errorCode());
        assertEquals("[0,1,2]", AccountDBMgr.getSIDs(TestSetup.IMSI));
    }

    /** One transaction used again asks the server for the ids of its latest request alone. */
    @Test
    public void serviceTransactionUsedAgainSendsOnlyItsLatestIds() {
        TestSetup.signUp();
        ServiceOnOffTransaction t = new ServiceOnOffTransaction();
        String on = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON";
        String off = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF";
        // Service 1 is turned on, then off, then service 2 on; had the transaction kept earlier
        // ids, service 1 would go out again with the last request and the list would end as
        // [0,1,2] rather than [0,2].
        for (Intent request : new Intent[] {new Intent(on).putExtra("service_id", 1),
                new Intent(off).putExtra("service_id", 1), new Intent(on).putExtra("service_id", 2)}) {
            Result r = new Result();
            t.service(RuntimeEnvironment.getApplication(), request, r);
            // Each request finishes before the next is made, so the transaction is never in two
            // calls at once.
            r.get();
        }
        assertEquals("[0,2]", AccountDBMgr.getSIDs(TestSetup.IMSI));
    }

    /** Authentication state, number checks of other users and the local account getters. */
    @Test
    public void isAuthenticatedAndAccountInfo() {
        StubServer.User first = TestSetup.signUp();
        // The second sign-up becomes the phone's account, as the duid and number checks below
        // show.
        StubServer.User second = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        EnhancedFeatures ef = SDKInterface.getEnhancedFeatures();

        Result auth = new Result();
        account().isAuthenticated(auth);
        EnhancedAccountRegisteredServiceInfo registered = auth.get();
        assertNotNull(registered);
        assertEquals("MO", registered.getAuthType());
        assertEquals(second.duid, account().getDuid());
        assertEquals(TestSetup.MSISDN_2, account().getMsisdn());
        assertEquals("Enhanced messaging", account().getServiceInfo(1).getServiceName());

        Result valid = new Result();
        // A signed-up number answers status 1, and a number no user has answers 0.
        EnhancedAccountEx.getUserInfo(ef, TestSetup.MSISDN, valid);
        EnhancedAccountUserResponse user = valid.get();
        assertEquals(1, user.getStatus());

        Result unknown = new Result();
        EnhancedAccountEx.getUserInfo(ef, "821000000000", unknown);
        assertEquals(0, ((EnhancedAccountUserResponse) unknown.get()).getStatus());

        // Linking guid-2 to this device id at the server lets the lookup by guid-2 answer the duid
        // of the second user, the one signed up last.
        AccountService.linkGuid(CommonPref.getDeviceId(), "guid-2");
        Result previous = new Result();
        EnhancedAccountEx.getPreviousDeviceInfo(ef, "guid-2", previous);
        assertEquals(second.duid, previous.get());

        Result noGuid = new Result();
        EnhancedAccountEx.getPreviousDeviceInfo(ef, "guid-none", noGuid);
        assertEquals(20034, noGuid.errorCode());
        assertNotNull(first.duid);
    }

    /** A push message to other users reaches the registered one and says who got it. */
    @Test
    public void sendMessageToOtherUsers() {
        TestSetup.signUp();
        // Read between the two sign-ups; pushes to the first user are later taken by this id.
        String firstDevice = CommonPref.getDeviceId();
        TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);

        EnhancedAccountMessageRequest request = new EnhancedAccountMessageRequest();
        request.setTargetSid(1);
        EnhancedAccountMessageRequest.PushMessage msg = new EnhancedAccountMessageRequest.PushMessage("hello");
        msg.setTitle("hi");
        request.setPushMessage(msg);
        // The receivers are read back by index, the first with status 1 and the second with status
        // 0, and only one push reaches the first device.
        request.setReciverInformation(new EnhancedAccountMessageRequest.ReceiverInfo[] {
                new EnhancedAccountMessageRequest.ReceiverInfo("82", "1012345678"),
                new EnhancedAccountMessageRequest.ReceiverInfo("82", "1000000000")});
        Result r = new Result();
        EnhancedAccountEx.sendMessage(RuntimeEnvironment.getApplication(), request, r);
        EnhancedAccountMessageResponse response = r.get();

        assertEquals(2, response.getReciverInformation().length);
        assertEquals(1, response.getReciverInformation()[0].getStatus());
        assertEquals(0, response.getReciverInformation()[1].getStatus());
        List<String> pushes = AccountService.takePushes(firstDevice);
        assertEquals(1, pushes.size());
        // The raw push is also the assertion's message, so a failure shows what arrived.
        assertTrue(pushes.get(0), pushes.get(0).contains("hello"));

        // the sign-up agent's test screen sends one through the app
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.desc)).setText("again");
        ((EditText) screen.findViewById(R.id.ccc)).setText("82");
        ((EditText) screen.findViewById(R.id.phone_number)).setText("1012345678");
        // The screen's fields are filled first, since sendMessage is called directly with a null
        // argument.
        screen.sendMessage(null);
        // Newer pushes are appended to the ones already taken; addAll returns true once a call
        // brings any, which ends the wait, and the new push then sits at index 1.
        TestSetup.waitFor(() -> pushes.addAll(AccountService.takePushes(firstDevice)));
        assertTrue(pushes.get(1), pushes.get(1).contains("again"));
    }
}
