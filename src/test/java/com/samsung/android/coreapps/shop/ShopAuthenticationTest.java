package com.samsung.android.coreapps.shop;

import static org.junit.Assert.assertEquals;

import com.samsung.android.coreapps.shop.network.entries.AuthEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The shop's own token renewal, which the provider runs when no access token is at hand. */
@RunWith(RobolectricTestRunner.class)
public class ShopAuthenticationTest extends ShopAgentTestBase {

    @Test
    public void accessTokenIsRenewedFromTheRefreshToken() throws Exception {
        String server = StubServer.start().url();
        AuthEntry entry = offMain(() -> ShopAuthenticationManager.getRefreshOrAccessTokenInSync(
                mUser.refreshToken, server, server, mUser.duid, null, mUser.deviceId, null));
        assertEquals(mUser.accessToken, entry.access_token);
    }
}
