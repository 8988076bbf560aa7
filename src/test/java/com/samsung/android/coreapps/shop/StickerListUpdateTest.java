/*
 * Sends the getitemlist broadcast and checks that it scheduled an alarm whose PendingIntent
 * targets StickerListUpdateService. It then runs that service by hand with the saved intent under
 * a Korean default locale. The test waits until the provider holds two category-1 items and item
 * 1002's panel file has content. It then puts the locale back before checking item 1001's panel
 * and item 1002's title.
 */
package com.samsung.android.coreapps.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.shop.service.StickerListUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Locale;

/** The item list update that the getitemlist broadcast (sent at boot and when chat starts) sets off. */
@RunWith(RobolectricTestRunner.class)
public class StickerListUpdateTest extends ShopAgentTestBase {

    @Test
    public void listUpdateBroadcastStoresItemListAndPanels() {
        mApp.sendBroadcast(new Intent("com.sec.orca.shopagent.getitemlist").setPackage(mApp.getPackageName()));
        // Idling lets the receiver run and schedule its alarm before the alarm manager is read.
        TestSetup.idle();
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // getSavedIntent reads back the intent inside the alarm's PendingIntent, which then
        // becomes the service's start intent.
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StickerListUpdateService.class.getName(), update.getComponent().getClassName());

        // on a phone in Korean, the list comes with the Korean titles
        Locale.setDefault(Locale.KOREA);
        Robolectric.buildService(StickerListUpdateService.class, update).create().startCommand(0, 1);
        TestSetup.waitFor(() -> count("download_item/category/1") == 2
                && sticker("1002.panel").length() > 0);
        // The default locale is JVM-wide, so it is reset before the assertions, where a failure
        // would otherwise leave it Korean for later tests.
        Locale.setDefault(Locale.US);
        assertTrue(sticker("1001.panel").length() > 0);
        try (Cursor c = mResolver.query(Uri.parse(AUTHORITY + "download_item/item_id/1002"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("\ub3d9\ubb3c", c.getString(c.getColumnIndex("char_name")));
        }
    }
}
