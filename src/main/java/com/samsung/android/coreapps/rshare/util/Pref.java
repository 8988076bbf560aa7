/*
 * Process-wide holder for server URLs and access tokens taken from EasySignUpInterface, plus one
 * flag persisted in shared preferences. The single instance is created at class load. getInstance
 * binds the static context from CommonApplication the first time it is called. setAuthInfo and
 * setServer copy values into memory-only fields, and clearAuthInfo resets the auth fields. Only
 * setDbMigrationDone writes to disk.
 */
package com.samsung.android.coreapps.rshare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Pref {

    private static final String TAG = Pref.class.getSimpleName();

    private static final String PREF_FILE = "rshare_pref";

    private static Pref sPref = new Pref();

    /**
     * This is the context for EasySignUpInterface and SharedPreferences calls. getInstance sets it
     * only while it is null.
     */
    static Context sCtx = null;

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    private static final String HIDDEN_RS_CONFIG_ORS = ".hidden_rs_config_ors";

    private static final String DB_MIGRATION_DONE = "db_migration_done";

    /**
     * OnCircle access token.
     */
    private String sOnCircleAccessToken = null;

    private String sCoreAppsAccessToken = null;

    private String sOrcaDuid = null;

    private String sServerOrs = null;

    private String sServerOrcaProxy = null;

    private void init(Context ctx) {
        sCtx = ctx;
    }

    public static Pref getInstance() {
        if (sCtx == null) {
            sPref.init(CommonApplication.getContext());
        }

        return sPref;
    }

    private Pref() {
    }

    /**
     * Logs only whether each token is set. All three values are stored only when the id-2 token
     * and the DUID are both non-empty, even if the id-5 token is empty. Otherwise nothing changes
     * and false is returned.
     */
    public boolean setAuthInfo() {
        RLog.i("setAuthInfo", TAG);
        String coreAppsToken = EasySignUpInterface.getAccessToken(sCtx, 2);
        String onCircleToken = EasySignUpInterface.getAccessToken(sCtx, 5);
        String duid = EasySignUpInterface.getDuid();

        RLog.i(String.format("Get RS auth info from ESU token=%s duid=%s",
                TextUtils.isEmpty(coreAppsToken) ? "<empty>" : "<set>", duid), TAG);
        RLog.i(String.format("Get OC auth info from ESU token=%s duid=%s",
                TextUtils.isEmpty(onCircleToken) ? "<empty>" : "<set>", duid), TAG);

        if (!TextUtils.isEmpty(coreAppsToken) && !TextUtils.isEmpty(duid)) {
            setOrcaDuid(duid);
            setAccessToken(coreAppsToken, 2);
            setAccessToken(onCircleToken, 5);
            return true;
        }
        return false;
    }

    public void clearAuthInfo() {
        RLog.i("Clear auth info", TAG);
        setOrcaDuid(null);
        setAccessToken(null, 2);
        setAccessToken(null, 5);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; for example, 0x3A gives "3A".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking undoes sign extension, so byte -1 becomes 255 ("FF"). Without the mask, v
            // >>> 4 would index far past the 16-entry table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void setOrcaDuid(String duid) {
        sOrcaDuid = duid;
    }

    /**
     * Stores the access token for service id 2 (core apps) or 5 (OnCircle);
     * other ids are ignored.
     */
    public void setAccessToken(final String token, int serviceId) {
        if (2 == serviceId) {
            sCoreAppsAccessToken = token;
        } else if (5 == serviceId) {
            sOnCircleAccessToken = token;
        }
    }

    public String getAccessToken() {
        return sCoreAppsAccessToken;
    }

    private void setOrcaProxyServer(String proxy) {
        sServerOrcaProxy = proxy;
    }

    public String getOrcaProxyServer() {
        return sServerOrcaProxy;
    }

    private void setOrsServer(String orsServer) {
        sServerOrs = orsServer;
    }

    /**
     * Runs the fetch only while the proxy field is null; after that it returns true at once. It
     * returns false without storing anything when the orca or ors URL is empty. The quota URL is
     * only logged.
     */
    public boolean setServer() {

        if (getOrcaProxyServer() == null) {
            String orcaProxy = EasySignUpInterface.getUrl(sCtx, "orca");
            String  orsServer = EasySignUpInterface.getUrl(sCtx, "ors");
            String quotaServer = EasySignUpInterface.getUrl(sCtx, "quota");
            RLog.d("orca = " + orcaProxy + " ors = " + orsServer + " quota = " + quotaServer, TAG);
            if (TextUtils.isEmpty(orcaProxy) || TextUtils.isEmpty(orsServer)) {
                return false;
            }
            setOrcaProxyServer(orcaProxy);
            setOrsServer(orsServer);
            // When this file exists, its first line replaces the ors URL. An empty file makes
            // readLine return null, and that null is stored. On an IOException, the ors value from
            // EasySignUpInterface is kept.
            final File configFile = new File(Environment.getExternalStorageDirectory(), HIDDEN_RS_CONFIG_ORS);
            if (configFile.exists()) {
                BufferedReader configFileReader = null;
                String line = "";
                try {
                    FileInputStream reader = new FileInputStream(configFile);
                    configFileReader = new BufferedReader(new InputStreamReader(reader));
                    line = configFileReader.readLine();
                    setOrsServer(line);
                    RLog.i("use custom ors " + line, TAG);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (configFileReader != null) {
                    try {
                        configFileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    public boolean getServiceEnabled() {
        // Only status 1 counts as enabled.
        int status = EasySignUpInterface.getServiceStatus(sCtx, 2);
        boolean isEnabled = false;
        if (status == 1)
            isEnabled = true;
        RLog.i(String.format("[getServiceEnabled] status = %d r =%s", status, isEnabled), TAG);

        return isEnabled;
    }

    /**
     * Set whether we have finished migrating from the old Db to the new one
     * 
     * @param done True if we have finished migration, and False if we haven't
     */
    public void setDbMigrationDone(boolean done) {
        final SharedPreferences sp = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(DB_MIGRATION_DONE, done);
        // apply persists asynchronously, so the call returns before the value reaches disk.
        edit.apply();
    }
}
