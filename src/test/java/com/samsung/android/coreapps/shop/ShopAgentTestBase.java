package com.samsung.android.coreapps.shop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.TestSetup;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/**
 * What the shop agent's tests share: a signed-up phone with enhanced messaging (and so the shop)
 * on and the storage permissions that the shop's provider asks for. Each job's test is a class of
 * its own, so it starts the app as a new process does.
 */
public abstract class ShopAgentTestBase {

    static final String AUTHORITY = "content://com.sec.orca.shopagent.provider/";

    final Application mApp = RuntimeEnvironment.getApplication();
    final ContentResolver mResolver = mApp.getContentResolver();
    StubServer.User mUser;

    @Before
    public void signUp() {
        mUser = TestSetup.signUp();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    int count(String path) {
        Cursor c = mResolver.query(Uri.parse(AUTHORITY + path), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    File sticker(String name) {
        return new File(new File(mApp.getFilesDir(), ".sticker"), name);
    }

    /** Runs a call that blocks on the network off the main thread, running the main looper meanwhile. */
    public static <T> T offMain(Callable<T> call) throws Exception {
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
}
