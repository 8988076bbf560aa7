/*
 * Checks two shop paths. In the first, a broadcast clears shop data: of two sticker folders, only
 * 111 is in the keep list, so it must stay while 222 is deleted, and the sticker_item rows for 111
 * must be gone. In the second, getLoginDetails runs off the main thread through offMain and must
 * return the sign-in app's current access token and the user's duid.
 */
package com.samsung.android.coreapps.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.network.entries.AuthEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** Clearing the shop's data when chat asks, and the login result that ends the shop's sign-in wait. */
@RunWith(RobolectricTestRunner.class)
public class ShopClearDataTest extends ShopAgentTestBase {

    @Test
    public void clearShopDataKeepsListedStickersAndLoginResultEndsSignInWait() throws Exception {
        for (String id : new String[] {"111", "222"}) {
            assertTrue(sticker(id).mkdirs());
            // Each folder gets one file named after its id, so a deleted folder is one that was
            // not empty.
            assertTrue(new File(sticker(id), id + "_0_1_1_1_0_0.png").createNewFile());
        }
        ContentValues sticker = new ContentValues();
        sticker.put("item_id", "11");
        sticker.put("sticker_id", "111");
        // An item row for sticker 111 is added, so its removal can be checked even though the
        // folder stays.
        mResolver.insert(Uri.parse(AUTHORITY + "sticker_item"), sticker);

        ArrayList<String> keep = new ArrayList<>();
        keep.add("111");
        mApp.sendBroadcast(new Intent("com.samsung.android.coreapps.shop.ACTION_CLEAR_SHOP_DATA")
                .setPackage(mApp.getPackageName()).putStringArrayListExtra("extra_shop_content_id_list", keep));
        // Lets the receiver run before the checks.
        TestSetup.idle();
        assertTrue(sticker("111").exists());
        assertFalse(sticker("222").exists());
        assertEquals(0, count("sticker_item/sticker_id/111"));

        // a request that met a bad token waits for the sign-in app's login result
        AuthEntry entry = offMain(() -> ShopAuthenticationManager.getLoginDetails("expired"));
        // The expected token is the one EasySignUpInterface holds now, not the string passed in.
        assertEquals(EasySignUpInterface.getAccessToken(mApp), entry.access_token);
        assertEquals(mUser.duid, entry.duid);
    }
}
