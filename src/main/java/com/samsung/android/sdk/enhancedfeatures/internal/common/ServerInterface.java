/*
 * Decides which backend environment (PRD, PREPRD or DEV) the SDK talks to and maps it to base URLs
 * for the DP and SA servers. The environment comes from system properties read once at class load,
 * then from marker files in external storage. A non-empty server property replaces the mapped URL
 * outright. A separate integer stored in Settings.Global under coreapps_server_type can be read
 * and written, and the public static SERVER_TYPE can be set directly; getServerEnv consults
 * neither.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.SystemPropertiesRef;

import java.io.File;

public class ServerInterface {
    /*
     * ---------------------- Common ----------------------
     */
    private static final String TAG = ServerInterface.class.getSimpleName();
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";
    private static final String mBuildType = SystemPropertiesRef.get("ro.build.type");
    /**
     * Both values are fixed when the class loads, so property changes made later in the process
     * are not seen. mBuildType is declared first so it is set before this initializer runs.
     */
    private static final boolean mForceToPrd = isForceToConnectPrdServer();

    // priority:
    // 1st) force to connect production server
    // 2nd) compare build type with 'user' for production binary
    // 3rd) configuration file for preprod/dev server
    private static boolean isForceToConnectPrdServer() {
        // Production is forced when ro.product_ship is "true" in any case, or when the
        // manufacturer property is anything other than "samsung", including an empty value.
        return "true".equalsIgnoreCase(SystemPropertiesRef.get("ro.product_ship"))
                || !"samsung".equalsIgnoreCase(SystemPropertiesRef.get("ro.product.manufacturer"));
    }

    public static String getServerEnv() {
        String res;
        // Forced production skips both the build-type default and the marker files.
        if (mForceToPrd) {
            res = "PRD";
        } else {
            // Build type "user" starts at PRD; any other type, such as "eng", starts at PREPRD.
            if ("user".equalsIgnoreCase(mBuildType)) {
                res = "PRD";
            } else {
                res = "PREPRD";
            }

            // Marker files override the build-type default and are checked in the order PREPRD,
            // PRD, DEV; e.g. a user build with both the PREPRD and DEV files present resolves to
            // PREPRD.
            if (isPrePrdServer()) {
                res = "PREPRD";
            } else if (isPrdServer()) {
                res = "PRD";
            } else if (isDevServer()) {
                res = "DEV";
            }
        }
        return res;
    }

    /**
     * Build property that points the DP and SA servers at one address ("scheme://host:port"),
     * such as a stand-in server on this machine. Unset, the environment picks the servers.
     */
    public static final String SERVER_PROPERTY = "persist.coreapps.server";

    /*********************** DP ************************/
    public static final String DP_DEV_SERVER = "http://dev-dp.example";
    public static final String DP_PREPRD_SERVER = "http://pre-dp.example";
    public static final String DP_PRD_SERVER = "https://cas.samsungcloud.com";

    /**
     * The server property, when set, comes first. Otherwise any environment other than DEV or
     * PREPRD maps to the production DP server.
     */
    public static String getDPServer() {
        String env = getServerEnv();
        String server = DP_PRD_SERVER;
        // The property is read twice here; a non-empty value is returned unchanged as the whole
        // base URL, whatever the environment.
        if (!TextUtils.isEmpty(SystemPropertiesRef.get(SERVER_PROPERTY))) {
            server = SystemPropertiesRef.get(SERVER_PROPERTY);
        } else if (env.equals("DEV")) {
            server = DP_DEV_SERVER;
        } else if (env.equals("PREPRD")) {
            server = DP_PREPRD_SERVER;
        }
        return server;
    }

    /*********************** SA ************************/
    private static final String SA_DEV_SERVER = "http://203.0.113.10";
    private static final String SA_STG2_SERVER = "http://stg-sa.example";
    private static final String SA_PRD_SERVER = "https://api.samsungosp.com";
    private static final String SA_PRD_SERVER_CN = "https://cn-api.samsungosp.com";

    /**
     * The server property, when set, comes first. Otherwise production resolves to the China host
     * when CscUtil reports a China country code; DEV and PREPRD never do.
     */
    public static final String getSAServer() {
        String env = getServerEnv();
        String server = SA_PRD_SERVER;
        if (!TextUtils.isEmpty(SystemPropertiesRef.get(SERVER_PROPERTY))) {
            server = SystemPropertiesRef.get(SERVER_PROPERTY);
        } else if (env.equals("DEV")) {
            server = SA_DEV_SERVER;
        } else if (env.equals("PREPRD")) {
            server = SA_STG2_SERVER;
        } else {
            if (CscUtil.isChinaCountryCode()) {
                server = SA_PRD_SERVER_CN;
            }
        }
        return server;
    }

    /*********************** for testing ************************/
    private static boolean isPrdServer() {
        // Each marker is only an existence check on a file at the root of external storage; its
        // contents are never read.
        File configFile = new File(Environment.getExternalStorageDirectory(), "CoreApps_PRD_Server.test");
        return configFile.exists();
    }

    private static boolean isPrePrdServer() {
        File configFile = new File(Environment.getExternalStorageDirectory(), "CoreApps_PREPRD_Server.test");
        return configFile.exists();
    }

    private static boolean isDevServer() {
        File configFile = new File(Environment.getExternalStorageDirectory(), "CoreApps_DEV_Server.test");
        return configFile.exists();
    }

    /**
     * Key of the persisted server type in Settings.Global: 1 is DEV, 2 PREPRD, 3 PRD, and 0 means
     * nothing stored.
     */
    private static final String COREAPPS_SERVER_TYPE = "coreapps_server_type";
    private static final int SERVER_TYPE_PRD = 3;
    private static final int SERVER_TYPE_PREPRD = 2;
    private static final int SERVER_TYPE_DEV = 1;
    private static int SERVER_TYPE_NONE = 0;
    /**
     * Public mutable value, written here only through setServer; no method in this class reads it.
     */
    public static int SERVER_TYPE = 1;

    /**
     * Maps the stored integer back to a name; 0 or any value outside 1 to 3 yields "NONE".
     */
    private static String getServerFromSetting() {
        String res = "NONE";
        Context ctx = CommonApplication.getContext();
        int serverType = Settings.Global.getInt(ctx.getContentResolver(), COREAPPS_SERVER_TYPE, SERVER_TYPE_NONE);

        switch (serverType) {
            case SERVER_TYPE_DEV:
                res = "DEV";
                break;
            case SERVER_TYPE_PREPRD:
                res = "PREPRD";
                break;
            case SERVER_TYPE_PRD:
                res = "PRD";
                break;
        }

        SDKLog.w("get:" + serverType, TAG);

        return res;
    }

    /**
     * Stores a server name as its type code, matching names case-insensitively, and returns the
     * result of Settings.Global.putInt.
     */
    public static boolean setServeryToSetting(String server) {
        boolean res = false;
        Context context = CommonApplication.getContext();
        int currentType = Settings.Global.getInt(context.getContentResolver(), COREAPPS_SERVER_TYPE, SERVER_TYPE_NONE);
        // an unknown server name keeps the current setting
        int typeToSet = currentType;

        // Once a type is stored, "NONE" is refused rather than clearing it; with nothing stored,
        // "NONE" writes the current 0 back.
        if (currentType != SERVER_TYPE_NONE && "NONE".equalsIgnoreCase(server)) {
            SDKLog.e("### cannot save in setting:" + currentType, TAG);
            return false;
        }

        // Forced production overrides the requested name, so e.g. passing "DEV" on such a device
        // stores 3.
        if (mForceToPrd) {
            typeToSet = SERVER_TYPE_PRD;
        } else if ("PRD".equalsIgnoreCase(server)) {
            typeToSet = SERVER_TYPE_PRD;
        } else if ("PREPRD".equalsIgnoreCase(server)) {
            typeToSet = SERVER_TYPE_PREPRD;
        } else if ("DEV".equalsIgnoreCase(server)) {
            typeToSet = SERVER_TYPE_DEV;
        }

        SDKLog.w("### set:" + typeToSet + " to " + server, TAG);
        SDKLog.wtf("### set: " + typeToSet + " to " + server, TAG);

        res = Settings.Global.putInt(context.getContentResolver(), COREAPPS_SERVER_TYPE, typeToSet);
        return res;
    }

    public static final void setServer(int server) {
        ServerInterface.SERVER_TYPE = server;
    }

    /**
     * Get a state whether model is Note or not.
     * @return true if model is Note, false otherwise.
     */
    public static boolean isNote() {
        return Build.PRODUCT.startsWith("noble");
    }
}
