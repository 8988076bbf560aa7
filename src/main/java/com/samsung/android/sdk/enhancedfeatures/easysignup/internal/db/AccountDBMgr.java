/*
 * Stores and reads per-subscriber account fields in the auth table: access and refresh tokens,
 * device id, msisdn, service id lists and a terms-setting time. Every per-key method reaches that
 * table through the same content URI, with the key added as an "imsi" query parameter, and every
 * call goes through the handler returned by EasySignUp. Each setter builds ContentValues for its
 * own columns and calls containsKey to choose between insert and update. The token and duid
 * setters also push the new value into the SsfClient for that key. Each getter reads one column
 * from the first matching row and closes its cursor. addAccount writes a whole row from a join
 * response and then deletes every other account row, while removeAccount empties the auth and gld
 * tables.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.EasySignUp;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.ServiceInfo;

import java.util.ArrayList;

import org.json.JSONArray;

public class AccountDBMgr {
    private static final String TAG = "AccountDBMgr";
    
    /**
     * Writes access_token for the key, copies it into that key's SsfClient and records the write
     * time in preferences. It is synchronized, so the containsKey check and the insert or update
     * below cannot interleave with any other synchronized method of this class.
     */
    public static synchronized void setAccessToken(String key, String accessToken) {
        ELog.d("setAccessToken(" + key + ")", TAG);

        CommonApplication.getContext();

        // Every per-key method builds this same URI, so reads and writes for one key always use
        // identical addressing.
        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        ContentValues values = new ContentValues();

        // A null token is written as SQL NULL, so it clears any earlier value rather than leaving
        // it in place.
        if (accessToken == null) {
            values.putNull("access_token");
        } else {
            values.put("access_token", accessToken);
        }

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        // This is an upsert. When no row matches the key, insert creates one with only this column
        // set; otherwise update changes this column and leaves the others as they were. With a
        // null handler nothing is written, but the SsfClient and the preference below are still
        // updated.
        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }

        SsfClient ssfClient = CommonApplication.getSsfClient(key);
        ssfClient.setAccessToken(accessToken);

        // The timestamp is wall-clock epoch milliseconds, and addAccount writes the same
        // preference.
        EPref.putLong("last_access_token_refresh_time", System.currentTimeMillis());
    }

    /**
     * Returns the stored access_token for the key. It returns null when the handler is missing,
     * when no row matches or when the column holds NULL. It is not synchronized, so it can run
     * while a setter is writing.
     */
    public static String getAccessToken(String key) {
        String accessToken = null;
        
        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        Cursor cursor = null;
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            cursor = esuHandler.query(uri, new String[] {"access_token"}, null, null, null);
        }
        
        try {
            // The count check keeps moveToFirst off an empty result. If several rows match, only
            // the first is read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("access_token");
                accessToken = cursor.getString(column);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.d("getAccessToken", TAG);
        return accessToken;
    }

    /**
     * Follows the same upsert-then-SsfClient flow as setAccessToken, but for refresh_token. It
     * does not touch the refresh-time preference.
     */
    public static synchronized void setRefreshToken(String key, String refreshToken) {
        ELog.d("setRefreshToken (" + key + ")", TAG);

        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        ContentValues values = new ContentValues();

        if (refreshToken == null) {
            values.putNull("refresh_token");
        } else {
            values.put("refresh_token", refreshToken);
        }

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }

        SsfClient ssfClient = CommonApplication.getSsfClient(key);
        ssfClient.setRefreshToken(refreshToken);
    }

    /**
     * Reads refresh_token from the first matching row, or returns null under the same conditions
     * as getAccessToken.
     */
    public static String getRefreshToken(String key) {
        String refreshToken = null;

        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        Cursor cursor = null;
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            cursor = esuHandler.query(uri, new String[] {"refresh_token"}, null, null, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("refresh_token");
                refreshToken = cursor.getString(column);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.d("getRefreshToken", TAG);
        return refreshToken;
    }

    /**
     * Upserts duid and mirrors it into the SsfClient. Unlike the token setters, it is not
     * synchronized, so it does not hold the class lock across the containsKey check and the write.
     */
    public static void setDuid(String key, String duid) {
        ELog.d("setDuid (" + SDKLog.debugStr(key) + "), duid = " + duid, TAG);

        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        ContentValues values = new ContentValues();

        if (duid == null) {
            values.putNull("duid");
        } else {
            values.put("duid", duid);
        }

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }

        SsfClient ssfClient = CommonApplication.getSsfClient(key);
        ssfClient.setDuid(duid);
    }

    /**
     * Reads duid from the first matching row. It returns null when there is no handler, no row or
     * a NULL value.
     */
    public static String getDuid(String key) {
        String duid = null;

        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        Cursor cursor = null;
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            cursor = esuHandler.query(uri, new String[] {"duid"}, null, null, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("duid");
                duid = cursor.getString(column);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.i("getDuid = " + duid, TAG);
        return duid;
    }

    /**
     * Builds a complete row from the join response. sids gets only the ids that appear in app_sids
     * and have status 1. join_sids gets every id in app_sids, in list order. For example, app_sids
     * [1,2,3] with a response listing 2 (status 1), 3 (status 0) and 5 (status 1) stores sids
     * "[2]" and join_sids "[1,2,3]".
     */
    public static synchronized void addAccount(String key, JoinResponse resp, ArrayList<Integer> app_sids) {
        ELog.d("addAccount - imsi : " + SDKLog.debugStr(key), TAG);

        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        ContentValues values = new ContentValues();
        values.put("imsi", key);
        values.put("duid", resp.getDeviceUniqueId());
        values.put("refresh_token", resp.getRefreshToken());
        values.put("access_token", resp.getAccessToken());

        JSONArray jsonArraySids = new JSONArray();
        JSONArray jsonArrayJoinSids = new JSONArray();

        for (ServiceInfo sInfo : resp.getServicesInfo()) {
            // A service that is active but was not requested in app_sids is left out of sids.
            if (app_sids.contains(sInfo.getServiceId())) {
                if (sInfo.getStatus() == 1) {
                    jsonArraySids.put(sInfo.getServiceId());
                }
            }
        }

        // join_sids mirrors the request as given, whatever the response says, including ids the
        // response never mentions.
        for (int sid : app_sids) {
            jsonArrayJoinSids.put(sid);
        }

        values.put("sids", jsonArraySids.toString());
        values.put("join_sids", jsonArrayJoinSids.toString());

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }

        // Remove every other account row; the stored imsi is encrypted when local DB encryption is on
        String imsi = key;
        // Any exception from encryption or from the delete is logged or printed and swallowed. The
        // refresh-time preference below is therefore still written, and the row upserted above is
        // kept.
        try {
            if (CommonFeature.LOCAL_DB_ENCRYPTION) {
                imsi = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
            }
            // This URI has no imsi parameter, so only the selection below decides which rows are
            // deleted.
            uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().build();
            if (esuHandler != null) {
                // NOT IN with a single argument deletes every row whose imsi differs from this
                // value, which leaves at most the rows for this key.
                esuHandler.delete(uri, "imsi NOT IN (?)", new String[] {imsi});
            }
        } catch (SQLiteConstraintException e) {
            ELog.e(e, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EPref.putLong("last_access_token_refresh_time", System.currentTimeMillis());
    }

	/**
	 * The IMSI argument is used only in the log line. Both tables are emptied completely through
	 * EasySignUpDBHelper, bypassing the EasySignUp handler used by the other methods.
	 */
	public static synchronized void removeAccount(String IMSI) {
		Context context = CommonApplication.getContext();
		ELog.d("removeAccountData(" + SDKLog.debugStr(IMSI) + ")", TAG);

		EasySignUpDBHelper.getInstance(context).clearTable("auth");
		EasySignUpDBHelper.getInstance(context).clearTable("gld");
	}

    /**
     * Upserts msisdn for the key. Unlike the token setters, it only writes to the database and
     * does not touch the SsfClient or the preferences.
     */
    public static synchronized void setMsisdn(String key, String msisdn) {
        ELog.d("setMsisdn(" + SDKLog.debugStr(key) + "), msisdn = " + SDKLog.debugStr(msisdn), TAG);

        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        ContentValues values = new ContentValues();

        if (msisdn == null) {
            values.putNull("msisdn");
        } else {
            values.put("msisdn", msisdn);
        }

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }
    }

    /**
     * Reads msisdn from the first matching row, or returns null. Unlike most getters here, it is
     * synchronized, so it waits for any synchronized setter in progress.
     */
    public static synchronized String getMsisdn(String key) {

        String msisdn = null;

        CommonApplication.getContext();
        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        Cursor cursor = null;
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            cursor = esuHandler.query(uri, new String[] {"msisdn"}, null, null, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("msisdn");
                msisdn = cursor.getString(column);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.d("getMsisdn : " + SDKLog.debugStr(msisdn), TAG);

        return msisdn;
    }

    /**
     * Returns the JSON array text stored in sids, such as "[2,7]", or null when there is no
     * handler or no row. Callers must parse the text themselves.
     */
    public static String getSIDs(String key) {

        ELog.d("getSIDS(" + SDKLog.debugStr(key) + ")", TAG);

        CommonApplication.getContext();
        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        Cursor cursor = null;
        String sids = null;

        // The handler lookup and query sit inside the try, so an exception from them still reaches
        // the finally block, where the cursor is still null.
        try {
            EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
            if (esuHandler != null) {
                cursor = esuHandler.query(uri, new String[] {"sids"}, null, null, null);
            }
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("sids");
                sids = cursor.getString(column);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.i("sids : " + sids, TAG);
        return sids;

    }

    /**
     * Rewrites only sids, keeping ids whose status is 1, and leaves join_sids unchanged. If no
     * service is active, the empty array text "[]" is stored rather than NULL. For example, ids 4
     * (status 1) and 9 (status 0) store "[4]".
     */
    public static void setSIDs(String key, ServiceInfo[] sInfoArray) {

        ELog.d("setSIDS(" + SDKLog.debugStr(key) + ")", TAG);
        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        JSONArray jsonArray = new JSONArray();
        for (ServiceInfo sInfo : sInfoArray) {
            if (sInfo.getStatus() == 1) {
                jsonArray.put(sInfo.getServiceId());
            }
        }
        String sids = jsonArray.toString();

        ELog.i("sids : " + sids, TAG);

        ContentValues values = new ContentValues();

        if (sids == null) {
            values.putNull("sids");
        } else {
            values.put("sids", sids);
        }

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }

    }

    /**
     * Returns the JSON array text stored in join_sids, or null when there is no handler or no row.
     */
    public static String getJoinSIDs(String key) {

        ELog.d("getJoinSIDS(" + SDKLog.debugStr(key) + ")", TAG);
        CommonApplication.getContext();
        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        Cursor cursor = null;
        String sids = null;

        try {
            EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
            if (esuHandler != null) {
                cursor = esuHandler.query(uri, new String[] {"join_sids"}, null, null, null);
            }

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("join_sids");
                sids = cursor.getString(column);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.i("join sids : " + sids, TAG);
        return sids;

    }

    /**
     * Rewrites both lists from one array. join_sids gets every service id in array order, and sids
     * gets only those with status 1. For example, 4 (status 1) and 9 (status 0) give join_sids
     * "[4,9]" and sids "[4]".
     */
    public static void setJoinSIDs(String key, ServiceInfo[] sInfoArray) {

        ELog.d("setJoinSIDS(" + SDKLog.debugStr(key) + ")", TAG);

        CommonApplication.getContext();
        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();
        JSONArray sidsArray = new JSONArray();
        JSONArray joinSidsArray = new JSONArray();

        for (ServiceInfo sInfo : sInfoArray) {
            joinSidsArray.put(sInfo.getServiceId());
            if (sInfo.getStatus() == 1) {
                sidsArray.put(sInfo.getServiceId());
            }
        }

        String sids = sidsArray.toString();
        String joinSids = joinSidsArray.toString();

        ELog.i("join sids : " + sids, TAG);

        ContentValues values = new ContentValues();

        if (sids == null) {
            values.putNull("sids");
        } else {
            values.put("sids", sids);
        }

        if (joinSids == null) {
            values.putNull("join_sids");
        } else {
            values.put("join_sids", joinSids);
        }

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }

    }

    /**
     * Returns the stored tnc_setting_time for the key. It returns 0 when there is no handler or no
     * matching row, so 0 cannot be told apart from a stored zero.
     */
    public static synchronized long getTNCsettingTime(String key) {

        CommonApplication.getContext();
        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        long tnc_setting_time = 0;

        Cursor cursor = null;
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            cursor = esuHandler.query(uri, new String[] {"tnc_setting_time"}, null, null,
                    null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("tnc_setting_time");
                tnc_setting_time = cursor.getLong(column);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.d("getTNCsettingTime : " + tnc_setting_time, TAG);

        return tnc_setting_time;
    }

    /**
     * Upserts tnc_setting_time for the key. The value is stored as given, with no unit conversion.
     */
    public static synchronized void setTNCsettingTime(String key, long tnc_setting_time) {
        ELog.d("setTNCsettingTime key = " + key, TAG);
        CommonApplication.getContext();

        Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();

        ELog.d("setTNCsettingTime : " + tnc_setting_time, TAG);

        ContentValues values = new ContentValues();

        values.put("tnc_setting_time", tnc_setting_time);

        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();

        if (esuHandler != null) {
            if (containsKey(key) == false) {
                esuHandler.insert(uri, values);
            } else {
                esuHandler.update(uri, values, null, null);
            }
        }
    }

    /**
     * Returns true when a query for the key's URI returns at least one row, and false when the
     * handler is null. It is private and not synchronized; the check and the write that follows
     * stay atomic only when the calling setter holds the class lock.
     */
    private static boolean containsKey(String key) {
        boolean ret = false;

        Uri uri = null;
        Cursor cursor = null;
        try {
            uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", key).build();
            EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
            if (esuHandler != null) {
                // A null projection requests every column, but only the row count is used.
                cursor = esuHandler.query(uri, null, null, null, null);
            }
            if (cursor != null) {
                int count = cursor.getCount();
                ELog.i("count = " + count, TAG);
                if (count > 0) {
                    ret = true;
                }
                ELog.i("containsKey cursor not null ", TAG);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.d("containsKey " + key + " = " + ret, TAG);

        return ret;
    }

    /**
     * Takes no key and queries the "imsi" path under the base URI. It returns column 0 of the
     * first row, or null when there is no handler or the result is empty.
     */
    public synchronized static String getImsi() {
        Uri uri = EasySignUpDBHelper.BASE_CONTENT_URI.buildUpon().appendPath("imsi").build();
        Cursor cursor = null;

        String imsi = null;
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            cursor = esuHandler.query(uri, null, null, null, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                imsi = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ELog.d("getImsi. imsi : " + imsi, TAG);
        return imsi;
    }

}
