package com.samsung.android.coreapps.rshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.rshare.transaction.RShareService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** A signed-up phone for the share jobs, with the services that the app starts run in turn. */
public abstract class RShareTestBase {

    protected final Application mApp = RuntimeEnvironment.getApplication();
    protected final ContentResolver mResolver = mApp.getContentResolver();
    /** Services the app asked to start, in order. */
    protected final List<Intent> mStarted = new ArrayList<>();

    /** The replies of RShareService on a client's Messenger. */
    protected static class Replies extends Handler {
        public final List<Message> messages = new ArrayList<>();

        public Replies() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }

        public Message find(int what, int arg1) {
            for (Message m : messages) {
                if (m.what == what && m.arg1 == arg1) return m;
            }
            return null;
        }

        public Messenger messenger() {
            return new Messenger(this);
        }
    }

    protected StubServer.User signUp() {
        StubServer.User user = TestSetup.signUp();
        shadowOf(mApp).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return user;
    }

    /** Runs the main looper and collects started services until the condition holds (30 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            TestSetup.idle();
            Intent started;
            while ((started = shadowOf(mApp).getNextStartedService()) != null) {
                mStarted.add(started);
            }
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first collected start of this service class, taken out of the list, or null. */
    protected Intent takeStarted(Class<?> service) {
        for (Intent i : mStarted) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                mStarted.remove(i);
                return i;
            }
        }
        return null;
    }

    /** Waits for the app to start this service and takes that start out of the list. */
    protected Intent waitForStarted(Class<?> service) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = takeStarted(service)) != null);
        return found[0];
    }

    /** A scheduled alarm's intent with this action, or with this request token when the action is null. */
    protected Intent alarm(String action, int token) {
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (a.operation == null) continue;
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (action != null ? action.equals(i.getAction()) : i.getIntExtra("extra_req", -1) == token) return i;
        }
        return null;
    }

    /** Starts the service with this intent the way the system would. */
    protected <T extends Service> T start(Class<T> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    protected File file(String name, int size) throws IOException {
        File f = new File(mApp.getCacheDir(), name);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** An outbox media row with one content row per file, as the sharing apps write it. */
    protected long outboxMedia(String recipients, File... files) {
        long size = 0;
        for (File f : files) size += f.length();
        ContentValues media = new ContentValues();
        media.put("recipient_ids", recipients);
        media.put("content_cnt", files.length);
        media.put("size", size);
        media.put("dir", "share" + System.nanoTime());
        media.put("app", "remoteshare");
        long mediaId = ContentUris.parseId(mResolver.insert(RShare.Media.Outbox.CONTENT_URI, media));
        for (File f : files) {
            ContentValues content = new ContentValues();
            content.put("local_file", Uri.fromFile(f).toString());
            content.put("filename", f.getName());
            content.put("file_size", f.length());
            content.put("content_type", android.webkit.MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(f.getName().substring(f.getName().lastIndexOf('.') + 1)));
            mResolver.insert(RShare.Media.Content.getOutboxContentUri(mediaId), content);
        }
        return mediaId;
    }

    /** A request to RShareService as its clients send it. */
    protected Intent request(int token, long mediaId, Replies replies) {
        Intent intent = new Intent(mApp, RShareService.class);
        intent.putExtra("extra_req", token);
        intent.putExtra("media_id", mediaId);
        if (replies != null) intent.putExtra("extra_client_callback", replies.messenger());
        return intent;
    }

    protected ContentValues row(Uri uri) {
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            assertTrue(uri.toString(), c.moveToFirst());
            ContentValues v = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        }
    }

    protected ContentValues media(long mediaId) {
        return row(ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId));
    }

    /** A SimpleSharing app that uploads and shares in one request. */
    protected void newSimpleSharing() {
        PackageInfo info = new PackageInfo();
        info.packageName = RShare.APP_SIMPLESHARING_PACKAGE_NAME;
        info.versionCode = Config.SIMPLE_SHARING_SHARE_UPLOAD_VERSION_CODE;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** Uploads and shares the files to this number through token 2000 and returns the outbox media id. */
    protected long shareTo(String recipients, File... files) {
        newSimpleSharing();
        long mediaId = outboxMedia(recipients, files);
        Replies replies = new Replies();
        start(RShareService.class, request(2000, mediaId, replies));
        waitFor(() -> replies.find(2000, 7) != null);
        waitFor(() -> media(mediaId).getAsInteger("status") == 200);
        return mediaId;
    }

    /** Polls the inbox for the share and returns the inbox media id. */
    protected long receive() {
        shadowOf(mApp).clearBroadcastIntents();
        start(RShareService.class, request(1004, -1, null));
        waitFor(() -> broadcast(RShare.ACTION_INCOMING_SHARE_MEDIA) != null);
        return broadcast(RShare.ACTION_INCOMING_SHARE_MEDIA).getLongExtra("media_id", -1);
    }

    /** Waits, without running the main looper, until the download of this media has its share id. */
    protected void waitForShareId(long mediaId) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (media(mediaId).getAsLong("share_id") == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    protected Intent broadcast(String action) {
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }
}
