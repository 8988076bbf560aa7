/*
 * Drives the shop's content provider through the resolver in one test whose steps build on each
 * other. It first checks a denied storage permission. It then inserts an item and a sticker, reads
 * them, updates the sticker and lists it as recently used. A sticker that is not stored is then
 * fetched through its frames and thumbnail, and the inserted sticker is deleted last. The later
 * update and delete act on the rows inserted early, so the steps cannot be reordered. mApp,
 * mResolver, AUTHORITY, count, sticker and offMain are inherited from ShopAgentTestBase.
 */
package com.samsung.android.coreapps.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;

import server.ShopService;

/** The shop's provider as chat and other apps use it. */
@RunWith(RobolectricTestRunner.class)
public class ShopProviderTest extends ShopAgentTestBase {

    @Test
    public void providerServesListsStickersAndFiles() throws Exception {
        // without the storage permission the provider asks for it and answers nothing
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(mResolver.query(Uri.parse(AUTHORITY + "download_item/category/1"), null, null, null, null));
        // getNextStartedActivity hands back the oldest recorded activity start, so the permission
        // dialog has to be the first activity started in this test.
        Intent dialog = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The permission is granted back before any further call, since every later step needs the
        // provider to answer.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ContentValues item = new ContentValues();
        item.put("item_id", "77");
        item.put("char_name", "Test pack");
        item.put("display_startdate", 1L);
        mResolver.insert(Uri.parse(AUTHORITY + "download_item/category/1"), item);
        // The selection on item_id 77 keeps rows of other items out of the count of one.
        Cursor items = mResolver.query(Uri.parse(AUTHORITY + "download_item/category/1"), null,
                "item_id=?", new String[] {"77"}, null);
        assertEquals(1, items.getCount());
        items.close();

        ContentValues sticker = new ContentValues();
        sticker.put("item_id", "77");
        sticker.put("sticker_id", "7701");
        mResolver.insert(Uri.parse(AUTHORITY + "sticker_item"), sticker);
        ContentValues sent = new ContentValues();
        sent.put("sent_time", System.currentTimeMillis());
        // sent_time is set through the sticker_id URI with the current clock, and the test expects
        // this to put sticker 7701 first in the recent_used query.
        mResolver.update(Uri.parse(AUTHORITY + "sticker_item/sticker_id/7701"), sent, null, null);
        Cursor recent = mResolver.query(Uri.parse(AUTHORITY + "sticker_item/recent_used"), null, null, null, null);
        assertTrue(recent.moveToFirst());
        assertEquals("7701", recent.getString(recent.getColumnIndex("sticker_id")));
        recent.close();

        // a sticker not on the phone is fetched when its frames are asked for
        Cursor frames = offMain(() -> mResolver.query(Uri.parse(AUTHORITY + "sticker_item/sticker_frame_path/100102"),
                null, null, null, null));
        assertEquals(2, frames.getCount());
        frames.close();
        AssetFileDescriptor thumbnail = offMain(() -> mResolver.openTypedAssetFileDescriptor(
                Uri.parse(AUTHORITY + "sticker_item/sticker_file_des/100102"), "image/*", null));
        // the thumbnail frame's PNG (the descriptor is left to the test's end: closing one needs
        // java.io opened to Robolectric)
        byte[] head = new byte[4];
        // In the PNG signature, bytes 1 to 3 are the letters P, N and G, which is why the String
        // starts at offset 1 with length 3.
        assertEquals(4, new FileInputStream(thumbnail.getFileDescriptor()).read(head));
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        // The download must have gone through the server, whose record for this user's duid now
        // lists 100102.
        assertTrue(ShopService.downloads(mUser.duid).contains(100102L));

        // delete answers the number of rows it removed, and count on the sticker's own URI then
        // confirms none is left.
        assertEquals(1, mResolver.delete(Uri.parse(AUTHORITY + "sticker_item"), "sticker_id=?", new String[] {"7701"}));
        assertEquals(0, count("sticker_item/sticker_id/7701"));
    }
}
