/*
 * Holds FreeMessage settings in two places. Static in-memory caches keep the server addresses and
 * the GCM registration id. The private SharedPreferences file free_message_pref keeps the GCM id,
 * its app version, a timer id and a key-fetch counter. init must run before any method that
 * reaches sContext, since none of them check it for null. Server getters fill their caches lazily
 * through setServer, which asks EasySignUpInterface for all four URLs at once. clearAllPreference
 * wipes both the file and the caches so later reads load afresh.
 */
package com.samsung.android.coreapps.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;

/**
 * A class for managing FreeMessage preference items.
 */
public class Pref {
    private static final String TAG = Pref.class.getSimpleName();

    private static final String PREF_FILE = "free_message_pref";

    public static Context sContext = null;

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_GCM_REG_VERSION = "gcm_reg_version";
    private static final String KEY_GET_KEY_TIMES = "get_key_times";
    private static final String KEY_LAST_GET_ALL_UNREAD_TIMER_ID = "last_get_all_unread_timer_id";
    private static final String KEY_GCM_ID = "gcm_id";

    private static String sDeviceId = null;
    private static String sOrcaProxyServer = null;
    private static String sOrsServer = null;
    private static String sMessageProxyServer1 = null;
    private static String sMessageProxyServer2 = null;
    private static String sGcmRegId = null;

    /**
     * Service ids registered through add; checkAllChatAgentServicesOFF walks this list, and
     * clearAllPreference leaves it untouched.
     */
    public static ArrayList<Integer> UsingChatAgentServiceID = new ArrayList<Integer>();

    /**
     * Initialize Pref with context.
     */
    public static void init(Context context) {
        sContext = context;
    }

    public static void add(int svcID) {
        // Keeps each id at most once, so registering the same id again adds no duplicate.
        if (!UsingChatAgentServiceID.contains(svcID)) {
            UsingChatAgentServiceID.add(svcID);
        }
    }

    /**
     * Return whether the given key exists or not.
     */
    public static boolean contains(String key) {
        // Checks the file, not the in-memory caches, so server addresses never count as present
        // here.
        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    public static int getServiceStatus(int serviceID) {
        FLog.i("getServiceStatus Sevice ID is " + serviceID, TAG);
        return EasySignUpInterface.getServiceStatus(sContext, serviceID);
    }

    /**
     * Returns true when no listed service reports status 1, including when the list is empty;
     * stops at the first service that is on.
     */
    public static boolean checkAllChatAgentServicesOFF() {
        for (int i = 0; i < UsingChatAgentServiceID.size(); i++) {
            // status 1 means the service is on
            if (EasySignUpInterface.getServiceStatus(sContext, UsingChatAgentServiceID.get(i)) == 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean setServer() {
        boolean ret = false;

        String orcaProxyServer = EasySignUpInterface.getUrl(sContext, "orca");
        String orsServer = EasySignUpInterface.getUrl(sContext, "ors");
        String messageProxyServer1 = EasySignUpInterface.getUrl(sContext, "msgproxy-primary");
        String messageProxyServer2 = EasySignUpInterface.getUrl(sContext, "msgproxy-secondary");

        FLog.d("setServer. orcaProxyServer: " + orcaProxyServer + ", orsServer: " + orsServer
                + ", messageProxyServer1: " + messageProxyServer1 + ", messageProxyServer2: " + messageProxyServer2, TAG);

        // All four URLs must be non-empty. If any is missing, nothing is cached, earlier cached
        // values stay, and false is returned.
        if (!TextUtils.isEmpty(orcaProxyServer) && !TextUtils.isEmpty(orsServer)
                && !TextUtils.isEmpty(messageProxyServer1) && !TextUtils.isEmpty(messageProxyServer2)) {
            setOrcaProxyServer(orcaProxyServer);
            setOrsServer(orsServer);
            // message proxy addresses are stored without the "tcp://" scheme
            setMessageProxyServer1(messageProxyServer1.substring("tcp://".length()));
            setMessageProxyServer2(messageProxyServer2.substring("tcp://".length()));

            ret = true;
        }
        return ret;
    }

    public static boolean hasServer() {
        boolean ret = false;

        // Each getter may call setServer on an empty cache, so when the URLs are unavailable one
        // call here can query EasySignUpInterface up to four times.
        String orcaProxyServer = getOrcaProxyServer();
        String orsServer = getOrsServer();
        String messageProxyServer1 = getMessageProxyServer1();
        String messageProxyServer2 = getMessageProxyServer2();

        if (!TextUtils.isEmpty(orcaProxyServer) && !TextUtils.isEmpty(orsServer)
                        && !TextUtils.isEmpty(messageProxyServer1) && !TextUtils.isEmpty(messageProxyServer2)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Return OrcaProxyServer, loading the server addresses if not cached yet.
     */
    public static String getOrcaProxyServer() {
        // An empty cache triggers setServer, which refreshes all four addresses together; if that
        // fails, the still-empty cached value is returned.
        if (!TextUtils.isEmpty(sOrcaProxyServer)) {
            return sOrcaProxyServer;
        } else {
            setServer();
            return sOrcaProxyServer;
        }
    }

    /**
     * Set OrcaProxy-server in memory.
     */
    public static void setOrcaProxyServer(final String address) {
        sOrcaProxyServer = address;
    }

    /**
     * Return ORS-server, loading the server addresses if not cached yet.
     */
    public static String getOrsServer() {
        if (!TextUtils.isEmpty(sOrsServer)) {
            return sOrsServer;
        } else {
            setServer();
            return sOrsServer;
        }
    }

    /**
     * Set ORS-server in memory.
     */
    public static void setOrsServer(String address) {
        sOrsServer = address;
    }

    /**
     * Return Message-proxy server-1, loading the server addresses if not cached yet.
     */
    public static String getMessageProxyServer1() {
        if (!TextUtils.isEmpty(sMessageProxyServer1)) {
            return sMessageProxyServer1;
        } else {
            setServer();
            return sMessageProxyServer1;
        }
    }

    /**
     * Set Message-proxy server-1 in memory.
     */
    public static void setMessageProxyServer1(String address) {
        sMessageProxyServer1 = address;
    }

    /**
     * Return Message-proxy server-2, loading the server addresses if not cached yet.
     */
    public static String getMessageProxyServer2() {
        if (!TextUtils.isEmpty(sMessageProxyServer2)) {
            return sMessageProxyServer2;
        } else {
            setServer();
            return sMessageProxyServer2;
        }
    }

    private static void setMessageProxyServer2(String address) {
        sMessageProxyServer2 = address;
    }

    /**
     * Return all unread chat list timer Id. It reads from preference.
     */
    public static long getLastGetAllUnreadTimerId() {
        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // -1 is returned when no timer id has been stored.
        return pref.getLong(KEY_LAST_GET_ALL_UNREAD_TIMER_ID, -1);
    }

    /**
     * Set LastGetAllUnreadTimerId and store it to preference
     */
    public static boolean setLastGetAllUnreadTimerId(long timerId) {
        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_LAST_GET_ALL_UNREAD_TIMER_ID, timerId);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Store registered a GCM Id to preference.
     */
    public static boolean setGcmRegId(String gcmRegId) {
        boolean ret = false;
        if (TextUtils.isEmpty(gcmRegId)) {
            FLog.i("setGcmRegId. Invalid gcmRegId.", TAG);
            return ret;
        }

        String oldGcmRegId = getGcmRegId();
        // The file is written only when the id differs from the cached or stored one. An unchanged
        // id therefore returns false, even though the version below is still updated.
        if (!TextUtils.equals(oldGcmRegId, gcmRegId)) {
            SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_GCM_ID, gcmRegId);

            ret = editor.commit();

            // The cache is updated whether or not the commit succeeded.
            sGcmRegId = gcmRegId;
            FLog.i("setGcmRegId. gcmRegId changed.", TAG);
        }

        // Records the current app version code with every non-empty id; hasGcmRegId compares
        // against it.
        setGcmRegVersion(PackageUtils.getAppVersionCode());

        return ret;
    }

    /**
     * Return GcmRegId. It reads from preference.
     */
    public static String getGcmRegId() {
        // Double-checked read: the unlocked fast path serves a cached id, and the locked block
        // checks again before loading from the file, so concurrent first calls read it once. A
        // missing entry leaves the cache null, so the next call reads the file again.
        if (!TextUtils.isEmpty(sGcmRegId)) {
            return sGcmRegId;
        } else {
            synchronized (Pref.class) {
                if (!TextUtils.isEmpty(sGcmRegId)) {
                    return sGcmRegId;
                }

                SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                sGcmRegId = pref.getString(KEY_GCM_ID, null);
            }

            return sGcmRegId;
        }
    }

    /**
     * Checks if GcmRegId exists.
     */
    public static boolean hasGcmRegId() {
        boolean ret = false;
        if (!TextUtils.isEmpty(getGcmRegId())) {
            int appVersionRegistered = getGcmRegVersion();
            int appVersionCurrent = PackageUtils.getAppVersionCode();
            // An id saved under another app version counts as absent, so after an app update this
            // returns false until setGcmRegId runs again; a missing version reads as 0.
            if (appVersionRegistered == appVersionCurrent) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean setGcmRegVersion(int version) {

        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_GCM_REG_VERSION, version);

        return editor.commit();
    }

    public static int getGcmRegVersion() {
        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        int version = pref.getInt(KEY_GCM_REG_VERSION, 0);

        return version;
    }

    /**
     * Store a number of get key to preference.
     */
    public static boolean setGetKeyTimes(int times) {
        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_GET_KEY_TIMES, times);

        return editor.commit();
    }

    /**
     * Return a number of get key. It reads from preference.
     */
    public static int getGetKeyTimes() {
        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Defaults to 0 when never stored.
        return pref.getInt(KEY_GET_KEY_TIMES, 0);
    }

    public static synchronized void clearAllPreference() {
        SharedPreferences pref = sContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        // apply writes asynchronously, but the caches below are cleared at once. Later getters
        // then reload servers from EasySignUpInterface and the GCM id from the now-empty file.
        editor.apply();

        sDeviceId = null;
        sOrcaProxyServer = null;
        sOrsServer = null;
        sMessageProxyServer1 = null;
        sMessageProxyServer2 = null;
        sGcmRegId = null;
    }
}
