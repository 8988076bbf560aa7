/*
 * Static helpers for sign-up state. Authentication means the wrapper returns a non-empty access
 * token. Service on/off and joined checks look for a service id in integer lists parsed from the
 * wrapper's sid strings. Server locations are read from the "gld" table of the local
 * easysignup.db, which is opened read-only; when local DB encryption is on, its address column is
 * decrypted first. Login and service on/off requests go out as broadcasts carrying service ids,
 * and getData reads boolean flags from the public content provider. Each overload taking an imsi
 * follows the same path as its no-imsi form, using that subscription's values.
 */
package com.samsung.android.coreapps.local;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.CommonUtils;
import com.samsung.android.coreapps.common.util.DBCipherManager;
import com.samsung.android.coreapps.common.util.sdl.EmergencyManagerRef;
import com.samsung.android.coreapps.common.wrapper.EnhancedFeaturesWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * Content : boolean isAuth(Context context): check authentication status
 * Content : int getServiceStatus(Context context, int sid): check whether a service is on
 * Content : isJoined(Context context, int sid): check whether a service is joined (for specific SID) : getAccountImsi
 */
@SuppressWarnings("deprecation")
public class EasySignUpInterface {
    private static final String TAG = EasySignUpInterface.class.getSimpleName();

    public static final String EXTRA_RESULT_CODE = "extra_result_code";

    // Result codes
    public static final int RESULT_SUCCESS = 0;

    public static final int RESULT_FAILED = 1;

    public static final int RESULT_NOT_AUTHENTICATED = 2;

    // Service ID List
    public static final int SERVICE_ID_CONTACT = 0;

    public static final int SERVICE_ID_FREE_MESSAGE = 1;

    public static final int SERVICE_ID_RSHARE = 2;

    public static final int SERVICE_ID_SHOP = 3;

    public static final int SERVICE_ID_ESU = 4;

    public static final int SERVICE_ID_CIRCLE = 5;

    public static final int SERVICE_ID_MVOIP = 6;

    public static final int SERVICE_ID_EVENT_SHARING = 8;

    /**
     * Holds five of the ids declared above; CIRCLE, MVOIP and EVENT_SHARING are not in it, and no
     * id uses the value 7.
     */
    public static final int[] SERVICE_ID_LIST = new int[] {SERVICE_ID_CONTACT, SERVICE_ID_FREE_MESSAGE, SERVICE_ID_RSHARE, SERVICE_ID_SHOP, SERVICE_ID_ESU};

    /**
     * Returned by getServiceStatus when the requested id is in the wrapper's sid list; SERVICE_OFF
     * is returned in every other case.
     */
    public static final int SERVICE_ON = 1;

    public static final int SERVICE_OFF = 0;

    public static final String EASY_SIGNUP_ACCCOUNT_TYPE = "com.samsung.android.coreapps";

    // Service Authenticate : type
    public static final int TYPE_JOIN = 0;

    public static final int TYPE_UPDATE = 1;

    /**
     * Base URI that getData extends with a data name; its authority matches
     * CONTENT_AUTHORITY_PUBLIC.
     */
    public static final Uri BASE_CONTENT_URI_PUBLIC = Uri.parse("content://com.samsung.android.coreapps.easysignup.public");

    public static final String CONTENT_AUTHORITY = "com.samsung.android.coreapps.easysignup";

    public static final String CONTENT_AUTHORITY_PUBLIC = "com.samsung.android.coreapps.easysignup.public";

    /**
     * Authentication here means only that the wrapper returns a non-null, non-empty access token;
     * the token is not validated. isJoined(Context, int) calls this as its gate.
     */
    public static boolean isAuth(Context context) {
        boolean isAuth = false;

        String accessToken = EnhancedFeaturesWrapper.getAccessToken(context);
        if (!TextUtils.isEmpty(accessToken)) {
            isAuth = true;
        } else {
            isAuth = false;
        }

        CommonLog.i("isAuth is " + isAuth, TAG);
        return isAuth;
    }

    /**
     * Same rule as isAuth(Context), applied to the token stored for the given imsi;
     * isJoined(Context, String, int) uses it as its gate.
     */
    public static boolean isAuth(Context context, String imsi) {
        boolean isAuth = false;

        String accessToken = EnhancedFeaturesWrapper.getAccessToken(context, imsi);
        if (!TextUtils.isEmpty(accessToken)) {
            isAuth = true;
        } else {
            isAuth = false;
        }

        CommonLog.i("isAuth with param is " + isAuth, TAG);
        return isAuth;
    }

    /**
     * Returns SERVICE_ON or SERVICE_OFF. Emergency mode and a null sid string both short-circuit
     * to SERVICE_OFF before any parsing.
     */
    public static synchronized int getServiceStatus(Context context, int serviceId) {
        int serviceStatus = SERVICE_OFF;

        // In emergency mode every service reports OFF, whatever the sid list holds.
        boolean isEmergencyMode = EmergencyManagerRef.isEmergencyMode(context);
        CommonLog.i("isEmergencyMode = " + isEmergencyMode, TAG);
        if (isEmergencyMode) {
            return serviceStatus;
        }

        // The null argument asks the wrapper for the default sid string, not one tied to an imsi.
        String sids = EnhancedFeaturesWrapper.getSIDs(null);
        if (sids == null) {
            CommonLog.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is OFF");
            return serviceStatus;
        }

        // A null result from the conversion leaves the status at SERVICE_OFF. For example, with
        // serviceId 2 and a parsed list {0, 2, 4}, the second element matches and the result is
        // SERVICE_ON.
        int[] resultList = CommonUtils.convertToIntArray(sids);

        if (resultList != null) {
            // The loop has no break, but a later mismatch never resets the flag, so any single
            // match is enough.
            for (int sid : resultList) {
                if (serviceId == sid) {
                    serviceStatus = SERVICE_ON;
                }
            }
        }

        if (serviceStatus == SERVICE_ON) {
            CommonLog.i("getServiceStatus : serviceId (" + serviceId + ") is ON", TAG);
        } else {
            CommonLog.i("getServiceStatus : serviceId (" + serviceId + ") is OFF", TAG);
        }

        return serviceStatus;
    }

    /**
     * Joined needs two things: authentication (a non-empty access token) and the id appearing in
     * the wrapper's join sid list. The join list is not consulted when isAuth fails.
     */
    public static synchronized boolean isJoined(Context context, int serviceId) {
        boolean isJoined = false;

        if (!isAuth(context)) {
            CommonLog.i(TAG, "auth : false, isJoined : " + serviceId);
            return isJoined;
        }

        // The null argument reads the default join sids; unlike getServiceStatus, a null string is
        // not checked here and is handed straight to convertToIntArray.
        String sids = EnhancedFeaturesWrapper.getJoinSids(null);
        CommonLog.i(TAG, "join : " + serviceId + ", sids : " + sids);
        int[] resultList = CommonUtils.convertToIntArray(sids);

        if (resultList != null) {
            // The loop stops at the first match. The false branch only matters until then, so the
            // result is true exactly when the id is somewhere in the list.
            for (int sid : resultList) {
                if (serviceId == sid) {
                    isJoined = true;
                    break;
                } else {
                    isJoined = false;
                }
            }
        }

        return isJoined;
    }

    /**
     * Per-imsi version of isJoined. Both the auth check and the join sid list use the imsi's
     * values, so a token held under another imsi does not count.
     */
    public static boolean isJoined(Context context, String imsi, int serviceId) {
        boolean isJoined = false;

        if (!isAuth(context, imsi)) {
            CommonLog.i(TAG, "auth : false, isJoined : " + serviceId);
            return isJoined;
        }

        String sids = EnhancedFeaturesWrapper.getJoinSids(imsi);
        CommonLog.i(TAG, "join : " + serviceId + ", sids : " + sids);
        int[] resultList = CommonUtils.convertToIntArray(sids);

        if (resultList != null) {
            for (int sid : resultList) {
                if (serviceId == sid) {
                    isJoined = true;
                    break;
                } else {
                    isJoined = false;
                }
            }
        }

        return isJoined;
    }

    /**
     * Delegates entirely to the wrapper; the returned array is whatever it produces.
     */
    public static synchronized int[] getJoinServices(Context context) {
        return EnhancedFeaturesWrapper.getJoinServices(context);
    }

    /**
     * Returns only 1 or -1. The ESU id is always 1. Any other id is -1 if CommonFeature does not
     * support it or if the wrapper itself returned -1, and 1 otherwise, including when the wrapper
     * returned 0.
     */
    public static int getSupportedFeatures(Context context, int sid) {
        int features = 0;

        if (sid == SERVICE_ID_ESU) {
            features = 1;
        } else {
            features = EnhancedFeaturesWrapper.getSupportedFeatures(context, sid);
            // Lack of feature support overrides whatever value the wrapper returned.
            if (!CommonFeature.isSupportService(sid)) {
                features = -1;
            }
            // Collapses every value other than -1 to 1; for example, a wrapper result of 3 for a
            // supported id becomes 1.
            if (features != -1) {
                features = 1;
            }
            CommonLog.i("serviceId : " + sid + ", features : " + features, TAG);
        }

        return features;
    }

    public static String getUrl(Context context, String type) {
        final String dbName = "easysignup.db";
        String url = null;

        File sdkDBFile = context.getDatabasePath(dbName);

        // Returns without opening anything, so a device without the database file gets null rather
        // than an exception.
        if (!sdkDBFile.exists()) {
            CommonLog.e("getUrl. no db exists. returning null", TAG);
            return url;
        }

        // Get SQLiteDatabase
        SQLiteDatabase sqlitedb = SQLiteDatabase.openDatabase(sdkDBFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);

        // Checks for the table before querying it, because a SQLite query against a missing table
        // throws instead of returning an empty cursor.
        if (!checkTable(sqlitedb, "gld")) {
            CommonLog.e("getUrl. gld table does not exist. returning null", TAG);
            sqlitedb.close();
            return url;
        }

        // Selects all columns; the address column is read only after decryption when encryption is
        // on.
        Cursor esuCs = sqlitedb.query("gld", null, "type = ?", new String[] {type}, null, null, null);

        String scheme = null;
        String address = null;
        int port = 0;

        // When local DB encryption is on, only the address column is marked for decryption, and
        // the cursor returned by decryptValues replaces the queried one for reading and closing.
        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            DBCipherManager dbCipherManager = new DBCipherManager(context);
            ArrayList<String> columnList = new ArrayList<String>();
            columnList.add("address");
            dbCipherManager.addColumnListToNeedCipher(columnList);
            esuCs = dbCipherManager.decryptValues(esuCs);
        }

        try {
            // Rows after the first are ignored.
            if (esuCs != null && esuCs.getCount() > 0) {
                if (esuCs.moveToFirst()) {
                    scheme = esuCs.getString(esuCs.getColumnIndex("scheme"));
                    address = esuCs.getString(esuCs.getColumnIndex("address"));
                    port = esuCs.getInt(esuCs.getColumnIndex("port"));
                    // For example, a row with port 8080 gives scheme + "://" + address + ":8080";
                    // the port is always appended, even when it reads as 0.
                    url = scheme + "://" + address + ':' + String.valueOf(port);
                }
            }
        } finally {
            // Cursor and database are both closed in finally, so they are released even if reading
            // a column throws.
            CommonUtils.closeSilently(esuCs);
            CommonUtils.closeSilently(sqlitedb);
        }
        CommonLog.d("getUrl - type : " + type + ", url = " + url, TAG);
        return url;
    }

    /**
     * Same lookup as getUrl, but returns only the (decrypted when enabled) address column of the
     * first matching row, or null under the same missing-file, missing-table or no-row conditions.
     */
    public static String getServerAddress(Context context, String type) {
        final String dbName = "easysignup.db";
        String address = null;

        File sdkDBFile = context.getDatabasePath(dbName);

        if (!sdkDBFile.exists()) {
            CommonLog.e("getServerAddress. no db exists. returning null", TAG);
            return address;
        }

        // Get SQLiteDatabase
        String path = sdkDBFile.getAbsolutePath();
        SQLiteDatabase sqlitedb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

        if (!checkTable(sqlitedb, "gld")) {
            CommonLog.e("getServerAddress. gld table does not exist. returning null", TAG);
            sqlitedb.close();
            return address;
        }

        // The query must come after checkTable for the same reason as in getUrl.
        Cursor esuCs = sqlitedb.query("gld", null, "type = ?", new String[] {type}, null, null, null);

        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            DBCipherManager dbCipherManager = new DBCipherManager(context);
            ArrayList<String> columnList = new ArrayList<String>();
            columnList.add("address");
            dbCipherManager.addColumnListToNeedCipher(columnList);
            esuCs = dbCipherManager.decryptValues(esuCs);
        }

        try {
            if (esuCs != null && esuCs.getCount() > 0) {
                if (esuCs.moveToFirst()) {
                    address = esuCs.getString(esuCs.getColumnIndex("address"));
                }
            }
        } finally {
            CommonUtils.closeSilently(esuCs);
            CommonUtils.closeSilently(sqlitedb);
        }
        CommonLog.d("getServerAddress - type : " + type + ", address = " + address, TAG);
        return address;
    }

    // get device id
    public static String getDuid() {
        String duid = EnhancedFeaturesWrapper.getDuid();
        CommonLog.d("getDuid : " + duid, TAG);
        return duid;
    }

    /**
     * Same as getDuid(), but reads the value stored for the given imsi.
     */
    public static String getDuid(String imsi) {
        String duid = EnhancedFeaturesWrapper.getDuid(imsi);
        CommonLog.d("getDuid : " + duid, TAG);
        return duid;
    }

    // get access token
    public static String getAccessToken(Context context) {
        String accessToken = EnhancedFeaturesWrapper.getAccessToken(context);
        CommonLog.d("getAccessToken : " + (TextUtils.isEmpty(accessToken) ? "empty" : "present"), TAG);
        return accessToken;
    }

    // get refresh token
    public static String getRefreshToken() {
        // The null argument reads the refresh token of the default subscription; as with access
        // tokens, only presence is logged, not the value.
        String refreshToken = EnhancedFeaturesWrapper.getRefreshToken(null);
        CommonLog.d("getRefreshToken : " + (TextUtils.isEmpty(refreshToken) ? "empty" : "present"), TAG);
        return refreshToken;
    }

    // get access token; sid is ignored
    public static String getAccessToken(Context context, int sid) {
        return getAccessToken(context);
    }

    public static String getAccessToken(Context context, String imsi) {
        String accessToken = EnhancedFeaturesWrapper.getAccessToken(context, imsi);
        CommonLog.d("getAccessToken(" + imsi + ") : " + (TextUtils.isEmpty(accessToken) ? "empty" : "present"), TAG);
        return accessToken;
    }

    /**
     * The sid argument is ignored; the result depends only on context and imsi.
     */
    public static String getAccessToken(Context context, String imsi, int sid) {
        return getAccessToken(context, imsi);
    }

    // get Subscriber Number
    public static String getMsisdn() {
        // The wrapper method is spelled getMsidn and returns the subscriber number logged and
        // returned here.
        String msisdn = EnhancedFeaturesWrapper.getMsidn();
        CommonLog.d("getMsisdn = " + msisdn, TAG);
        return msisdn;
    }

    /**
     * The context argument is not used; only the imsi selects the number.
     */
    public static String getMsisdn(Context context, String imsi) {
        String msisdn = EnhancedFeaturesWrapper.getMsidn(imsi);
        CommonLog.d("getMsisdn(" + imsi + ") = " + msisdn, TAG);
        return msisdn;
    }

    /**
     * Asks the app's own login handler to sign in again for the service. The rejected access token
     * travels in the "accessToken" extra and is logged only as empty or present.
     */
    public static void login(Context context, int serviceId, String badAccessToken) {
        CommonLog.d("login :  serviceId = " + serviceId + " , badAccessToken = "
                + (TextUtils.isEmpty(badAccessToken) ? "empty" : "present"), TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
        // Setting the package limits delivery of the broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("service_id", serviceId);
        intent.putExtra("accessToken", badAccessToken);
        context.sendBroadcast(intent);
    }

    /**
     * As the three-argument login, but also puts the imsi in the "imsi" extra so the receiver can
     * pick the subscription.
     */
    public static void login(Context context, int serviceId, String imsi, String badAccessToken) {
        CommonLog.d("login :  serviceId = " + serviceId + " , immsi =" + imsi + " , badAccessToken : "
                + (TextUtils.isEmpty(badAccessToken) ? "empty" : "present"), TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
        intent.setPackage(context.getPackageName());
        intent.putExtra("service_id", serviceId);
        intent.putExtra("imsi", imsi);
        intent.putExtra("accessToken", badAccessToken);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a single id in the "service_id" extra; the list overload below uses "service_id_list"
     * instead, so receivers must check both keys.
     */
    public static void serviceOn(Context context, int serviceId) {
        CommonLog.d("serviceOn - serviceId : " + serviceId, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
        intent.putExtra("service_id", serviceId);
        context.sendBroadcast(intent);
    }

    /**
     * The list is stored as an Integer ArrayList extra, so it arrives as one intent carrying all
     * the ids.
     */
    public static void serviceOn(Context context, ArrayList<Integer> serviceIdList) {
        CommonLog.d("serviceOn - serviceIdList : " + serviceIdList, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
        intent.putExtra("service_id_list", serviceIdList);
        context.sendBroadcast(intent);
    }

    /**
     * Mirrors serviceOn, with the same extras but the SERVICE_OFF action.
     */
    public static void serviceOff(Context context, int serviceId) {
        CommonLog.d("serviceOff - serviceId : " + serviceId, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
        intent.putExtra("service_id", serviceId);
        context.sendBroadcast(intent);
    }

    public static void serviceOff(Context context, ArrayList<Integer> serviceIdList) {
        CommonLog.d("serviceOff - serviceIdList : " + serviceIdList, TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
        intent.putExtra("service_id_list", serviceIdList);
        context.sendBroadcast(intent);
    }

    // Get Account Information
    public static String getAccountImsi() {
        return EnhancedFeaturesWrapper.getImsi();
    }

    /**
     * Reads one flag from the public provider. It returns true only when the first column of the
     * first row is exactly "true" (case-sensitive); a null cursor, no rows, a null value or any
     * other string gives false.
     */
    public static boolean getData(Context context, String data_name) {
        // The data name is put in the URI twice, as a path segment and as the data_name query
        // parameter.
        Uri contentUri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath(data_name)
                .appendQueryParameter("data_name", data_name).build();
        String value = null;
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } finally {
            CommonUtils.closeSilently(cursor);
        }
        CommonLog.d("getData : " + data_name + " = " + value, TAG);
        return "true".equals(value);
    }

    /**
     * Reads the contact_sync_agreement flag through getData, so any value other than "true" counts
     * as not agreed.
     */
    public static boolean getContactSyncAgreement(Context context) {
        return getData(context, "contact_sync_agreement");
    }

    /**
     * Looks up sqlite_master for a table with this exact name and returns true when at least one
     * row comes back.
     */
    public static boolean checkTable(SQLiteDatabase db, String name) {
        // String.valueOf turns a null name into the text "null", so a null argument searches for a
        // table named "null" instead of failing.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?;",
                new String[] {String.valueOf(name)});
        // The cursor is closed on both the found and not-found paths before returning.
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                c.close();
                return true;
            }
            c.close();
        }

        return false;
    }

}
