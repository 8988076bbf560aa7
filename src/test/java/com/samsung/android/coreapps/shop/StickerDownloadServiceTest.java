/*
 * Plays a client bound to the sticker download service. Requests go in as Messages carrying
 * key_item_id, and every reply the service sends comes back through a Handler on the main looper
 * into a shared list. request builds each outgoing Message with replyTo set to that client, and
 * reply finds the first reply of a given what for an item. Package 1002 runs to the end, while
 * package 1001 is cancelled only once its install worker exists, so the cancel lands while that
 * package is in progress.
 */
package com.samsung.android.coreapps.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.downloads.worker.InstallWorkerManager;
import com.samsung.android.coreapps.shop.service.StickerDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.ShopService;

/** A client bound to the download service: a package downloaded and installed, and one cancelled. */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadServiceTest extends ShopAgentTestBase {

    @Test
    public void downloadServiceInstallsPackageAndCancels() throws Exception {
        // create() runs the service's onCreate before onBind is called on it.
        StickerDownloadService service = Robolectric.buildService(StickerDownloadService.class).create().get();
        Messenger shop = new Messenger(service.onBind(new Intent()));
        List<Message> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, since the looper recycles the original
                // once handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });

        shop.send(request(StickerDownloadService.MESSAGE_DOWNLOAD_STICKER_PACKAGE, "1002", client));
        // Replies 2 and 6 are checked only after reply 4 has arrived, so the test expects them to
        // be in the list by then.
        TestSetup.waitFor(() -> reply(replies, "1002", 4) != null);
        assertNotNull(reply(replies, "1002", 2));
        assertNotNull(reply(replies, "1002", 6));
        assertTrue(reply(replies, "1002", 4).getData().getLong("key_install") > 0);
        assertEquals(2, sticker("100201").list().length);
        assertEquals(2, count("sticker_item/item_id/1002"));
        assertTrue(ShopService.downloads(mUser.duid).contains(1002L));

        // a cancel while the package downloads: the main looper runs one task at a time until the
        // install worker has started, and the cancel is sent at once
        shop.send(request(StickerDownloadService.MESSAGE_DOWNLOAD_STICKER_PACKAGE, "1001", client));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline of 15000 ms turns a worker that never appears into a failed assertion
        // instead of a hung test.
        long end = System.currentTimeMillis() + 15000;
        while (InstallWorkerManager.getInstance().getManagedWorker(ShopConstants.ItemType.Sticker, "1001") == null) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) {
                // When the looper has nothing queued, a 1 ms sleep lets other threads post work
                // instead of spinning.
                Thread.sleep(1);
            } else {
                main.runOneTask();
            }
        }
        shop.send(request(StickerDownloadService.MESSAGE_CANCEL_STICKER_PACKAGE, "1001", client));
        TestSetup.waitFor(() -> reply(replies, "1001", 3) != null);
        // Reply 3 arrives for 1001 but reply 4, the one that carries key_install, never does, and
        // no file is left for the package's first sticker.
        assertNull(reply(replies, "1001", 4));
        assertFalse(sticker("100101").exists());
    }

    private static Message request(int what, String itemId, Messenger replyTo) {
        // No target is set here because Messenger.send delivers to the service's handler, and
        // replyTo is where the service answers.
        Message m = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("key_item_id", itemId);
        m.setData(data);
        m.replyTo = replyTo;
        return m;
    }

    private static Message reply(List<Message> replies, String itemId, int what) {
        // Replies are searched in arrival order, and null means no match yet, which the waitFor
        // conditions rely on.
        for (Message m : replies) {
            if (m.what == what && itemId.equals(m.getData().getString("key_item_id"))) return m;
        }
        return null;
    }
}
