package com.samsung.android.coreapps.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.chat.model.chat.DecodingServerMessage;
import com.samsung.android.coreapps.chat.model.chat.EhMessageRoomManager;
import com.samsung.android.coreapps.chat.model.chat.TcpChannelManager;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.transaction.FreeMessageService;
import com.samsung.android.coreapps.rshare.transaction.RShareService;
import com.samsung.android.sdk.ssf.message.ChannelUser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.ChatService;
import server.StubServer;

/**
 * The chat engine as the messaging app on the phone drives it: this phone's user signed up through
 * the app, requests started on FreeMessageService, its reply broadcasts caught; the other user is on
 * another phone (the SDK message client). A test rule: each test gets its own phone.
 */
public class ChatHarness extends ExternalResource {
    public StubServer server;
    /** This phone's SIM; every harness has its own, since the app keeps some state per process. */
    public String imsi, msisdn;
    public StubServer.User me;
    public ChannelUser bob;
    private static int sPhones;
    public Application app;
    private final List<Intent> mBroadcasts = new ArrayList<>();
    private static final List<Class<? extends Service>> RUN = java.util.Arrays.asList(
            FreeMessageService.class, RShareService.class);
    private final java.util.Map<Class<?>, ServiceController<? extends Service>> mServices = new java.util.HashMap<>();
    private int mStartId;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSetup.server();
        sPhones++;
        imsi = String.format("45005%010d", sPhones);
        msisdn = String.format("8210%08d", sPhones);
        // the phone's own messaging app is the default SMS app
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        me = TestSetup.signUp(imsi, msisdn);
        shadowOf(app).grantPermissions("com.samsung.android.coreapps.chat.permission.ACCESS_CHAT",
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        IntentFilter filter = new IntentFilter();
        for (Field f : MessageInterface.class.getFields()) {
            Object v = f.get(null);
            if (v instanceof String && ((String) v).startsWith("com.samsung.android.coreapps.chat.intent.v2.")) {
                filter.addAction((String) v);
            }
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, filter);
        bob = new ChannelUser(server, String.format("8210%08d", 50000000 + sPhones));
    }

    /**
     * Ends this phone's process: the chat part keeps channels, profiles and rooms in static state,
     * which would outlive one test's application.
     */
    @Override
    protected void after() {
        ProfileManager.clearAuthInfo();
        TcpChannelManager.getInstance().closeAll();
        TcpChannelManager.getInstance().destory();
        DecodingServerMessage.getInstance().destroy();
        EhMessageRoomManager.getInstance().clearAllSession();
    }

    /** The phone moves to another kind of network (Wi-Fi or mobile) and announces it. */
    public void switchNetwork(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Intent request(String action) {
        return new Intent("com.samsung.android.coreapps.chat.intent." + action).setClass(app, FreeMessageService.class);
    }

    /** Hands an intent to the chat service, as the system does for startService. */
    public void start(Intent intent) {
        start(FreeMessageService.class, intent);
    }

    /** Hands an intent to one of the app's services, created on its first start. */
    public void start(Class<? extends Service> service, Intent intent) {
        ServiceController<? extends Service> controller = mServices.get(service);
        if (controller == null) {
            controller = Robolectric.buildService(service, intent).create();
            mServices.put(service, controller);
        }
        controller.withIntent(intent).startCommand(0, ++mStartId);
    }

    /**
     * Runs the main looper and the starts meanwhile of the chat service and of the share part's
     * service that it hands files to; others are not run.
     */
    public void pump() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = started.getComponent();
            for (Class<? extends Service> service : RUN) {
                if (c != null && c.getClassName().equals(service.getName())) start(service, started);
            }
        }
        Thread.sleep(10);
    }

    /**
     * The next reply broadcast of this action (…intent.v2.ACTION_X), waiting up to 15 s. The
     * service re-sends the same intent without "v2.", so the action is compared without it.
     */
    public Intent await(String action) throws InterruptedException {
        String full = "com.samsung.android.coreapps.chat.intent." + action;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            pump();
            for (Intent i : mBroadcasts) {
                if (full.equals(i.getAction().replace("v2.", ""))) {
                    mBroadcasts.remove(i);
                    return i;
                }
            }
        }
        List<String> seen = new ArrayList<>();
        for (Intent i : mBroadcasts) seen.add(i.getAction());
        throw new AssertionError("no " + action + ", seen " + seen);
    }

    /** The push app stand-in: hands this phone the chat pushes the server holds for its user. */
    public int deliverPushes() {
        int n = 0;
        for (String appData : ChatService.get().takePushes(me.duid)) {
            Intent push = new Intent("com.sec.orca.common.intent.ACTION_NOTI");
            push.setPackage(app.getPackageName());
            push.putExtra("sessionInfo", "1");
            push.putExtra("appData", appData);
            push.putExtra("notificationId", "chat-" + System.nanoTime());
            app.sendBroadcast(push);
            n++;
        }
        return n;
    }

    public static ArrayList<String> list(String... items) {
        ArrayList<String> l = new ArrayList<>();
        java.util.Collections.addAll(l, items);
        return l;
    }

    /** A request about a room, with the extras every room request carries. */
    public Intent roomRequest(String action, String session) {
        return request(action).putExtra("extra_session_id", session).putExtra("extra_thread_id", 7L)
                .putExtra("extra_chat_type", 0);
    }

    /** Starts the request and returns its reply's result code. */
    public int resultOf(Intent request, String replyAction) throws InterruptedException {
        start(request);
        return await(replyAction).getIntExtra("extra_result_code", 0);
    }

    /** A Messenger on the main looper whose messages land in the list. */
    public static android.os.Messenger messenger(final List<android.os.Message> into) {
        return new android.os.Messenger(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                android.os.Message copy = android.os.Message.obtain();
                copy.copyFrom(msg);
                into.add(copy);
            }
        });
    }

    /** Waits (running the phone) until the list holds a message. */
    public android.os.Message awaitMessage(List<android.os.Message> from) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (from.isEmpty() && System.currentTimeMillis() < end) pump();
        if (from.isEmpty()) throw new AssertionError("no Messenger reply");
        return from.remove(0);
    }

    /**
     * Brings the chat service up without a channel: a number lookup, before which the service
     * fetches this user's key set (ACTION_ACTIVATE_DONE). Returns the lookup's Messenger reply.
     */
    public android.os.Message lookUp(boolean fromServer, String... numbers) throws InterruptedException {
        List<android.os.Message> replies = new ArrayList<>();
        start(request("ACTION_REQUEST_UID").putStringArrayListExtra("extra_phone_number", list(numbers))
                .putExtra("extra_force_to_get_from_server", fromServer)
                .putExtra("extra_client_callback", messenger(replies)));
        return awaitMessage(replies);
    }

    /** Creates a one-to-one room with the other user and returns its session id. */
    public String createRoomWithBob() throws InterruptedException {
        Intent init = request("ACTION_INIT_CHAT_REQUEST");
        ArrayList<String> receivers = new ArrayList<>();
        receivers.add(bob.user.msisdn);
        init.putStringArrayListExtra("extra_receivers_list", receivers);
        init.putExtra("extra_chat_type", 0);
        init.putExtra("extra_thread_id", 7L);
        start(init);
        Intent reply = await("ACTION_INIT_CHAT_REPLY");
        if (reply.getIntExtra("extra_result_code", 0) != 1000) {
            throw new AssertionError("init chat: " + reply.getExtras());
        }
        return reply.getStringExtra("extra_session_id");
    }
}
