/*
 * Checks the debug service that asks the server to expire the phone's access token. Without a
 * sign-up it toasts that the phone is not authenticated and stops itself; after TestSetup.signUp
 * it expires the token, toasts the result and stops. Both runs share the device set up by
 * phoneInService, so registration is the only difference between them.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.service.ExpireTokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The debug service that has the server expire the phone's access token. */
@RunWith(RobolectricTestRunner.class)
public class ExpireTokenServiceTest extends EasySignUpAppTestBase {

    @Test
    public void expiresTheAccessTokenThenSaysSoAndStops() {
        phoneInService();
        // The unregistered case is asserted straight after startCommand with no wait, so its toast
        // and self-stop happen within that call.
        ExpireTokenService idle = Robolectric.buildService(ExpireTokenService.class).create().startCommand(0, 1).get();
        assertEquals("Not authenticated", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(idle).isStoppedBySelf());

        StubServer.User u = TestSetup.signUp();
        // Saved before the request, because once the token expires the server no longer keys the
        // user by it; its absence from usersByToken is the proof.
        String old = u.accessToken;
        ExpireTokenService service = Robolectric.buildService(ExpireTokenService.class,
                new Intent().putExtra("type", "access_token")).create().startCommand(0, 1).get();
        // The registered case goes to the server, so the test polls until the service stops itself
        // before it reads the toast.
        TestSetup.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("Token is expired", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.get().usersByToken.containsKey(old));
    }
}
