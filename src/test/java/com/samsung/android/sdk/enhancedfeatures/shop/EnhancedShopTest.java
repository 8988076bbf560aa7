/*
 * Drives one signed-up user through the SDK's sticker shop from start to finish. It reads content
 * types and categories, fetches the item list under a Korean locale, downloads one package and
 * cancels another, loads images off the main thread, deletes a package and finally deregisters.
 * Each asynchronous call gets its own Answers, which records every listener callback in arrival
 * order so the test can wait for the first answer or for a specific one. The two query helpers
 * read the shop's local tables through its Cursor API. The steps depend on each other: later
 * assertions rely on packages and files that the list and download steps put on the device.
 */
package com.samsung.android.sdk.enhancedfeatures.shop;

import static com.samsung.android.coreapps.shop.ShopAgentTestBase.offMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShop;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.CategoryListListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ContentTypesListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ItemListDownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.ShopService;
import server.StubServer;

/** The SDK's shop API, as another app on the phone uses it, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedShopTest {

    /** Collects the answers of the shop's listeners. */
    private static class Answers implements ContentTypesListener, CategoryListListener, ItemListDownloadListener,
            DownloadListener {
        /**
         * Each callback from any of the four listener interfaces appends one entry here, so using
         * one Answers per call keeps the answers of different calls apart.
         */
        final List<Object> got = new ArrayList<>();

        public void onSuccess(String[] contentTypes) { got.add(contentTypes); }
        public void onSuccess(ArrayList<Category> categories) { got.add(categories); }
        /**
         * The item list's success carries no payload, so it is recorded as the marker "list".
         */
        public void onSuccess() { got.add("list"); }
        public void onError(int resultCode, String message) { got.add("error " + resultCode + " " + message); }
        /**
         * Recorded as "id:status", for example "1001:4" for package 1001 with status 4, which is
         * the form that waitFor and contains match against.
         */
        public void updateStatus(String id, int status) { got.add(id + ":" + status); }
        /**
         * Only the id is kept, as "1001%", so the test can check that some progress arrived
         * without depending on the percentages.
         */
        public void onProgress(String id, int progress) { got.add(id + "%"); }
        public void onDownloadCancel(String id) { got.add(id + ":cancelled"); }

        /**
         * Blocks in TestSetup.waitFor until any callback has arrived, then returns the earliest
         * one; later answers stay in got.
         */
        Object first() {
            TestSetup.waitFor(() -> !got.isEmpty());
            return got.get(0);
        }

        /**
         * Waits until an entry equal to answer has been recorded at any position; matching uses
         * equals, so a freshly built string such as "1001:4" matches.
         */
        void waitFor(Object answer) {
            TestSetup.waitFor(() -> got.contains(answer));
        }
    }

    /**
     * Counts all rows of a table by querying with no projection, selection or order; the finally
     * block closes the cursor even if getCount throws.
     */
    private static int rows(EnhancedShop shop, String table) {
        Cursor c = shop.query(table, null, null, null, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Returns the title of the first contents_list row whose item_id equals packageId, or null
     * when no row matches.
     */
    private static String title(EnhancedShop shop, String packageId) {
        try (Cursor c = shop.query("contents_list", new String[] {"title"}, "item_id = ?", new String[] {packageId},
                null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void catalogueDownloadImagesAndDeregistration() throws Exception {
        // Signing up gives the SDK an account, and the returned user's duid is later used to read
        // the server's download record.
        StubServer.User user = TestSetup.signUp();
        EnhancedFeatures features = SDKInterface.getEnhancedFeatures();
        EnhancedShop shop = EnhancedShop.getInstance(features, "shoptest");

        Answers types = new Answers();
        shop.getContentTypes(types);
        // The catalogue offers exactly one content type, "sticker", which every later call passes.
        assertArrayEquals(new String[] {"sticker"}, (String[]) types.first());
        Answers categories = new Answers();
        shop.getCategoryList("sticker", categories);
        @SuppressWarnings("unchecked") ArrayList<Category> got = (ArrayList<Category>) categories.first();
        assertEquals("Stickers", got.get(0).title.get(0).getValue());

        // on a phone in Korean, the list comes with the Korean titles
        Locale.setDefault(Locale.KOREA);
        Answers list = new Answers();
        shop.getItemList("sticker", list);
        assertEquals("list", list.first());
        // The default locale is restored as soon as the list arrives, so only the fetch runs under
        // Korean, yet the title stored for 1001 stays the Korean one.
        Locale.setDefault(Locale.US);
        // After the list step the shop knows two packages, and the steps below use 1001 and 1002.
        assertEquals(2, shop.getPackageList().size());
        assertEquals("\uc5bc\uad74", title(shop, "1001"));
        // Shop files live in a .sticker directory under the app's files dir, and the list step has
        // already written the panel image for 1001 there.
        File root = new File(shop.getContext().getFilesDir(), ".sticker");
        assertTrue(new File(root, "1001.panel").length() > 0);

        Answers download = new Answers();
        shop.downloadStickers("1001", "sticker", download);
        // The test waits for status 4 of 1001; after it, the details list three stickers and the
        // server has recorded the download for this user's duid.
        download.waitFor("1001:4");
        assertTrue(download.got.contains("1001%"));
        assertEquals(3, shop.getPackageDetails("1001").stickers.size());
        assertEquals("1001", shop.getPackageDetails("1001").packageId);
        assertTrue(ShopService.downloads(user.duid).contains(1001L));

        // cancelled before the package details come back: nothing is installed
        Answers cancelled = new Answers();
        shop.downloadStickers("1002", "sticker", cancelled);
        shop.cancelStickerDownload("1002", cancelled);
        cancelled.waitFor("1002:cancelled");
        // The server still records the request for 1002 although the client cancelled it, so this
        // wait only confirms that the request reached the server.
        TestSetup.waitFor(() -> ShopService.downloads(user.duid).contains(1002L));
        // Unlike 1001, package 1002 never reaches status 4 and ends up with no stickers.
        assertFalse(cancelled.got.contains("1002:4"));
        assertEquals(0, shop.getPackageDetails("1002").stickers.size());

        // images; a sticker not on the phone is fetched on the way
        File thumbnail = offMain(() -> shop.getStickerThumbnailFilePath("100101", "sticker"));
        // Thumbnails are stored under a name ending in .th.png.
        assertTrue(thumbnail.getName().endsWith(".th.png"));
        AnimationDrawable animation = offMain(() -> shop.createStickerDrawable("100201", "sticker"));
        assertEquals(2, animation.getNumberOfFrames());
        assertTrue(offMain(() -> shop.getPanelFile("1002")).length() > 0);
        // a sticker that the shop doesn't have has no frames
        assertEquals(0, offMain(() -> shop.getStickerFramePaths("999999", "sticker")).length);

        Answers delete = new Answers();
        shop.deletePackage("1001", delete);
        // Deletion reports "1001:7" as its first answer, after which package 1001 has no stickers
        // left.
        assertEquals("1001:7", delete.first());
        assertEquals(0, shop.getPackageDetails("1001").stickers.size());

        // Deregistering clears the shop's local data: contents_list is empty and the files of
        // sticker 100201, written for the drawable above, are gone.
        features.notifyDeregister();
        assertEquals(0, rows(shop, "contents_list"));
        assertFalse(new File(root, "100201").exists());
    }
}
