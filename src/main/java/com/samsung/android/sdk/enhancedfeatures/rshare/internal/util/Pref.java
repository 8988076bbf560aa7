/*
 * A process-wide singleton holds RShare settings and credentials. The device id and SPP
 * registration id come from the "rshare_pref" shared preferences. Access tokens, the DUID and
 * server URLs are cached in memory after being pulled from EasySignUpInterface. getInstance binds
 * the static context on first use, and every method that reads preferences, telephony or
 * EasySignUpInterface depends on that context. setAuthInfo and setServer fill their caches only
 * while they are empty, and clearAuthInfo and clearServer reset them so the next call fetches
 * again.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.ssf.account.io.ServerInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Pref {
    private static final String TAG = Pref.class.getSimpleName();
    private static final String PREF_FILE = "rshare_pref";
    private static final String DEVICE_ID = "device_id";
    private static final String SPP_REG_ID = "spp_reg_id";
    private static final String DB_MIGRATION_DONE = "db_migration_done";

    private static final String HIDDEN_RS_CONFIG_ORS = ".hidden_rs_config_ors";
    /**
     * Created eagerly at class load; getInstance only binds its context.
     */
    private static Pref sPref = new Pref();
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private RUtil sRUtil = RUtil.getInstance();

    private String sDeviceId = null;
    private String sDeviceImsi;
    private String sCoreAppsAccessToken = null;
    private String sOnCircleAccessToken = null;
    private String sSppRegId = null;

    private String sOrcaDuid = null;

    private String sServerOrs = null;
    private String sServerOrcaProxy = null;
    private String sServerQuota = null;
    private ServerInfo mOrsServerInfo;

    /**
     * Static, so the context bound by the first getInstance call is shared by all callers.
     */
    static Context sCtx;

    private Pref() {}

    private void init(Context ctx) {
        sCtx = ctx;
    }

    /**
     * Only the first call, while sCtx is still null, binds CommonApplication.getContext(); later
     * calls return the same instance unchanged.
     */
    public static Pref getInstance() {
        if (sCtx == null) {
            sPref.init(CommonApplication.getContext());
        }

        return sPref;
    }

    /**
     * Double-checked lazy read under the class lock; while nothing is stored the cached value
     * stays null, so each call reads preferences again.
     */
    public String getSppRegId() {
        if (sSppRegId == null) {
            synchronized (Pref.class) {
                if (sSppRegId == null) {
                    SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, 0);
                    sSppRegId = pref.getString(SPP_REG_ID, null);
                }
            }
        }
        return sSppRegId;
    }

    /**
     * Returns true without fetching when a core-apps token (id 2) is already cached. Otherwise the
     * core token and the DUID must both be non-empty; the id 5 token is stored even when empty. On
     * failure nothing is stored and false is returned.
     */
    public boolean setAuthInfo() {
        boolean r = true;

        if (getAccessToken(2) == null) {
            String accessToken = EasySignUpInterface.getAccessToken(sCtx, 2);
            String accessTokenOnCircle = EasySignUpInterface.getAccessToken(sCtx, 5);
            String orcaDuid = EasySignUpInterface.getDuid(sCtx);

            RLog.i(String.format("Get RS auth info from ESU duid=%s",
                    orcaDuid), TAG);

            RLog.i(String.format("Get OC auth info from ESU duid=%s",
                    orcaDuid), TAG);

            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(orcaDuid)) {
                setOrcaDuid(orcaDuid);
                setAccessToken(accessToken, 2);
                setAccessToken(accessTokenOnCircle, 5);
            } else {
                r = false;
            }
        }

        return r;
    }

    public void clearAuthInfo() {
        RLog.i("Clear auth info", TAG);
        setOrcaDuid(null);
        setAccessToken(null, 2);
        setAccessToken(null, 5);
    }

    /**
     * The first call reads the stored id; if there is none, it takes one from DeviceUtils,
     * persists it with apply (an asynchronous write) and caches it, so later calls and restarts
     * reuse the same value.
     */
    public String getDeviceId() {
        if (sDeviceId == null) {
            synchronized (Pref.class) {
                if (sDeviceId == null) {
                    SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, 0);
                    String did = pref.getString(DEVICE_ID, null);
                    if (did == null) {
                        did = DeviceUtils.getDeviceId();
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(DEVICE_ID, did);
                        editor.apply();
                        sDeviceId = did;
                    } else {
                        sDeviceId = did;
                        return sDeviceId;
                    }
                }
            }
        }
        return sDeviceId;
    }

    /**
     * Reads the subscriber id from TelephonyManager once; a null or empty result is replaced with
     * the fixed digit string below, so the cached value is never empty afterwards.
     */
    public String getDeviceImsi() {
        if (sDeviceImsi == null) {
            synchronized (Pref.class) {
                TelephonyManager telMan = (TelephonyManager) sCtx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                sDeviceImsi = telMan.getSubscriberId();
                if (TextUtils.isEmpty(sDeviceImsi)) {
                    sDeviceImsi = "000000000000000";
                }
            }
        }

        return sDeviceImsi;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1; the 20-byte digest becomes 40 uppercase hex characters,
     * and null is returned if either caught exception occurs.
     */
    public String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Each byte is masked to 0..255 and split into its high and low nibble, so byte -1 becomes 255
     * and gives "FF", and 0xAB gives 'A' (10) then 'B' (11).
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void setOrcaDuid(String duid) {
        sOrcaDuid = duid;
    }

    public String getOrcaDuid() {
        return sOrcaDuid;
    }

    /**
     * Ids other than 2 and 5 are ignored.
     */
    public void setAccessToken(String token, int id) {
        if (2 == id) {
            sCoreAppsAccessToken = token;
        } else if (5 == id) {
            sOnCircleAccessToken = token;
        }
    }

    /**
     * Any id other than 5 returns the core-apps token, so id 3 yields the id 2 token; only the id
     * is logged, never the token.
     */
    public String getAccessToken(int id) {
        String result = sCoreAppsAccessToken;
        if (5 == id) {
            result = sOnCircleAccessToken;
        }
        RLog.i("getAccessToken : serviceId = [ " + id + " ]", TAG);
        return result;
    }

    private void setOrcaProxyServer(String proxy) {
        sServerOrcaProxy = proxy;
    }

    public String getOrcaProxyServer() {
        return sServerOrcaProxy;
    }

    private void setOrsServer(String server) {
        sServerOrs = server;
    }

    public String getOrsServer() {
        return sServerOrs;
    }

    /**
     * Runs only while the orca proxy URL is unset. Both the orca and ors URLs must be non-empty,
     * otherwise nothing is stored and false is returned; the quota URL is fetched but only logged.
     */
    public boolean setServer() {
        boolean r = true;

        if (getOrcaProxyServer() == null) {
            String orcaUrl = EasySignUpInterface.getUrl(sCtx, "orca");
            String orsUrl = EasySignUpInterface.getUrl(sCtx, "ors");
            String quotaUrl = EasySignUpInterface.getUrl(sCtx, "quota");

            // empty server url, return false
            RLog.d("orca = " + orcaUrl + " ors = " + orsUrl + " quota = " + quotaUrl, TAG);
            if (!TextUtils.isEmpty(orcaUrl) && !TextUtils.isEmpty(orsUrl)) {
                setOrcaProxyServer(orcaUrl);
                setOrsServer(orsUrl);

                // a hidden config file in the app's private files directory overrides the ors server
                File file = new File(sCtx.getFilesDir(),
                        HIDDEN_RS_CONFIG_ORS);

                // The first line of the file replaces the ors URL; an empty file makes readLine
                // return null, which sets the ors server to null. If opening the stream fails,
                // reader stays null and there is nothing to close.
                if (file.exists()) {
                    FileInputStream fis;

                    BufferedReader reader = null;

                    try {
                        fis = new FileInputStream(file);
                        reader = new BufferedReader(new InputStreamReader(
                                fis));
                        String s = reader.readLine();
                        setOrsServer(s);
                        RLog.i("use custom ors " + s, TAG);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                r = false;
            }
        }

        return r;
    }

    /**
     * With the flag on, millis 1234 and nanoTime 123456789 give "212346789"; with it off, the
     * result is the device id followed by "2" and the millis.
     */
    public String generateTdkApiId() {
        String transactionId;

        if (Feature.getEnabledTdkNanoId()) {
            // "2" + current time in millis + lower 4 digits of system nanotime
            // to ensure uniqueness.
            long nano = System.nanoTime();
            String n1 = Long.toString(nano);

            // A nanoTime string shorter than four characters is used whole.
            if (n1 != null && n1.length() >= 4) {
                n1 = n1.substring(n1.length() - 4);
            }

            transactionId = String.format("%d%d%s",
                    2, System.currentTimeMillis(), n1);
        } else {
            transactionId = getDeviceId() + "2" + System.currentTimeMillis();
        }

        return transactionId;
    }

    public void clearServer() {
        setOrcaProxyServer(null);
        setOrsServer(null);
    }

    /**
     * Status 1 from EasySignUpInterface means enabled; this overload always asks about service id
     * 2.
     */
    public boolean getServiceEnabled() {
        boolean r;
        int id = 2;
        int status = EasySignUpInterface.getServiceStatus(sCtx, id);
        if (status == 1) {
            r = true;
        } else {
            r = false;
        }

        RLog.i(String.format("[getServiceEnabled] status = %d r =%s", status, r), TAG);
        return r;
    }

    public boolean getServiceEnabled(int id) {
        boolean r;
        int status = EasySignUpInterface.getServiceStatus(sCtx, id);
        if (status == 1) {
            r = true;
        } else {
            r = false;
        }

        RLog.i(String.format("[getServiceEnabled] status = %d r =%s", status, r), TAG);
        return r;
    }

    /**
     * Read under the class lock on every call without caching; false when the flag was never
     * stored.
     */
    public boolean getDbMigrationDone() {
        synchronized (Pref.class) {
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, 0);
            return pref.getBoolean(DB_MIGRATION_DONE, false);
        }
    }
}
