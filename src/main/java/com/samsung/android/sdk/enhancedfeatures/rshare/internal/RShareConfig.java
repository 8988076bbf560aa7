/*
 * Holds the fixed settings this remote-share client draws on: relative request paths, parameter
 * and header key names, connection timeouts, a user-agent builder and per-service app and client
 * ids. The lookup methods translate in both directions between the integer service ids 2 and 5 and
 * their app id or cid strings, and every unknown input falls back to service 2. The one piece of
 * mutable state is a static message key, shared process-wide through its getter and setter.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.os.Build;

public class RShareConfig {

    /**
     * Each service has an app id and a cid; service 2 uses the RS pair and service 5 the ONCIRCLE
     * pair.
     */
    public static final String RS_APP_ID = "YOUR_RS_APP_ID";
    public static final String CID = "YOUR_RS_CID";

    public static final String ONCIRCLE_APP_ID = "YOUR_ONCIRCLE_APP_ID";
    public static final String ONCIRCLE_CID = "YOUR_ONCIRCLE_CID";

    /**
     * Paths carry no host and no leading slash, and each holds its own versioned prefix.
     */
    public static final String PATH_ORS_UPLOAD_FILE = "ors/v2/upload";
    public static final String PATH_ORS_DOWNLOAD_FILE = "ors/v2/download";

    /**
     * The four multi-channel upload paths share the ors/v2/mupload prefix, and the cancel step
     * maps to the rm segment.
     */
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_START = "ors/v2/mupload/start";
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_CHUNK = "ors/v2/mupload/chunk";
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_END = "ors/v2/mupload/end";
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_CANCEL = "ors/v2/mupload/rm";

    public static final String PATH_RS_REGISTER = "share/v1/register";
    public static final String PATH_RS_SHARED_CONTENTS = "share/v1/contents";
    public static final String PATH_RS_GET_QUOTA = "user/v2/quota";
    public static final String PATH_SERVER_INFO = "gld/v3/serverinfo";
    public static final String PATH_CHATON_SPAM_FILTER = "spamfilter";
    public static final String PATH_FORCE_AUTH = "profiledevonly/temp/devices";

    /**
     * Timeouts are in milliseconds: 30 * 1000 gives 30000.
     */
    public static final int HTTP_TIMEOUT_CONNECTION = 30 * 1000; // 30 seconds
    // 1 minute
    public static final int HTTP_TIMEOUT_CONNECTION_FOR_SEND_SHARING = 1 * 60 * 1000;

    /**
     * Case varies between keys, such as Timezone, Appid and Duid against uid and cid, so edit a
     * string only to change the name that goes out.
     */
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_MODEL = "model";
    public static final String KEY_CC = "cc";
    public static final String KEY_LANG = "lang";
    public static final String KEY_START = "start";
    public static final String KEY_COUNT = "count";
    public static final String KEY_TIMEZONE = "Timezone";
    public static final String KEY_APPID = "Appid";
    public static final String KEY_RANGE = "Range";
    public static final String KEY_REQUEST_TYPE = "request_type";
    public static final String KEY_FROM_MSISDN = "from_msisdn";
    public static final String KEY_TO_MSISDN = "to_msisdn";
    public static final String KEY_UID = "uid";
    public static final String KEY_CID = "cid";
    public static final String KEY_MUPLOAD_KEY = "muplaod_key";
    public static final String KEY_CHUNK_COUNT = "chunk_count";
    public static final String KEY_DID = "did";
    public static final String KEY_MCC = "mcc";
    public static final String KEY_PUSH_TYPE = "push_type";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_PUSH_TOKEN = "push_token";
    public static final String KEY_AUTH_CODE = "authCode";
    public static final String KEY_APP_SECRET = "app_secret";
    public static final String KEY_ACCOUNT_TYPE = "account_type";
    public static final String KEY_FOLDER_PATH = "folder_path";
    public static final String KEY_FOLDER_NAME = "folder_name";
    public static final String KEY_ORS_ACCESS_TOKEN = "access_token";
    /**
     * Kept apart from KEY_ORS_ACCESS_TOKEN; the two differ in both case and separator
     * (access_token against Access-token).
     */
    public static final String KEY_ORCA_ACCESS_TOKEN = "Access-token";
    public static final String KEY_DUID = "Duid";
    public static final String KEY_TDK_APIID = "APIID";
    public static final String KEY_URL = "url";
    public static final String KEY_X_SC_APPID = "x-sc-appId";
    public static final String KEY_X_UPLOAD_CONTENT_TYPE = "x-upload-content-type";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_ACCEPT_CONTENT_TYPE = "Accept";
    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_AUTHORIZATION = "Authorization";
    public static final String KEY_SHARED_TOKEN = "sharedtoken";
    public static final String KEY_PUBLISH_URL = "publish";
    public static final String KEY_CONTAIN_SHORTEN_URL = "contain_shorten_url";
    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_TX_KEY = "tx_key";
    public static final String KEY_SMS_PLATFORM = "sms-platform";
    public static final String KEY_SMS_VERSION = "sms-version";
    public static final String KEY_SMS_TOKEN = "sms-token";
    public static final String KEY_SMS_ENCRYPTEDKEY = "sms-encryptedkey";
    public static final String KEY_SMS_PREFIX = "sms-prefix";
    public static final String KEY_SMS_PHONE_NUMBER = "phonenumber";
    public static final String KEY_SMS_CCC = "countrycallingcode";
    public static final String KEY_MODIFIED_AFTER = "modified_after";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_REVISION = "revision";
    public static final String KEY_SEND_PUSH = "send_push";
    public static final String KEY_SIZE = "size";

    public static final String PATH_SMS_GET_TOKEN = "sms/v2/authtoken";
    public static final String PATH_SMS_SEND_SMS = "sms/v4/send";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";

    // Format: <model>; <display>; RemoteShare=1.1.0
    public static String getUserAgent() {
        // Build.MODEL and Build.DISPLAY are read on every call, so a model "M1" with display "D1"
        // yields "M1; D1; RemoteShare=1.1.0".
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(Build.MODEL).append("; ");
        userAgent.append(Build.DISPLAY).append("; ");
        userAgent.append("RemoteShare=1.1.0");
        return userAgent.toString();
    }

    /**
     * Starts as null, so getMsgKey returns null until setMsgKey runs; being static, one value is
     * seen by every caller in the process.
     */
    private static String sMsgKey = null;

    public static String getMsgKey() {
        return sMsgKey;
    }

    public static void setMsgKey(String key) {
        sMsgKey = key;
    }

    // Service ids: 2 = RemoteShare, 5 = OnCircle; anything else falls back to RemoteShare
    public static String getAppId(int serviceId) {
        // The default set before the switch is what covers ids other than 2 and 5; for example,
        // getAppId(7) returns RS_APP_ID.
        String appId = RS_APP_ID;
        switch (serviceId) {
            case 2:
                appId = RS_APP_ID;
                break;
            case 5:
                appId = ONCIRCLE_APP_ID;
                break;
        }

        return appId;
    }

    public static String getCId(int serviceId) {
        // The same fallback as getAppId, here over cids, though the local is named appId:
        // getCId(5) gives ONCIRCLE_CID and any other id gives CID.
        String appId = CID;
        switch (serviceId) {
            case 2:
                appId = CID;
                break;
            case 5:
                appId = ONCIRCLE_CID;
                break;
        }

        return appId;
    }

    public static int getServiceId(String id) {
        // The constant is the receiver of equalsIgnoreCase, so a null id just compares false and
        // falls through to the default 2. The RS cid is tested first, so a string matching both
        // constants resolves to 2.
        int serviceId = 2;
        if (CID.equalsIgnoreCase(id)) {
            serviceId = 2;
        } else if (ONCIRCLE_CID.equalsIgnoreCase(id)) {
            serviceId = 5;
        }

        return serviceId;
    }

    public static int getServiceIdByAppId(String appId) {
        // Mirrors getServiceId over app ids. getServiceIdByAppId(getAppId(5)) returns 5 only when
        // ONCIRCLE_APP_ID differs from RS_APP_ID ignoring case, because the RS comparison wins
        // otherwise.
        int serviceId = 2;
        if (RS_APP_ID.equalsIgnoreCase(appId)) {
            serviceId = 2;
        } else if (ONCIRCLE_APP_ID.equalsIgnoreCase(appId)) {
            serviceId = 5;
        }

        return serviceId;
    }
}
