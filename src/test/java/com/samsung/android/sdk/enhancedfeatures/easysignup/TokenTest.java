/*
 * Checks token handling against StubServer, reading tokens back from AccountDBMgr for
 * TestSetup.IMSI and comparing them with the server's usersByToken map. A refresh must replace the
 * stored access token, and the server must drop the old one. After invalidateAccessToken, a
 * service call must recover from the bad-token answer, and with a zeroed refresh time the token
 * must be renewed before a call. After invalidateRefreshAccessToken, a refresh must join again
 * with the same DUID and a new refresh token.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountEx;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Access token refresh, invalidated tokens and the bad-token answer that renews them. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    /**
     * The access token currently stored for the test IMSI.
     */
    private static String token() {
        return AccountDBMgr.getAccessToken(TestSetup.IMSI);
    }

    @Test
    public void refreshGivesANewAccessToken() {
        StubServer.User u = TestSetup.signUp();
        String old = token();

        Result r = new Result();
        EnhancedAccountEx.refreshAccessToken(SDKInterface.getEnhancedFeatures(), r);
        r.get();

        assertNotEquals(old, token());
        // The stored token must equal the one the server now holds for the user, and the old one
        // must be gone from the server.
        assertEquals(u.accessToken, token());
        assertFalse(StubServer.get().usersByToken.containsKey(old));
    }

    @Test
    public void badTokenAnswerLogsInAgain() {
        TestSetup.signUp();
        EnhancedAccountManager manager = SDKInterface.getEnhancedAccountManager();
        String old = token();

        Result expire = new Result();
        manager.invalidateAccessToken(RuntimeEnvironment.getApplication(), expire);
        expire.get();
        // Once the invalidation is answered, the server no longer knows the old token.
        assertFalse(StubServer.get().usersByToken.containsKey(old));

        // the service call is answered "Invalid access_token.", logs in again and is sent again
        Result off = new Result();
        // Disabling service 1 turns the SIDs from "[0,1,2]" into "[0,2]", which proves the retried
        // call went through.
        SDKInterface.getEnhancedAccount().disableService(new Intent().putExtra("service_id", 1), off);
        off.get();
        assertEquals("[0,2]", AccountDBMgr.getSIDs(TestSetup.IMSI));
        assertTrue(StubServer.get().usersByToken.containsKey(token()));

        // past the 10 minutes, the network layer itself renews the token before the caller hears of it
        manager.invalidateAccessToken(RuntimeEnvironment.getApplication(), new Result());
        // The Result of this invalidation is not waited on, so the test polls the server until the
        // stored token is unknown there.
        TestSetup.waitFor(() -> !StubServer.get().usersByToken.containsKey(token()));
        // A refresh time of 0 lies far in the past, so the renewal threshold counts as passed when
        // getUserInfo is called.
        EPref.putLong("last_access_token_refresh_time", 0L);
        Result valid = new Result();
        EnhancedAccountEx.getUserInfo(SDKInterface.getEnhancedFeatures(), TestSetup.MSISDN, valid);
        valid.get();
        assertTrue(StubServer.get().usersByToken.containsKey(token()));
    }

    @Test
    public void expiredRefreshTokenJoinsAgain() {
        StubServer.User u = TestSetup.signUp();
        String duid = u.duid;
        Result expire = new Result();
        SDKInterface.getEnhancedAccountManager().invalidateRefreshAccessToken(RuntimeEnvironment.getApplication(), expire);
        expire.get();
        // Read after invalidation, so the comparison below is against the refresh token the server
        // rejects.
        String oldRefresh = AccountDBMgr.getRefreshToken(TestSetup.IMSI);

        Result r = new Result();
        EnhancedAccountEx.refreshAccessToken(SDKInterface.getEnhancedFeatures(), r);
        r.get();

        // Joining again keeps the DUID but stores a new refresh token and an access token the
        // server accepts.
        assertEquals(duid, AccountDBMgr.getDuid(TestSetup.IMSI));
        assertNotEquals(oldRefresh, AccountDBMgr.getRefreshToken(TestSetup.IMSI));
        assertTrue(StubServer.get().usersByToken.containsKey(token()));
    }
}
