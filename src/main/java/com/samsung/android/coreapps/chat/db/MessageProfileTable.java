/*
 * Stores one encrypted key set per duid and service id pair in the SQLite table message_profile,
 * keyed by the string DuidMasker.maskingServiceId returns for that pair. insertOrUpdate turns a
 * KeySet into JSON with Gson, encrypts it with AESCryptoV02 under its seed password, and writes it
 * with a timestamp; getKeySet runs the same steps in reverse. getUpdateTime reads the timestamp,
 * and delete removes matching rows. Each of the four lookups gets its database through
 * DBHelper.getInstance with the application context, so create must already have built the table.
 * Failures are logged and reported as -1 or null, never thrown.
 */
package com.samsung.android.coreapps.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.chat.json.KeySet;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.AESCryptoV02;
import com.samsung.android.coreapps.common.util.FLog;

/**
 *
 *  Handles DB operations with table [message_profile].
 *
 */
public class MessageProfileTable {
    /**
     * Log tag passed as the second argument to every FLog call in this class.
     */
    private static final String TAG = MessageProfileTable.class.getSimpleName();

    /**
     * KEY_SET holds the encrypted JSON form of a KeySet, and MASKING_DUID is the column every
     * lookup matches on.
     */
    public static class Column {
        public static final String   _ID           = "_id";
        public static final String   MASKING_DUID  = "masking_duid";   // masking duid
        public static final String   SERVICE_ID    = "service_id";     // service id
        public static final String   KEY_SET       = "key_set";        // encrypted keyset string
        /**
         * Set from System.currentTimeMillis() on each insert or update; the schema default of -1
         * equals the value getUpdateTime returns on error.
         */
        public static final String   UPDATE_TIME   = "update_time";    // in milliseconds
    }

    public static final String NAME = "message_profile";

    /**
     *
     * Creates the table [message_profile].
     *
     * @param db SQLiteDatabase to create the table [message_profile].
     */
    public static void create(SQLiteDatabase db) {
        // A null database is only logged, so the table is not created and the caller gets no
        // signal.
        if (null == db) {
            FLog.e("create. Invalid SQLiteDatabase.", TAG);
            return;
        }

        // IF NOT EXISTS lets this run again on an existing database without error. MASKING_DUID
        // has no UNIQUE constraint, so one row per key holds only because insertOrUpdate queries
        // before it writes.
        final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + NAME + "("
                         +      Column._ID          + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                         +      Column.MASKING_DUID + " TEXT NOT NULL, "
                         +      Column.SERVICE_ID   + " INTEGER, "
                         +      Column.KEY_SET      + " TEXT, "
                         +      Column.UPDATE_TIME  + " LONG NOT NULL DEFAULT " + "-1"
                         + ");";

        db.execSQL(CREATE_TABLE);
    }

    /**
     *
     * Inserts or updates the keyset.
     *
     * @return The row ID of the inserted or updated row, or -1 if an error occurred.
     */
    public static long insertOrUpdate(String duid, int serviceId, KeySet keySet) {
        // Stays -1 on every early return, so -1 marks any rejected input or failure.
        long rowId = -1;

        if (TextUtils.isEmpty(duid)) {
            FLog.e("insertOrUpdate. Invalid duid.", TAG);
            return rowId;
        }

        // Zero is accepted as a service id; only negative values are rejected.
        if (0 > serviceId) {
            FLog.e("insertOrUpdate. Invalid serviceId.", TAG);
            return rowId;
        }

        // These are the same checks getKeySet applies after decrypting, so a key set lacking its
        // key or gpbauthkey is never stored.
        if (null == keySet) {
            FLog.e("insertOrUpdate. Invalid keySet.", TAG);
            return rowId;
        } else if (TextUtils.isEmpty(keySet.getKey())) {
            FLog.e("insertOrUpdate. Invalid key.", TAG);
            return rowId;
        } else if (TextUtils.isEmpty(keySet.getGpbauthkey())) {
            FLog.e("insertOrUpdate. Invalid gpbAuthKey.", TAG);
            return rowId;
        }

        // Every method here derives the row key through this same call, so reads, updates and
        // deletes reach the row written here when given the same duid and serviceId.
        String maskingDuid = DuidMasker.maskingServiceId(duid, serviceId);
        if (TextUtils.isEmpty(maskingDuid)) {
            FLog.e("insertOrUpdate. Invalid maskingDuid.", TAG);
            return rowId;
        }

        // With HTML escaping off, characters such as '<', '>', '=' and '&' stay literal in the
        // JSON; the default Gson in getKeySet reads either form.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // serialize
        String keySetString = gson.toJson(keySet);
        if (TextUtils.isEmpty(keySetString)) {
            FLog.e("insertOrUpdate. Invalid keySetString.", TAG);
            return rowId;
        }

        // encrypt the keySetString
        String encryptedKeySetString;
        try {
        // getKeySet decrypts with the same seed password, so the two must agree or stored rows
        // cannot be read back.
        final String key = AESCryptoV02.getInstance().getCryptoSeedPassword();
             encryptedKeySetString
               = AESCryptoV02.getInstance().encrypt(key, keySetString);
        } catch (Exception e) {
            // Any exception from the crypto step ends the call before the database is touched.
            FLog.e("insertOrUpdate. Failed to encrypt keySetString. " + e, TAG);
            return rowId;
        }

        if (TextUtils.isEmpty(encryptedKeySetString)) {
            FLog.e("insertOrUpdate. Invalid encryptedKeySetString.", TAG);
            return rowId;
        }

        long updateTime = System.currentTimeMillis();

        // ContentValues
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.MASKING_DUID, maskingDuid);
        contentValues.put(Column.SERVICE_ID, serviceId);
        contentValues.put(Column.KEY_SET, encryptedKeySetString);
        contentValues.put(Column.UPDATE_TIME, updateTime);

        // SQLiteDatabase
        Context context = CommonApplication.getContext();
        DBHelper dbHelper = DBHelper.getInstance(context, 0);
        if (null == dbHelper) {
            FLog.e("insertOrUpdate. Invalid DBHelper.", TAG);
            return rowId;
        }

        // A writable database is needed because this path may insert or update.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db) {
            FLog.e("insertOrUpdate. Invalid SQLiteDatabase.", TAG);
            return rowId;
        }

        // SQL Query (Bind-parameter row reference)
        String whereClause = Column.MASKING_DUID + " = ?";
        String[] whereArgs = new String[] { maskingDuid };

        // Only _id is fetched; the number of matching rows decides between insert and update.
        final Cursor cursor = db.query(
            NAME,
            new String[] { Column._ID },
            whereClause,
            whereArgs,
            null /*groupBy*/,
            null /*having*/,
            null /*orderBy*/
        );

        // A null cursor is treated like no match, so a new row is inserted. SQLiteDatabase.insert
        // returns -1 on failure, which passes straight through as this method's error value.
        if ((null == cursor) || (0 == cursor.getCount())) {
            // Insert
            rowId = db.insert(NAME, null, contentValues);

            FLog.i("insertOrUpdate. row(" + rowId + ") is inserted.", TAG);

        } else {
            // Update
            if (1 == cursor.getCount()) {
               // Moves onto the single matching row so getInt can read its _id.
               cursor.moveToFirst();

               rowId = cursor.getInt(0/*_id_column_index*/);

               // The update uses the masked-duid clause, not the _id; with exactly one match it
               // rewrites that row. The value returned is the existing _id, not the updated row
               // count.
               int theNumberOfRows = db.update(NAME, contentValues, whereClause, whereArgs);

               FLog.i("insertOrUpdate. " + theNumberOfRows
                                         + " rows(" + rowId + ") are updated. ",
                       TAG);
             } else {
                 // With two or more matching rows nothing is written and rowId stays -1.
                 FLog.e("insertOrUpdate. More than one row are found.", TAG);
             }
        }

        // Closed after both branches, once the row count and _id have been read.
        if (null != cursor) {
            cursor.close();
        }

        return rowId;
    }

    /**
     *
     * Gets the keyset.
     *
     * @return KeySet, or null if an error occurred.
     */
    public static KeySet getKeySet(String duid, int serviceId) {

        // Same input checks as insertOrUpdate, so a pair that could never have been stored is
        // rejected before any query.
        if (TextUtils.isEmpty(duid)) {
            FLog.e("getKeySet. Invalid duid.", TAG);
            return null;
        }

        if (0 > serviceId) {
            FLog.e("getKeySet. Invalid serviceId.", TAG);
            return null;
        }

        String maskingDuid = DuidMasker.maskingServiceId(duid, serviceId);
        if (TextUtils.isEmpty(maskingDuid)) {
            FLog.e("getKeySet. Invalid maskingDuid.", TAG);
            return null;
        }

        // SQLiteDatabase

        Context context = CommonApplication.getContext();
        DBHelper dbHelper = DBHelper.getInstance(context, 0);
        if (null == dbHelper) {
            FLog.e("getKeySet. Invalid DBHelper.", TAG);
            return null;
        }

        // A readable database is enough, as this path only queries.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (null == db) {
            FLog.e("getKeySet. Invalid SQLiteDatabase.", TAG);
            return null;
        }

        // SQL Query (Bind-parameter row reference)
        String whereClause = Column.MASKING_DUID + " = ?";
        String[] whereArgs = new String[] { maskingDuid };

        final Cursor cursor = db.query(
            NAME,
            new String[] { Column.KEY_SET },
            whereClause,
            whereArgs,
            null /*groupBy*/,
            null /*having*/,
            null /*orderBy*/
        );

        if (null == cursor) {
            FLog.e("getKeySet. Invalid Cursor.", TAG);
            return null;
        }

        String encryptedKeySetString = null;

        int theNumberOfRows = cursor.getCount();
        // With no match, encryptedKeySetString stays null, and the empty check below turns that
        // into a null return.
        if (0 == theNumberOfRows) {
            FLog.e("getKeySet. No row is found.", TAG);

            FLog.e("maskingDuid = " + maskingDuid, TAG);

        } else {
            // Extra matches are only logged; the value comes from the first row the cursor yields.
            if (1 < theNumberOfRows) {
                FLog.i("getKeySet. " + theNumberOfRows + " rows are found.", TAG);
            }

            cursor.moveToFirst();

            encryptedKeySetString = cursor.getString(0/*key_set_column_index*/);
        }

        // Closed before decrypting so the cursor is not held during the crypto step.
        cursor.close();

        if (TextUtils.isEmpty(encryptedKeySetString)) {
            FLog.e("getKeySet. Invalid encryptedKeySetString.", TAG);
            return null;
        }

        // decrypt the encryptedKeySetString
        String keySetString;
        try {
            final String key = AESCryptoV02.getInstance().getCryptoSeedPassword();
            // Uses the same seed password insertOrUpdate encrypted with.
            keySetString = AESCryptoV02.getInstance().decrypt(key, encryptedKeySetString);

        } catch (Exception e) {
            FLog.e("getKeySet. Failed to decrypt encryptedKeySetString. " + e, TAG);
            return null;
        }

        if (TextUtils.isEmpty(keySetString)) {
            FLog.e("getKeySet. Invalid keySetString.", TAG);
            return null;
        }

        // deserialize
        KeySet keySet = null;
        Gson gson = new Gson();
        try {
            // A malformed string throws JsonSyntaxException, which is caught and leaves keySet
            // null for the check below.
            keySet = gson.fromJson(keySetString, KeySet.class);

        } catch (JsonSyntaxException e) {
            FLog.e("getKeySet. Failed to deserialize keySetString. " + e, TAG);

        }

        // Requires the same non-empty key and gpbauthkey that insertOrUpdate demanded before
        // storing.
        if (null == keySet) {
            FLog.e("getKeySet. Invalid keySet.", TAG);
            return null;
        } else if (TextUtils.isEmpty(keySet.getKey())) {
            FLog.e("getKeySet. Invalid key.", TAG);
            return null;
        } else if (TextUtils.isEmpty(keySet.getGpbauthkey())) {
            FLog.e("getKeySet. Invalid gpbAuthKey.", TAG);
            return null;
        }

           FLog.d("getKeySet. Return " + keySet, TAG);

        return keySet;
    }

    /**
     *
     * Gets the update time.
     *
     * @return The update time in units of milliseconds, or -1 if an error occurred.
     */
    public static long getUpdateTime(String duid, int serviceId) {
        // Returned unchanged for every failure and when no row matches.
        long updateTime = -1;

        if (TextUtils.isEmpty(duid)) {
            FLog.e("getUpdateTime. Invalid duid.", TAG);
            return updateTime;
        }

        if (0 > serviceId) {
            FLog.e("getUpdateTime. Invalid serviceId.", TAG);
            return updateTime;
        }

        String maskingDuid = DuidMasker.maskingServiceId(duid, serviceId);
        if (TextUtils.isEmpty(maskingDuid)) {
            FLog.e("getUpdateTime. Invalid maskingDuid.", TAG);
            return updateTime;
        }

        // SQLiteDatabase

        Context context = CommonApplication.getContext();
        DBHelper dbHelper = DBHelper.getInstance(context, 0);
        if (null == dbHelper) {
            FLog.e("getUpdateTime. Invalid DBHelper.", TAG);
            return updateTime;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (null == db) {
            FLog.e("getUpdateTime. Invalid SQLiteDatabase.", TAG);
            return updateTime;
        }

        // SQL Query (Bind-parameter row reference)
        String whereClause = Column.MASKING_DUID + " = ?";
        String[] whereArgs = new String[] { maskingDuid };

        final Cursor cursor = db.query(
            NAME,
            new String[] { Column.UPDATE_TIME },
            whereClause,
            whereArgs,
            null /*groupBy*/,
            null /*having*/,
            null /*orderBy*/
        );

        if (null == cursor) {
            FLog.e("getUpdateTime. Invalid Cursor.", TAG);
            return updateTime;
        }

        // As in getKeySet, zero rows leave the result at -1 and several rows use the first one.
        int theNumberOfRows = cursor.getCount();
        if (0 == theNumberOfRows) {
            FLog.e("getUpdateTime. No row is found.", TAG);

        } else {
            if (1 < theNumberOfRows) {
                FLog.i("getUpdateTime. " + theNumberOfRows + " rows are found.", TAG);
            }

            cursor.moveToFirst();

            // Reads the millisecond timestamp insertOrUpdate wrote with each insert or update.
            updateTime = cursor.getLong(0/*update_time_column_index*/);
        }

        cursor.close();

        FLog.d("getUpdateTime. Return " + updateTime, TAG);

        return updateTime;
    }

    /**
     *
     * Deletes a row.
     *
     * @return The number of rows affected, or -1 if an error occurred.
     */
    public static long delete(String duid, int serviceId) {
        // -1 marks rejected input or a missing database; otherwise this becomes the count from
        // db.delete, which is 0 when nothing matches.
        long rowAffected = -1;

        if (TextUtils.isEmpty(duid)) {
            FLog.e("delete. Invalid duid.", TAG);
            return rowAffected;
        }

        if (0 > serviceId) {
            FLog.e("delete. Invalid serviceId.", TAG);
            return rowAffected;
        }

        String maskingDuid = DuidMasker.maskingServiceId(duid, serviceId);
        if (TextUtils.isEmpty(maskingDuid)) {
            FLog.e("delete. Invalid maskingDuid.", TAG);
            return rowAffected;
        }

        // SQLiteDatabase
        Context context = CommonApplication.getContext();

        DBHelper dbHelper = DBHelper.getInstance(context, 0);
        if (null == dbHelper) {
            FLog.e("delete. Invalid DBHelper.", TAG);
            return rowAffected;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db) {
            FLog.e("delete. Invalid SQLiteDatabase.", TAG);
            return rowAffected;
        }

        // SQL Query (Bind-parameter row reference)
        String whereClause = Column.MASKING_DUID + " = ?";
        String[] whereArgs = new String[] { maskingDuid };

        // Removes every row with this masked duid, including the duplicate rows that
        // insertOrUpdate declines to update.
        rowAffected = db.delete(NAME, whereClause, whereArgs/*bind-parameters*/);

        FLog.i("delete. " + rowAffected + " rows are deleted.", TAG);

        return rowAffected;
    }
}
