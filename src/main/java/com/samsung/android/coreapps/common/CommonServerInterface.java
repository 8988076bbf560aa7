package com.samsung.android.coreapps.common;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.io.File;

public class CommonServerInterface {

    private static final String TAG = CommonServerInterface.class.getSimpleName();

    public static final String DP_DEV_SERVER = "http://dev-dpr.samsungcloud.com";
    public static final String DP_STG_SERVER = "http://stg-dpr.samsungcloud.com";
    public static final String DP_PREPRD_SERVER = "http://pre-dpr.samsungcloud.com";
    public static final String DP_PRD_SERVER = "https://cas.samsungcloud.com";
    public static final String KEY_TDK_API_ID = "APIID";

    /**
     * Build property that points the DP server at one address ("scheme://host:port"), such as a
     * stand-in server on this machine. Unset, the environment picks the server.
     */
    public static final String SERVER_PROPERTY = "persist.coreapps.server";

    // HEADERS
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_ACCEPT_CONTENT_TYPE = "Accept";
    public static final String KEY_AUTHORIZATION = "Authorization";
    public static final String KEY_ACCESS_TOKEN = "Access-token";
    public static final String KEY_CID = "cid";
    public static final String KEY_GCM_ID = "gcmid";
    public static final String KEY_DID = "did";
    public static final String KEY_DUID = "Duid";
    public static final String KEY_UID = "uid";
	public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_VERSION = "version";
    public static final String KEY_X_SC_APPID = "x-sc-appId";

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";
    public static final String KEY_RANGE = "Range";

    private static final String mProductName = SystemPropertiesRef.get("ro.product.name");
    private static final String mBuildType = SystemPropertiesRef.get("ro.build.type");

    /**
     * Computed once at class load. The value "true", in any letter case, pins getServerEnv to PRD,
     * and the marker files are then ignored.
     */
    private static final boolean mForceToPrd = isForceToConnectPrdServer();

    private static boolean isForceToConnectPrdServer() {
        String product_ship = SystemPropertiesRef.get("ro.product_ship");
        boolean isForce = false;
        if("true".equalsIgnoreCase(product_ship)) {
            CommonLog.i("isForceToConnectPrdServer : true", TAG);
            isForce = true;
        }
        return isForce;
    }

    /**
     * A shipped product always gets PRD. Otherwise the build type sets the default: user gives PRD
     * and any other type gives PREPRD. A marker file in external storage then overrides that
     * default. The files are checked in the order PREPRD, PRD, DEV, so PREPRD wins when several
     * exist. Each call checks the files again.
     */
    public static String getServerEnv() {
        String serverEnv = "PRD";

        if(mForceToPrd) {
            return serverEnv;
        }

        if("user".equalsIgnoreCase(mBuildType)) {
            serverEnv = "PRD";
        } else {
            serverEnv = "PREPRD";
        }

        if(isPrePrdServer()) {
            serverEnv = "PREPRD";
        } else if(isPrdServer()) {
            serverEnv = "PRD";
        } else if(isDevServer()) {
            serverEnv = "DEV";
        }

        return serverEnv;
    }

    /**
     * The server property, when set, comes first. Otherwise any environment value other than DEV,
     * STG or PREPRD maps to the production server.
     */
    public static String getDPServer() {
        String server;

        String serverEnv = getServerEnv();
        CommonLog.i("getServerEnv : " + serverEnv, TAG);

        if (!TextUtils.isEmpty(SystemPropertiesRef.get(SERVER_PROPERTY))) {
            server = SystemPropertiesRef.get(SERVER_PROPERTY);
        } else if(serverEnv.equals("DEV")) {
            server = DP_DEV_SERVER;
        } else if(serverEnv.equals("STG")) {
            server = DP_STG_SERVER;
        } else if(serverEnv.equals("PREPRD")) {
            server = DP_PREPRD_SERVER;
        } else {
            server = DP_PRD_SERVER;
        }

        return server;
    }

    /**
     * A page's address on the server of the build property, when it is set (the page's scheme and
     * host replaced by it), else the address as given.
     */
    public static String getPageUrl(String url) {
        String server = SystemPropertiesRef.get(SERVER_PROPERTY);
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    /**
     * When the stored address does not match the environment, the DP server is chosen from that
     * address instead. A null address, or any prefix other than "dev-api" or "pre-api", gives the
     * production server.
     */
    public static String getDPServerForDeAuth() {
        // for invalid server
        if(isInvalidServer()) {
            String address = EasySignUpInterface.getServerAddress(CommonApplication.getContext(), "orca");
            if(address != null && address.startsWith("dev-api")) {
                return DP_DEV_SERVER;
            } else if(address != null && address.startsWith("pre-api")) {
                return DP_PREPRD_SERVER;
            } else {
                return DP_PRD_SERVER;
            }
        } else {
            return getDPServer();
        }
    }

    /**
     * Only the file's existence matters; its contents are never read.
     */
    private static boolean isPrdServer() {
        File file = new File(Environment.getExternalStorageDirectory(), "CoreApps_PRD_Server.test");
        return file.exists();
    }

    private static boolean isPrePrdServer() {
        File file = new File(Environment.getExternalStorageDirectory(), "CoreApps_PREPRD_Server.test");
        return file.exists();
    }

    private static boolean isDevServer() {
        File file = new File(Environment.getExternalStorageDirectory(), "CoreApps_DEV_Server.test");
        return file.exists();
    }

    /**
     * Matches on the Build.PRODUCT prefix only.
     */
    public static boolean isNote() {
        return Build.PRODUCT.startsWith("noble");
    }

    /**
     * A null stored address yields false. Otherwise the address must be the host of the server
     * property when it is set, or else start with the prefix expected for the current environment. For example, an address starting with "pre-api" under
     * PRD counts as invalid.
     */
    public static boolean isInvalidServer() {
        boolean result = false;
        String curServer = EasySignUpInterface.getServerAddress(CommonApplication.getContext(), "orca");
        if (curServer != null) {
            CommonLog.i("isInvalidServer : " + getServerEnv(),TAG);
            String server = SystemPropertiesRef.get(SERVER_PROPERTY);
            if (!TextUtils.isEmpty(server)) {
                // The addresses handed out by the server set in the property belong to it.
                result = !Uri.parse(server).getHost().equals(curServer);
            } else if ("PRD".equals(getServerEnv())) {
                result = !curServer.startsWith("cas.api");
            } else if ("PREPRD".equals(getServerEnv())) {
                result = !curServer.startsWith("pre-api");
            } else if ("DEV".equals(getServerEnv())) {
                result = !curServer.startsWith("dev-api");
            }
        }
        return result;
    }
}
