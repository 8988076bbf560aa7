/*
 * Checks that the app-side EasySignUpInterface and the SDK's internal EasySignUpInterface both
 * answer from the account that TestSetup.signUp stores. The checks cover auth state before and
 * after sign-up, the duid and tokens, joined services and service status, and the server URLs the
 * stub server handed out. The test ends by checking that login and serviceOff each send one
 * broadcast with the expected action and extras.
 */
package com.samsung.android.coreapps.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.samsung.android.TestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EasySignUpInterfaceTest {

    @Test
    public void appAndSdkAnswerFromTheRegisteredAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // Before sign-up, no account is stored, so isAuth reports false.
        assertFalse(EasySignUpInterface.isAuth(app));
        StubServer.User user = TestSetup.signUp();

        assertTrue(EasySignUpInterface.isAuth(app));
        assertTrue(EasySignUpInterface.isAuth(app, TestSetup.IMSI));
        assertEquals(user.duid, EasySignUpInterface.getDuid());
        assertEquals(user.accessToken, EasySignUpInterface.getAccessToken(app));
        assertEquals(user.refreshToken, EasySignUpInterface.getRefreshToken());
        // The contact service is joined and the shop service is not, which reflects the service
        // list that signUp registers.
        assertTrue(EasySignUpInterface.isJoined(app, EasySignUpInterface.SERVICE_ID_CONTACT));
        assertFalse(EasySignUpInterface.isJoined(app, EasySignUpInterface.SERVICE_ID_SHOP));
        assertEquals(EasySignUpInterface.SERVICE_ON,
                EasySignUpInterface.getServiceStatus(app, EasySignUpInterface.SERVICE_ID_CONTACT));
        // the stored server addresses are those the server handed out
        String server = StubServer.get().url();
        assertEquals(server, EasySignUpInterface.getUrl(app, "orca"));
        assertEquals("127.0.0.1", EasySignUpInterface.getServerAddress(app, "orca"));

        assertTrue(com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface.isAuth(app));
        assertEquals(user.duid, com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface.getDuid(app));
        assertEquals(server, com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface.getUrl(app, "ors"));

        // Neither call is checked for a reply; only the broadcasts they send are read back.
        EasySignUpInterface.login(app, EasySignUpInterface.SERVICE_ID_FREE_MESSAGE, "bad-token");
        EasySignUpInterface.serviceOff(app, EasySignUpInterface.SERVICE_ID_RSHARE);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The two calls broadcast in order, so the login intent is second to last and the
        // service-off intent is last.
        Intent login = sent.get(sent.size() - 2);
        assertEquals("com.samsung.android.coreapps.easysignup.ACTION_LOGIN", login.getAction());
        assertEquals("bad-token", login.getStringExtra("accessToken"));
        Intent off = sent.get(sent.size() - 1);
        assertEquals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF", off.getAction());
        assertEquals(EasySignUpInterface.SERVICE_ID_RSHARE, off.getIntExtra("service_id", -1));
    }
}
