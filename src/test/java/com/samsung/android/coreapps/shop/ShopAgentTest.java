package com.samsung.android.coreapps.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.downloads.worker.InstallWorkerManager;
import com.samsung.android.coreapps.shop.network.entries.AuthEntry;
import com.samsung.android.coreapps.shop.service.StickerDownloadService;
import com.samsung.android.coreapps.shop.service.StickerListUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import server.ShopService;
import server.StubServer;

/**
 * The app's shop agent against the stand-in shop: the list update started by its broadcast, the
 * download service, the provider that chat and other apps read, clearing and the sign-in wait.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAgentTest {

    private static final String AUTHORITY = "content://com.sec.orca.shopagent.provider/";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();
    private StubServer.User mUser;

    @Before
    public void signUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the developer setting that turns enhanced messaging, and with it the shop, on
        CommonPref.putString("em_feature", "On");
        CommonFeature.init(mApp, true);
        mUser = TestSetup.signUp();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private int count(String path) {
        Cursor c = mResolver.query(Uri.parse(AUTHORITY + path), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private File sticker(String name) {
        return new File(new File(mApp.getFilesDir(), ".sticker"), name);
    }

    /** Runs a call that blocks on the network off the main thread, running the main looper meanwhile. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        t.start();
        TestSetup.waitFor(() -> !t.isAlive());
        if (result.get() instanceof Exception) throw (Exception) result.get();
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    @Test
    public void listUpdateBroadcastStoresItemListAndPanels() {
        mApp.sendBroadcast(new Intent("com.sec.orca.shopagent.getitemlist").setPackage(mApp.getPackageName()));
        TestSetup.idle();
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StickerListUpdateService.class.getName(), update.getComponent().getClassName());

        Robolectric.buildService(StickerListUpdateService.class, update).create().startCommand(0, 1);
        TestSetup.waitFor(() -> count("download_item/category/1") == 2
                && sticker("1002.panel").length() > 0);
        assertTrue(sticker("1001.panel").length() > 0);
    }

    @Test
    public void downloadServiceInstallsPackageAndCancels() throws Exception {
        StickerDownloadService service = Robolectric.buildService(StickerDownloadService.class).create().get();
        Messenger shop = new Messenger(service.onBind(new Intent()));
        List<Message> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });

        shop.send(request(StickerDownloadService.MESSAGE_DOWNLOAD_STICKER_PACKAGE, "1002", client));
        TestSetup.waitFor(() -> reply(replies, "1002", 4) != null);
        assertNotNull(reply(replies, "1002", 2));
        assertNotNull(reply(replies, "1002", 6));
        assertTrue(reply(replies, "1002", 4).getData().getLong("key_install") > 0);
        assertEquals(2, sticker("100201").list().length);
        assertEquals(2, count("sticker_item/item_id/1002"));
        assertTrue(ShopService.downloads(mUser.duid).contains(1002L));

        // a cancel while the package downloads
        shop.send(request(StickerDownloadService.MESSAGE_DOWNLOAD_STICKER_PACKAGE, "1001", client));
        TestSetup.waitFor(() -> InstallWorkerManager.getInstance().getManagedWorker(ShopConstants.ItemType.Sticker, "1001") != null);
        shop.send(request(StickerDownloadService.MESSAGE_CANCEL_STICKER_PACKAGE, "1001", client));
        TestSetup.waitFor(() -> reply(replies, "1001", 3) != null);
        assertNull(reply(replies, "1001", 4));
        assertFalse(sticker("100101").exists());
    }

    private static Message request(int what, String itemId, Messenger replyTo) {
        Message m = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("key_item_id", itemId);
        m.setData(data);
        m.replyTo = replyTo;
        return m;
    }

    private static Message reply(List<Message> replies, String itemId, int what) {
        for (Message m : replies) {
            if (m.what == what && itemId.equals(m.getData().getString("key_item_id"))) return m;
        }
        return null;
    }

    @Test
    public void providerServesListsStickersAndFiles() throws Exception {
        // without the storage permission the provider asks for it and answers nothing
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(mResolver.query(Uri.parse(AUTHORITY + "download_item/category/1"), null, null, null, null));
        Intent dialog = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionDialogActivity.class.getName(), dialog.getComponent().getClassName());
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ContentValues item = new ContentValues();
        item.put("item_id", "77");
        item.put("char_name", "Test pack");
        item.put("display_startdate", 1L);
        mResolver.insert(Uri.parse(AUTHORITY + "download_item/category/1"), item);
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
        assertTrue(thumbnail.getParcelFileDescriptor().getStatSize() > 0);
        thumbnail.close();
        assertTrue(ShopService.downloads(mUser.duid).contains(100102L));

        assertEquals(1, mResolver.delete(Uri.parse(AUTHORITY + "sticker_item"), "sticker_id=?", new String[] {"7701"}));
        assertEquals(0, count("sticker_item/sticker_id/7701"));
    }

    @Test
    public void clearShopDataKeepsListedStickersAndLoginResultEndsSignInWait() throws Exception {
        for (String id : new String[] {"111", "222"}) {
            assertTrue(sticker(id).mkdirs());
            assertTrue(new File(sticker(id), id + "_0_1_1_1_0_0.png").createNewFile());
        }
        ContentValues sticker = new ContentValues();
        sticker.put("item_id", "11");
        sticker.put("sticker_id", "111");
        mResolver.insert(Uri.parse(AUTHORITY + "sticker_item"), sticker);

        ArrayList<String> keep = new ArrayList<>();
        keep.add("111");
        mApp.sendBroadcast(new Intent("com.samsung.android.coreapps.shop.ACTION_CLEAR_SHOP_DATA")
                .setPackage(mApp.getPackageName()).putStringArrayListExtra("extra_shop_content_id_list", keep));
        TestSetup.idle();
        assertTrue(sticker("111").exists());
        assertFalse(sticker("222").exists());
        assertEquals(0, count("sticker_item/sticker_id/111"));

        // a request that met a bad token waits for the sign-in app's login result
        AuthEntry entry = offMain(() -> ShopAuthenticationManager.getLoginDetails("expired"));
        assertEquals(EasySignUpInterface.getAccessToken(mApp), entry.access_token);
        assertEquals(mUser.duid, entry.duid);
    }
}
