/*
 * Uses a ContentResolver, as another app would, to exercise the share content providers. The tests
 * cover outbox media with contents, the address rows and the joined view, and cascading deletes.
 * They also check that contents whose file is missing are refused, and they cover recent-contact
 * groups, app-usage rows, the quota and global-setting calls, and how box and id URIs limit
 * updates and deletes. The file, one and string helpers write a real cache file, fetch the first
 * row of a URI, and read a column by name.
 */
package com.samsung.android.coreapps.rshare.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.coreapps.rshare.RShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What other apps read and write through the share providers. */
@RunWith(RobolectricTestRunner.class)
public class RShareProvidersTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Writes size zero bytes to a real file in the cache directory, because the provider refuses
     * content whose local_file does not exist.
     */
    private File file(String name, int size) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Asserts that the query returned at least one row and leaves the cursor on it; the caller
     * reads columns straight away.
     */
    private Cursor one(Uri uri) {
        Cursor c = mResolver.query(uri, null, null, null, null);
        assertTrue(uri.toString(), c.moveToFirst());
        return c;
    }

    private String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    @Test
    public void outboxMediaWithContentsAddressesAndView() throws IOException {
        ContentValues media = new ContentValues();
        media.put("recipient_ids", "01011112222;01033334444");
        media.put("content_cnt", 1);
        Uri mediaUri = mResolver.insert(RShare.Media.Outbox.CONTENT_URI, media);
        long mediaId = ContentUris.parseId(mediaUri);

        ContentValues content = new ContentValues();
        // toURI gives a file: URI string, the form that local_file holds.
        content.put("local_file", file("photo.jpg", 300).toURI().toString());
        content.put("filename", "photo.jpg");
        content.put("file_size", 300);
        mResolver.insert(RShare.Media.Content.getOutboxContentUri(mediaId), content);

        // The numbers stay in to_list; recipient_ids holds the ids of their address rows.
        Cursor row = one(mediaUri);
        assertEquals("01011112222;01033334444", string(row, "to_list"));
        // A row inserted through the outbox URI reads back with media_box 2.
        assertEquals(2, row.getInt(row.getColumnIndexOrThrow("media_box")));
        // After insert, recipient_ids holds address row ids separated by ';', one per number and
        // in the same order as to_list.
        String[] addressIds = string(row, "recipient_ids").split(";");
        assertEquals("01011112222", string(one(ContentUris.withAppendedId(RShare.Address.CONTENT_URI,
                Long.parseLong(addressIds[0]))), "address"));
        assertEquals("01033334444", string(one(ContentUris.withAppendedId(RShare.Address.CONTENT_URI,
                Long.parseLong(addressIds[1]))), "address"));

        // The view joins each content row with its media row.
        Cursor view = one(ContentUris.withAppendedId(RShare.ContentsView.CONTENT_URI, mediaId));
        assertEquals("photo.jpg", string(view, "filename"));
        assertEquals(2, view.getInt(view.getColumnIndexOrThrow("media_box")));
        // This media is in the outbox, so the inbox content URI for the same id finds nothing.
        assertEquals(0, mResolver.query(RShare.Media.Content.getInboxContentUri(mediaId), null, null, null, null).getCount());

        // Deleting the media deletes its contents.
        assertEquals(1, mResolver.delete(mediaUri, null, null));
        // The contents are queried by media_id after the delete, to show that deleting the media
        // row removed them too.
        assertEquals(0, mResolver.query(RShare.Media.Content.CONTENT_URI, null, "media_id=" + mediaId, null, null).getCount());
    }

    @Test
    public void contentWithoutItsFileIsRefused() {
        // An empty media row is enough to serve as the parent for the content insert.
        long mediaId = ContentUris.parseId(mResolver.insert(RShare.Media.Outbox.CONTENT_URI, new ContentValues()));
        ContentValues content = new ContentValues();
        // The file is never created, so the insert must throw.
        content.put("local_file", new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").toURI().toString());
        assertThrows(SQLiteException.class,
                () -> mResolver.insert(RShare.Media.Content.getOutboxContentUri(mediaId), content));
    }

    @Test
    public void recentContactGroupsAndAppUsage() {
        // Media 7 gets two rows (0101 and 0102) and media 8 gets one, so group 2 matches only
        // media 7 and returns its two rows.
        for (String number : new String[] {"0101", "0102"}) {
            ContentValues v = new ContentValues();
            v.put("media_id", 7);
            v.put("phone_numbers", number);
            mResolver.insert(RShare.RecentShareContact.CONTENT_URI, v);
        }
        ContentValues single = new ContentValues();
        single.put("media_id", 8);
        single.put("phone_numbers", "0103");
        mResolver.insert(RShare.RecentShareContact.CONTENT_URI, single);

        // recent_share_contacts/group/N lists the shares that went to N contacts.
        Cursor pairs = mResolver.query(ContentUris.withAppendedId(RShare.RecentShareContact.GROUP_CONTENT_URI, 2),
                null, null, null, null);
        assertEquals(2, pairs.getCount());
        pairs.moveToFirst();
        assertEquals(7, pairs.getLong(pairs.getColumnIndexOrThrow("media_id")));

        ContentValues usage = new ContentValues();
        usage.put("packge_name", "com.example.gallery");
        usage.put("launch_count", 3);
        mResolver.insert(RShare.AppUsageStats.CONTENT_URI, usage);
        Cursor stats = one(RShare.AppUsageStats.CONTENT_URI);
        assertEquals(3, stats.getInt(stats.getColumnIndexOrThrow("launch_count")));
    }

    @Test
    public void quotaAndGlobalSettingCalls() {
        Bundle quota = mResolver.call(Uri.parse("content://com.samsung.android.coreapps.rshare.quota"), "GET_quota", null, null);
        // The quota is 2,147,483,648 bytes (2^31, or 2 GiB), and byte usage is 0 because no share
        // has been stored.
        assertEquals(2147483648L, quota.getLong("quota"));
        assertEquals(0L, quota.getLong("byte_usage"));

        // The share database seeds feature_quota_enabled when it is first created.
        mResolver.query(RShare.Media.CONTENT_URI, null, null, null, null).close();
        Bundle setting = mResolver.call(Uri.parse("content://com.samsung.android.coreapps.rshare.setting"), "GET_global",
                "feature_quota_enabled", null);
        assertEquals("1", setting.getString("value"));
    }

    @Test
    public void boxAndIdUrisKeepToTheirRows() {
        // The two rows are this test's only media, so counts from the inbox and outbox URIs each
        // refer to a single row.
        long inbox = ContentUris.parseId(mResolver.insert(RShare.Media.Inbox.CONTENT_URI, new ContentValues()));
        long outbox = ContentUris.parseId(mResolver.insert(RShare.Media.Outbox.CONTENT_URI, new ContentValues()));
        ContentValues paused = new ContentValues();
        paused.put("status", 300);
        // an update of the inbox leaves the outbox alone
        assertEquals(1, mResolver.update(RShare.Media.Inbox.CONTENT_URI, paused, null, null));
        // a selection with OR on one row's URI still deletes that row only
        assertEquals(1, mResolver.delete(ContentUris.withAppendedId(RShare.Media.CONTENT_URI, outbox),
                "status=300 OR media_box=2", null));
        // The inbox row matches status=300, yet it survives with the status set by the earlier
        // update.
        assertEquals("300", string(one(ContentUris.withAppendedId(RShare.Media.CONTENT_URI, inbox)), "status"));
    }
}
