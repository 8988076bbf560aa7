package com.samsung.android;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;

import org.apache.harmony.security.provider.crypto.CryptoProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.AccountService;
import server.ShareService;
import server.StubServer;

/**
 * Shared test set-up: the phone (a vendor phone of a model that the app serves, booted with the
 * platform's "Crypto" provider), the stand-in server with the app pointed at it, a SIM and a
 * network for the device, each new phone with app data of its own; and it signs a user up
 * through the SDK's own register path (EnhancedAccount.register -> JoinTransaction: isauth, MO
 * number check, push registration, join). The stand-in push app answers the push registration,
 * and delivers the pushes the server holds for the device.
 */
public final class TestSetup {

    /** The first test user. */
    public static final String IMSI = "450051234567890", MSISDN = "821012345678";
    /** A second user, on another phone. */
    public static final String IMSI_2 = "450057654321098", MSISDN_2 = "821087654321";

    private static int sPhones;
    private static Application sApp;
    private static boolean sPhoneMade;

    /** The phone's model: one that the app still offers enhanced messaging on. */
    private static final String MODEL = "SM-G930F";

    private TestSetup() {}

    /**
     * The phone as it boots, before the application starts (a Robolectric plug-in, named in
     * META-INF/services): a vendor phone of a model that the app serves, with the platform's
     * "Crypto" provider.
     */
    public static final class Boot implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            if (Security.getProvider("Crypto") == null) Security.addProvider(new CryptoProvider());
            ShadowBuild.setManufacturer("samsung");
            ShadowBuild.setBrand("samsung");
            ShadowBuild.setModel(MODEL);
            ShadowSystemProperties.override("ro.product.model", MODEL);
        }
    }

    /** The phone's networks: mobile and Wi-Fi (robolectric.properties names this shadow). */
    @Implements(ConnectivityManager.class)
    public static class Networks extends ShadowConnectivityManager {
        @Implementation
        protected boolean isNetworkSupported(int type) {
            return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI;
        }
    }

    /**
     * Broadcast deliveries as a phone makes them (robolectric.properties names this shadow): each
     * delivery to a receiver has a pending result of its own. Robolectric keeps one instance per
     * registered receiver and gives an ordered broadcast its pending result when it is queued, so a
     * second broadcast queued for that receiver before the first is delivered took its place (the
     * first was never finished, the second twice: "Broadcast already finished"). Here a plain
     * delivery takes the result set just before it, an ordered one the earliest still waiting.
     */
    @Implements(BroadcastReceiver.class)
    public static class Deliveries extends ShadowBroadcastReceiver {
        @RealObject private BroadcastReceiver mReceiver;
        private final Deque<BroadcastReceiver.PendingResult> mOrdered = new ArrayDeque<>();
        private BroadcastReceiver.PendingResult mPlain;

        @Implementation
        protected void setPendingResult(BroadcastReceiver.PendingResult result) {
            reflector(Receiver.class, mReceiver).setPendingResult(result);
            if (result != null && mReceiver.isOrderedBroadcast()) mOrdered.add(result); else mPlain = result;
        }

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            BroadcastReceiver.PendingResult own = mPlain != null ? mPlain
                    : mOrdered.isEmpty() ? mReceiver.getPendingResult() : mOrdered.poll();
            mPlain = null;
            reflector(Receiver.class, mReceiver).setPendingResult(own);
            super.onReceive(context, intent, abort);
        }

        @ForType(BroadcastReceiver.class)
        interface Receiver {
            @Direct
            void setPendingResult(BroadcastReceiver.PendingResult result);
        }
    }

    /**
     * The app's end at each test's end (robolectric.properties names this shadow): Robolectric
     * terminates the application after the test, then resets the main looper and drops the replies
     * posted to it. While one of the app's AsyncTasks is under way, the main looper runs until none
     * is and nothing is due on it, so that no job is left waiting for a reply for good.
     */
    @Implements(Application.class)
    public static class Shutdown extends ShadowApplication {
        @Implementation
        protected void onTerminate() {
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (tasks.getActiveCount() > 0) {
                waitFor(() -> tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
            }
        }
    }

    /** Starts the server and points the app's account (and every other) server setting at it. */
    public static StubServer server() {
        forgetEarlierTests();
        try {
            StubServer s = StubServer.start();
            ShadowSystemProperties.override(ServerInterface.SERVER_PROPERTY, s.url());
            return s;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric runs every test of the JVM in one class loader, so the SDK's singletons (made by
     * the first test's application) outlive that test with its account, preferences and clients.
     * The first call of a later test gives the app a fresh install.
     */
    private static void forgetEarlierTests() {
        Application app = RuntimeEnvironment.getApplication();
        if (sApp == app) return;
        if (sApp != null) install();
        sApp = app;
        sPhoneMade = false;
    }

    /**
     * Another phone (a new IMEI) has app data of its own: the second phone of a test gets a fresh
     * install.
     */
    private static void newPhone() {
        forgetEarlierTests();
        if (sPhoneMade) install();
        sPhoneMade = true;
    }

    /**
     * The app's data as a fresh install has it: what an earlier phone stored (the account's tables,
     * the preferences, and the keys, ids and clients held from them) goes, and the app's own start
     * seeds it again: the key seed, the app's ids, the account part's ids, the account's tables
     * with the policy rows of the services that the app serves.
     */
    private static void install() {
        Context sdk = CommonApplication.getContext();
        if (sdk != null) {
            // the account first, so that the start below finds none
            AccountDBMgr.removeAccount(null);
            for (Context context : deviceContexts()) {
                // the earlier phone goes as a whole: the app starts again before the next one's IMEI is set
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ShadowTelephonyManager stm = shadowOf(tm);
                stm.setDeviceId(null);
                stm.setImei(null);
                String[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
                for (String file : prefs == null ? new String[0] : prefs) {
                    context.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear()
                            .commit();
                }
            }
            // and what the process holds of it
            forget(com.samsung.android.coreapps.common.util.AESCryptoV02.class, "mAESCrypto");
            forget(AESCryptoV02.class, "mAESCrypto");
            forget(com.samsung.android.coreapps.common.util.CommonPref.class, "sGcmRegId", "sSppRegId");
            forget(CommonPref.class, "sGcmRegId", "sSppRegId");
            forget(SDKInterface.class, "mEnhancedFeatures", "mEnhancedAccount");
            // the app's start, its preferences in the one place where the SDK keeps them
            com.samsung.android.coreapps.common.util.CommonPref.init(sdk);
            SDKInterface.initEnhancedFeatures(sdk);
            EnhancedAccountWrapper.addAccountPushListener(RuntimeEnvironment.getApplication());
            // the account's tables as the app creates them
            EasySignUpDBHelper tables = EasySignUpDBHelper.getInstance(sdk);
            SQLiteDatabase db = tables.getWritableDatabase();
            for (String table : new String[] {"auth", "gld", "policy"}) db.execSQL("DROP TABLE " + table);
            tables.onCreate(db);
        }
        CommonApplication.removeAllSsfClient();
    }

    /** Sets these static fields back to null, as a new process has them. */
    private static void forget(Class<?> type, String... fields) {
        try {
            for (String name : fields) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A phone with a ready SIM (this IMSI and number, with its network's country), a network and
     * the permissions the app asks for. A new IMEI each call makes it another phone.
     */
    public static void phone(String imsi, String msisdn) {
        newPhone();
        String imei = String.format("3569%011d", ++sPhones);
        for (Context context : deviceContexts()) {
            shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    "android.permission.READ_PRIVILEGED_PHONE_STATE", Manifest.permission.READ_SMS,
                    Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ShadowTelephonyManager stm = shadowOf(tm);
            stm.setDeviceId(imei);
            stm.setImei(imei);
            stm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
            stm.setIsSmsCapable(true);
            stm.setSimState(TelephonyManager.SIM_STATE_READY);
            stm.setSubscriberId(imsi);
            stm.setLine1Number("+" + msisdn);
            stm.setSimOperator(imsi.substring(0, 5));
            stm.setNetworkOperator(imsi.substring(0, 5));
            stm.setSimCountryIso("kr");
            stm.setNetworkCountryIso("kr");
        }
        // the vendor phone's own contacts app (of the platform that the app was written for), whose
        // profile sharing settings the contact part reads
        PackageInfo contacts = new PackageInfo();
        contacts.packageName = "com.android.contacts";
        contacts.applicationInfo = new ApplicationInfo();
        contacts.applicationInfo.packageName = contacts.packageName;
        contacts.applicationInfo.targetSdkVersion = 23;
        contacts.applicationInfo.dataDir =
                RuntimeEnvironment.getTempDirectory().createIfNotExists(contacts.packageName).toString();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(contacts);
        // a new SIM gets a new client on the current server setting
        CommonApplication.removeAllSsfClient();
        idle();
    }

    /**
     * This device becomes a tablet of its own (no telephony, no SIM, a new device id): the kind of
     * device that joins a number by 2FA.
     */
    public static void tablet() {
        newPhone();
        String imei = String.format("3569%011d", ++sPhones);
        for (Context context : deviceContexts()) {
            ShadowTelephonyManager stm = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            stm.setDeviceId(imei);
            stm.setImei(imei);
            stm.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
            stm.setIsSmsCapable(false);
            stm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
            stm.setSubscriberId(null);
            stm.setLine1Number(null);
        }
        CommonApplication.removeAllSsfClient();
        idle();
    }

    /**
     * The applications whose device services the app reads: this test's, and the ones the SDK and
     * the app kept from an earlier test of the JVM.
     */
    private static Set<Context> deviceContexts() {
        Set<Context> contexts = new LinkedHashSet<>();
        contexts.add(RuntimeEnvironment.getApplication());
        if (CommonApplication.getContext() != null) contexts.add(CommonApplication.getContext().getApplicationContext());
        if (com.samsung.android.coreapps.common.CommonApplication.getContext() != null) {
            contexts.add(com.samsung.android.coreapps.common.CommonApplication.getContext().getApplicationContext());
        }
        return contexts;
    }

    /**
     * Signs up the number of this SIM on a phone of its own and returns the server's record of the
     * user (DUID, tokens, number). Call it again with another IMSI and number for a second user:
     * the first stays registered at the server.
     */
    public static StubServer.User signUp(String imsi, String msisdn) {
        StubServer s = server();
        phone(imsi, msisdn);
        AccountService.setSimNumber(imsi, msisdn);
        final Object[] result = new Object[1];
        EnhancedAccount account = SDKInterface.getEnhancedAccount();
        Intent join = new Intent();
        join.putExtra("imsi", imsi);
        ArrayList<Integer> sids = new ArrayList<>();
        sids.add(0);
        sids.add(1);
        sids.add(2);
        join.putIntegerArrayListExtra("service_id_list", sids);
        account.register(join, new EnhancedAccountListener() {
            @Override
            public void onSuccess(EnhancedAccountResponseInfo info) {
                result[0] = info;
            }

            @Override
            public void onError(EnhancedAccountErrorResponse error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        if (!(result[0] instanceof EnhancedAccountResponseInfo)) {
            throw new AssertionError("sign-up failed: " + ((EnhancedAccountErrorResponse) result[0]).getErrorCode());
        }
        for (StubServer.User u : s.usersByDuid.values()) {
            if (imsi.equals(u.imsi) && msisdn.equals(u.msisdn)) return u;
        }
        throw new AssertionError("no user at the server for " + msisdn);
    }

    /** Signs up the first test user. */
    public static StubServer.User signUp() {
        return signUp(IMSI, MSISDN);
    }

    /**
     * Runs the main looper (and with it the replies of the server) until the condition holds, for
     * at most 15 s. Meanwhile the stand-in push app answers push registrations.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            answerPushRegistration();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The push app stand-in: a registration request is answered with a registration id. The
     * services started meanwhile are taken off the started list.
     */
    private static void answerPushRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ("com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION".equals(started.getAction())
                    && started.getIntExtra("reqType", 0) == 1) {
                Intent reply = new Intent("com.sec.spp.RegistrationChangedAction");
                reply.putExtra("appId", started.getStringExtra("appId"));
                reply.putExtra("com.sec.spp.Status", 0);
                reply.putExtra("RegistrationID", "spp-" + started.getStringExtra("userdata") + "-" + sPhones);
                app.sendBroadcast(reply);
            }
        }
    }

    /** The push app stand-in: hands the app the account pushes the server holds for this phone. */
    public static int deliverAccountPushes(String deviceId) {
        List<String> pushes = AccountService.takePushes(deviceId);
        for (String msg : pushes) {
            accountPush(msg);
        }
        return pushes.size();
    }

    /** The push app stand-in: one account push (its "msg" JSON) as the push app broadcasts it. */
    public static void accountPush(String msg) {
        push("4", null, msg);
    }

    /** The push app stand-in: hands the app the share pushes the server holds for this user. */
    public static int deliverSharePushes(String duid) {
        List<String> pushes = ShareService.takePushes(duid);
        for (String msg : pushes) {
            push("2", msg, msg);
        }
        return pushes.size();
    }

    /** One push as the push app broadcasts it: the server's session info, app data and message. */
    private static void push(String sessionInfo, String appData, String msg) {
        Intent push = new Intent("com.sec.orca.common.intent.ACTION_NOTI");
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("sessionInfo", sessionInfo);
        if (appData != null) push.putExtra("appData", appData);
        push.putExtra("msg", msg);
        push.putExtra("notificationId", "push-" + System.nanoTime());
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
    }
}
