package com.samsung.android.coreapps.contact;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.contact.sync.ContactSingleSyncAdapter;
import com.samsung.android.coreapps.contact.sync.ContactSyncService;
import com.samsung.android.coreapps.contact.transaction.ContactService;
import com.samsung.android.coreapps.contact.transaction.PushNotiTransaction;
import com.samsung.android.coreapps.contact.transaction.UploadMeProfileTransation;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.easysignup.db.DataDbMgr;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ProfileService;
import server.StubServer;

/**
 * The contact agent as a phone runs it: the device's contacts provider, this phone's user signed up
 * (account added, contact sync agreed, as the app's sign-up completes it), intents started on
 * ContactService, the broadcasts it sends caught. Other users are on other phones; what they
 * upload reaches the server over its own interface.
 */
public class ContactHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    public final TestContactsProvider contacts = TestContactsProvider.install();
    public final List<Intent> broadcasts = new ArrayList<>();
    /** Services started for other components, in order. */
    public final List<Intent> otherServices = new ArrayList<>();
    private ServiceController<ContactService> mService;
    private int mStartId;

    public ContactHarness(String... broadcastActions) {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // a fresh phone: the agent's tables and running-job flags outlive a test in this process
        server = TestSetup.server();
        com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref.init(app);
        SDKInterface.getEnhancedProfile().clearDB();
        ContactSingleSyncAdapter.setStartedThread(false);
        PushNotiTransaction.setStartedThread(false);
        UploadMeProfileTransation.setStartedThread(false);
        IntentFilter filter = new IntentFilter();
        for (String action : broadcastActions) filter.addAction(action);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** Signs this phone's user up and completes it as the app does: the account and the agreement. */
    public StubServer.User signUp(String imsi, String msisdn) {
        StubServer.User user = TestSetup.signUp(imsi, msisdn);
        SettingAccount.addAccount(SimUtil.getIMSI());
        DataDbMgr.setContactSyncAgreement(true);
        TestSetup.idle();
        return user;
    }

    public static Intent action(String action) {
        return new Intent("com.samsung.android.coreapps.contact." + action)
                .setClass(RuntimeEnvironment.getApplication(), ContactService.class);
    }

    /** Hands an intent to ContactService, as the system does for startService. */
    public void start(Intent intent) {
        if (mService == null) {
            mService = Robolectric.buildService(ContactService.class, intent).create();
        }
        mService.withIntent(intent).startCommand(0, ++mStartId);
    }

    /** Runs the main looper and the ContactService starts made meanwhile. */
    public void pump() {
        TestSetup.idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = started.getComponent();
            if (c != null && c.getClassName().equals(ContactService.class.getName())) {
                start(started);
            } else {
                otherServices.add(started);
            }
        }
    }

    /** Pumps until the condition holds, for at most 60 s (the machine may be busy). */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out (agent busy: " + agentBusy() + ", first upload: " + CPref.isFirstUpload() + ")");
            }
            pump();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        pump();
    }

    /** The first caught broadcast of this action, waiting for it. */
    public Intent awaitBroadcast(String action) {
        await(() -> find(action) != null);
        return find(action);
    }

    private Intent find(String action) {
        for (Intent i : new ArrayList<>(broadcasts)) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    /** Another user's phone puts that user's profile on the server: name and image. */
    public void putProfile(StubServer.User user, String name, byte[] photo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/ors/v2/upload/" + System.nanoTime()
                    + "?access_token=" + user.accessToken + "&uid=" + user.duid + "&publish=true").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "image/*");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(photo);
            }
            String text;
            try (InputStream in = c.getInputStream()) {
                text = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
            }
            String url = URLDecoder.decode(JsonParser.parseString(text).getAsJsonObject().get("public_url").getAsString(), "UTF-8");
            call(user, "POST", "/uc/v1/profile/img?APIID=1", "{\"imgs\":[{\"no\":1,\"img\":\"" + url + "\"}]}");
            call(user, "POST", "/uc/v1/profile?APIID=1", "{\"nm\":\"" + name + "\",\"img\":\"" + url + "\"}");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private ShadowContentResolver.Status syncStatus() {
        Account account = AccountManager.get(app).getAccountsByType("com.samsung.android.coreapps")[0];
        return ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY);
    }

    /** The extras of the contact sync requested last, or null when none waits. */
    public android.os.Bundle requestedSync() {
        return syncRequested() ? syncStatus().syncExtras : null;
    }

    /** Whether a contact sync was requested and not yet run. */
    public boolean syncRequested() {
        return syncStatus().syncRequests > 0;
    }

    /** Forgets a sync that was requested, as if the system had run it. */
    public void forgetRequestedSync() {
        syncStatus().syncRequests = 0;
    }

    /**
     * The system's SyncManager: binds the adapter's service and runs the contact sync that was
     * requested on a thread of its own, as the adapter's binder does for the system.
     */
    public void runRequestedSync() throws Exception {
        Account account = AccountManager.get(app).getAccountsByType("com.samsung.android.coreapps")[0];
        ShadowContentResolver.Status status = syncStatus();
        if (status.syncRequests == 0) throw new AssertionError("no sync requested");
        status.syncRequests = 0;
        ContactSyncService service = Robolectric.buildService(ContactSyncService.class).create().get();
        if (service.onBind(new Intent("android.content.SyncAdapter")) == null) throw new AssertionError("no adapter");
        java.lang.reflect.Field field = ContactSyncService.class.getDeclaredField("mSyncAdapter");
        field.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) field.get(service);
        Bundle extras = status.syncExtras;
        new Thread(() -> {
            ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
            adapter.onPerformSync(account, extras, ContactsContract.AUTHORITY, provider, new SyncResult());
            provider.close();
        }, "SyncAdapterThread").start();
    }

    /** A client's Messenger: the replies it gets land in the list. */
    public static Messenger messenger(List<Message> replies) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                replies.add(copy);
            }
        });
    }

    /**
     * Whether one of the agent's jobs (contact sync, push sync, profile upload) is still running: each
     * keeps an in-progress flag, and a second start of the same job while it is set does nothing.
     */
    public static boolean agentBusy() {
        try {
            for (Class<?> job : new Class<?>[] {ContactSingleSyncAdapter.class, PushNotiTransaction.class,
                    UploadMeProfileTransation.class}) {
                java.lang.reflect.Field f = job.getDeclaredField("mStartedThread");
                f.setAccessible(true);
                if (f.getBoolean(null)) return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Rows in the agent's table of the phone book's numbers. */
    public static int agentContacts() {
        try (Cursor c = SDKInterface.getEnhancedProfile().readAgentContactTable(null, null, null, null)) {
            return c.getCount();
        }
    }

    /** A manual contact sync, as the agent asks for it and the system runs it, until its upload is done and the condition holds. */
    public void syncContacts(BooleanSupplier done) throws Exception {
        start(action("ACTION_CONTACT_START_CONTACT_SYNC"));
        pump();
        runRequestedSync();
        await(() -> !CPref.isFirstUpload() && !agentBusy() && done.getAsBoolean());
    }

    /** Hands this phone the profile pushes the server holds for its user, as the push app does. */
    public int deliverPushes(StubServer.User user) {
        int n = 0;
        for (String appData : ProfileService.takePushes(user.duid)) {
            Intent push = new Intent("com.sec.orca.common.intent.ACTION_NOTI");
            push.setPackage(app.getPackageName());
            push.putExtra("sessionInfo", "0");
            push.putExtra("appData", appData);
            push.putExtra("timeStamp", System.currentTimeMillis());
            push.putExtra("notificationId", "contact-" + System.nanoTime());
            app.sendBroadcast(push);
            n++;
        }
        pump();
        return n;
    }

    /** A call to the server as the given user's phone makes it; the answer's JSON. */
    public JsonElement call(StubServer.User user, String method, String path, String body, String... headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Access-token", user.accessToken);
            c.setRequestProperty("Content-Type", "application/json");
            for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                String text = in == null ? "" : new String(StubServer.readAll(in), StandardCharsets.UTF_8);
                if (code != 200) throw new AssertionError(method + " " + path + ": " + code + " " + text);
                return JsonParser.parseString(text.isEmpty() ? "{}" : text);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
