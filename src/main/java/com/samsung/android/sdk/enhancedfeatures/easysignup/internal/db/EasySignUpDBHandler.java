/*
 * Maps content URIs onto SQL against three tables: auth, gld and policy. A static UriMatcher turns
 * each uri into a match code, and insert, query, update and delete each switch on that code. For
 * auth-table work they resolve an imsi from the "imsi" query parameter, or from SimUtil when it is
 * absent. When LOCAL_DB_ENCRYPTION is on, that imsi and the written values are encrypted before
 * they reach SQL, and generic query results are decrypted through DBCipherManager. Some query
 * paths return a one-row MatrixCursor computed here instead of a table cursor. All handlers share
 * the EasySignUpDBHelper singleton, and close() releases it.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper.AuthColumns;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper.AuthTable;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper.GldColumns;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper.GldTable;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper.PolicyColumns;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper.PolicyTable;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHelper.Tables;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ConnectivityUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.FLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EasySignUpDBHandler {

    private static final String TAG = "EasySignUpDBHandler";

    /**
     * Path segments and result column names shared with callers; PATTERN_IMSI is both a registered
     * path and the query parameter that insert, query and update read the imsi from.
     */
    public static final String PATTERN_IS_AUTH = "is_auth";
    public static final String PATTERN_FEATURES = "features";
    public static final String PATTERN_SIDS = "sids";
    public static final String PATTERN_JOIN_SIDS = "join_sids";
    public static final String PATTERN_IMSI = "imsi";

    public static final int TYPE_INSERT = 0x00000001;
    public static final int TYPE_UPDATE = 0x00000002;
    public static final int TYPE_DELETE = 0x00000003;
    /**
     * Match codes handed to sURIMatcher; the switches only need them to be distinct from each
     * other and from -1, which the matcher returns for unknown paths.
     */
    private static final int AUTH = 0x00000000;

    private static final int IS_AUTH = 0x00000064;
    private static final int FEATURES_CONTENT_ID = 0x000000c9;

    private static final int SIDS = 0x0000012c;
    private static final int JOIN_SIDS = 0x00000190;
    private static final int SDK_SIDS = 0x00000258;
    private static final int IMSI = 0x000001f4;

    private static final int CONTACT_SYNC_AGREEMENT = 0x000002bc;
    private static final int GLD = 0x000003e8;
    private static final int GLD_CONTENT_ID = 0x000003e9;

    @Deprecated
    private static final int SERVICE = 0x000007d0;
    private static final int SERVICE_CONTENT_ID = 0x000007d1;
    private static final int POLICY = 0x00000bb8;
    private static final int POLICY_CONTENT_ID = 0x00000bb9;
    /**
     * Built once in the static block and shared by every handler instance.
     */
    private static final UriMatcher sURIMatcher;
    private Context mContext;
    private SQLiteDatabase mDb;
    private EasySignUpDBHelper mDBHelper;
    private DBCipherManager mDBCipherManager;
    private ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();
    private static EasySignUpDBHandler dbHandler = null;

    /**
     * Opens the writable database eagerly, so an open failure surfaces when the handler is
     * created. The cipher column list is registered only under LOCAL_DB_ENCRYPTION, the same flag
     * insert, query and update check before encrypting.
     */
    private EasySignUpDBHandler(Context ctx) {
        mDBHelper = EasySignUpDBHelper.getInstance(ctx);
        mDb = mDBHelper.getWritableDatabase();
        mContext = ctx;
        ConnectivityUtils.initConnectivityManager(ctx);

        mDBCipherManager = new DBCipherManager(ctx);
        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            mDBCipherManager.addColumnListToNeedCipher(getColumnListToNeedCipher());
        }
    }

    /**
     * Builds a new handler on every call; synchronized only serializes construction, while the
     * helper underneath is one shared instance.
     */
    public synchronized static EasySignUpDBHandler open(Context ctx) {
        return new EasySignUpDBHandler(ctx);
    }

    /**
     * Closes the database and the shared helper and nulls both fields, so this handler must not be
     * used for insert, update, delete or generic queries afterwards.
     */
    public void close() {
        FLog.d("close.", TAG);
        mDb.close();
        mDb = null;
        mDBHelper.close();
        mDBHelper = null;
    }

    /**
     * The caller's ContentValues is modified in place: it gains the imsi for auth uris and is then
     * encrypted. Returns the new row's uri, or null when the path is not auth, policy or gld.
     * insertOrThrow propagates SQL errors, for example a second auth row with the same imsi, since
     * imsi is that table's primary key.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnUri = null;
        int iMatch = -1;
        long resultID = -1;

        ELog.i("insert", TAG);
        ELog.d("uri : " + uri + " , values = \'" + values.keySet().toString() + "\'", TAG);
        iMatch = sURIMatcher.match(uri);

        String queryParam = uri.getQueryParameter(PATTERN_IMSI);
        if (queryParam == null) {
            queryParam = SimUtil.getIMSI();
        }
        ELog.i("query param = " + SDKLog.debugStr(queryParam), TAG);

        // Only auth writes carry the imsi; gld and policy rows are stored without it.
        if (iMatch == AUTH || iMatch == SERVICE || iMatch == SERVICE_CONTENT_ID) {
            values.put(AuthColumns.KEY_IMSI, queryParam);
        }

        // Encryption runs after the imsi is put, so the key column is stored in the same encrypted
        // form that query and update later filter on.
        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            mDBCipherManager.encryptValues(values);
        }

        switch (iMatch) {
        case AUTH:
            resultID = mDb.insertOrThrow(Tables.TABLE_AUTH, null, values);
            // The row id is appended to the table's content uri, e.g. id 3 gives a uri ending in
            // auth/3.
            returnUri = ContentUris.withAppendedId(AuthTable.CONTENT_URI, resultID);
            break;
        case POLICY:
            resultID = mDb.insertOrThrow(Tables.TABLE_POLICY, null, values);
            returnUri = ContentUris.withAppendedId(PolicyTable.CONTENT_URI, resultID);
            break;
        case GLD:
            resultID = mDb.insertOrThrow(Tables.TABLE_GLD, null, values);
            returnUri = ContentUris.withAppendedId(GldTable.CONTENT_URI, resultID);
            break;
        default:
            ELog.e("Invalid uri for insert uri = " + uri, TAG);
            break;
        }
        if (returnUri != null) {
            ELog.d("returnUri = " + returnUri, TAG);
        }
        return returnUri;
    }

    /**
     * Returns a table cursor for auth, gld, policy, sids and join_sids, and a computed one-row
     * cursor for is_auth, imsi and features. It returns null for unknown paths and for the empty
     * or missing cases described at each branch.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        int iMatch = -1;
        ELog.d("query , uri : " + uri, TAG);
        if (selection != null) {
            ELog.d(" selection : " + selection, TAG);
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
                }
            }
        }

        // Used by the branches that query and return inside the switch; the shared tail after the
        // switch queries mDb instead.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        iMatch = sURIMatcher.match(uri);

        String encryptedParam = null;
        String queryParam = uri.getQueryParameter(PATTERN_IMSI);

        // The imsi and features paths skip the SimUtil fallback and the encryption. The imsi path
        // reads the stored value itself, and features filters by service id.
        if (iMatch == IMSI || iMatch == FEATURES_CONTENT_ID) {
            encryptedParam = queryParam;
        } else {
            if (queryParam == null) {
                queryParam = SimUtil.getIMSI();
            }
            encryptedParam = queryParam;
            // Auth rows hold the imsi encrypted, so the filter value is encrypted with the same
            // seed password; if encryption throws, encryptedParam keeps the plain imsi.
            if (CommonFeature.LOCAL_DB_ENCRYPTION) {
                try {
                    encryptedParam = AESCryptoV02.getInstance().encrypt(
                            AESCryptoV02.getInstance().getCryptoSeedPassword(), queryParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ELog.d("encryptedParam = " + encryptedParam, TAG);
            }
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor returnCursor = null;

        switch (iMatch) {
        case AUTH:
            qb.setTables(Tables.TABLE_AUTH);
            // sqlEscapeString quotes the value for inline SQL; String.valueOf turns a null imsi
            // into the text "null" instead of throwing.
            qb.appendWhere(AuthColumns.KEY_IMSI + "="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(encryptedParam)));
            break;
        case GLD:
            qb.setTables(Tables.TABLE_GLD);
            break;
        // Yields one row with is_auth = true when this imsi's auth row has a non-null access
        // token, otherwise null rather than an empty cursor. The token is read without decryption,
        // since only its presence is tested.
        case IS_AUTH: {
            if (TextUtils.isEmpty(encryptedParam)) {
                return null;
            } else {
                qb.setTables(Tables.TABLE_AUTH);
                qb.appendWhere(AuthColumns.KEY_IMSI + "="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(encryptedParam)));
                Cursor c = null;
                String value = null;
                try {
                    c = qb.query(db, new String[] { AuthColumns.KEY_ACCESS_TOKEN }, null, null,
                            null, null, sortOrder);
                    if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                        value = c.getString(c.getColumnIndex(AuthColumns.KEY_ACCESS_TOKEN));
                    }
                } finally {
                    if (c != null) c.close();
                }

                returnCursor = null;
                if (value != null) {
                    MatrixCursor _returnCursor = new MatrixCursor(new String[] { PATTERN_IS_AUTH });
                    returnCursor = _returnCursor;
                    _returnCursor.newRow().add(true);
                }
                return returnCursor;
            }
        }
        // Returned raw, with no decryption: sids is not in the cipher column list, so it is stored
        // as written.
        case SIDS:
            qb.setTables(Tables.TABLE_AUTH);
            qb.appendWhere(AuthColumns.KEY_IMSI + "="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(encryptedParam)));
            returnCursor = qb.query(db, new String[] { AuthColumns.KEY_SIDS }, null, null, null,
                    null, sortOrder);
            return returnCursor;
        case JOIN_SIDS:
            qb.setTables(Tables.TABLE_AUTH);
            qb.appendWhere(AuthColumns.KEY_IMSI + "="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(encryptedParam)));
            returnCursor = qb.query(db, new String[] { AuthColumns.KEY_JOIN_SIDS }, null, null,
                    null, null, sortOrder);
            return returnCursor;
        // Reads the first auth row without any imsi filter and returns its imsi, decrypted when
        // encryption is on, as a one-row cursor. If no row exists and no imsi came in the uri,
        // imsi stays null and the method returns null.
        case IMSI: {
            qb.setTables(Tables.TABLE_AUTH);
            Cursor c = null;
            // falls back to the imsi passed in the uri when the table has no row
            String imsi = queryParam;
            try {
                c = qb.query(db, new String[] { AuthColumns.KEY_IMSI }, null, null, null, null,
                        sortOrder);
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    encryptedParam = c.getString(c.getColumnIndex(AuthColumns.KEY_IMSI));
                    ELog.d("encryptedParam = " + encryptedParam, TAG);
                    imsi = encryptedParam;
                    // If decryption throws, imsi keeps the stored encrypted text.
                    if (CommonFeature.LOCAL_DB_ENCRYPTION) {
                        try {
                            imsi = AESCryptoV02.getInstance().decrypt(
                                    AESCryptoV02.getInstance().getCryptoSeedPassword(),
                                    encryptedParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                if (c != null) c.close();
            }

            returnCursor = null;
            if (imsi != null) {
                MatrixCursor _returnCursor = new MatrixCursor(new String[] { AuthColumns.KEY_IMSI });
                returnCursor = _returnCursor;
                _returnCursor.newRow().add(imsi);
            }

            return returnCursor;
        }
        case POLICY:
            qb.setTables(Tables.TABLE_POLICY);
            break;
        // Answers features = 0 when the service id in the last path segment exists in the policy
        // table, and -1 when it does not. For example, features/2 with a policy row sid 2 gives 0.
        // Service id 4 gives 0 without a lookup, and an absent SIM returns null before any cursor
        // is built.
        case FEATURES_CONTENT_ID:
            if (SimUtil.isSimAbsent()) {
                return null;
            }
            String clientSid = uri.getLastPathSegment();
            MatrixCursor _returnCursor = new MatrixCursor(new String[] { PATTERN_FEATURES });
            returnCursor = _returnCursor;

            // The matcher's # accepts only digits, so e.g. features/2 parses to sid 2.
            int sid = Integer.valueOf(clientSid);
            if (sid == 4) {
                _returnCursor.newRow().add(PATTERN_FEATURES, 0);
                return returnCursor;
            }

            qb.setTables(Tables.TABLE_POLICY);
            // The id is quoted as text; SQLite applies the INTEGER column's numeric affinity in
            // the comparison, so '2' matches a stored 2.
            qb.appendWhere(PolicyColumns.KEY_SERVICE_ID + "=\'" + clientSid + "\'");
            // The caller's selection and arguments narrow this lookup as well.
            Cursor policyCursor = qb.query(db, new String[] { PolicyColumns.KEY_SERVICE_ID }, selection,
                    selectionArgs, null, null, sortOrder);
            if (policyCursor != null && policyCursor.getCount() > 0 && policyCursor.moveToFirst()) {
                _returnCursor.newRow().add(PATTERN_FEATURES, 0);
            } else {
                _returnCursor.newRow().add(PATTERN_FEATURES, -1);
            }
            if (policyCursor != null && !policyCursor.isClosed()) {
                policyCursor.close();
            }
            return returnCursor;
        default:
            return null;
        }
        // Shared tail for auth, gld and policy: the table, plus the imsi filter for auth, was set
        // in the switch. The caller's projection, selection and sort are applied, then cipher
        // columns are decrypted when the flag is on.
        returnCursor = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            returnCursor = mDBCipherManager.decryptValues(returnCursor);
        }
        return returnCursor;
    }

    /**
     * Auth updates are confined to the current imsi's row by ANDing an imsi filter onto the
     * caller's selection. Gld and policy use the caller's selection alone, so a null selection
     * updates every row. Returns the changed-row count, or 0 for unknown paths.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ELog.i("update", TAG);
        ELog.d("uri : " + uri + " , values = \'" + values.keySet().toString() + "\'", TAG);
        if (selection != null) {
            ELog.d(" selection : " + selection, TAG);
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
                }
            }
        }

        String tableName;
        String whereClause = null;
        String encryptedParam = null;
        int iMatch = sURIMatcher.match(uri);

        String queryParam = uri.getQueryParameter(PATTERN_IMSI);
        if (queryParam == null) {
            queryParam = SimUtil.getIMSI();
        }
        ELog.i("query param = " + SDKLog.debugStr(queryParam), TAG);
        encryptedParam = queryParam;

        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            try {
                encryptedParam = AESCryptoV02.getInstance().encrypt(
                        AESCryptoV02.getInstance().getCryptoSeedPassword(), queryParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (iMatch) {
        case AUTH:
            tableName = Tables.TABLE_AUTH;
            whereClause = AuthColumns.KEY_IMSI + "="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(encryptedParam));
            break;
        case GLD:
            tableName = Tables.TABLE_GLD;
            break;
        case POLICY:
            tableName = Tables.TABLE_POLICY;
            break;
        default:
            ELog.e("Invalid uri for insert uri = " + uri, TAG);
            return 0;
        }

        // E.g. selection "sids=?" with the auth filter gives "sids=? AND imsi='…'"; the imsi is
        // inlined, so selectionArgs still bind only the caller's placeholders.
        String wheres = concateSelection(selection, whereClause);
        ELog.d("finalSelection : " + wheres, TAG);

        // Encrypting the written values keeps updated columns in the same form insert stores, so
        // later equality filters and decryption still apply.
        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            mDBCipherManager.encryptValues(values);
        }
        int result = mDb.update(tableName, values, wheres, selectionArgs);
        if (result > 0) {
            ELog.i("update count = " + result, TAG);
        }
        return result;
    }

    /**
     * No imsi filter is added here (whereClause stays null), so the caller's selection alone
     * decides which rows go; a null selection empties the table. Returns the deleted-row count, or
     * 0 for unknown paths.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ELog.i("delete", TAG);
        ELog.d("uri : " + uri, TAG);
        if (selection != null) {
            ELog.d(" selection : " + selection, TAG);
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
                }
            }
        }

        String tableName;
        String whereClause = null;
        int iMatch = sURIMatcher.match(uri);

        switch (iMatch) {
        case AUTH:
            tableName = Tables.TABLE_AUTH;
            break;
        case POLICY:
            tableName = Tables.TABLE_POLICY;
            break;
        case GLD:
            tableName = Tables.TABLE_GLD;
            break;
        default:
            ELog.e("Invalid uri for delete uri = " + uri, TAG);
            return 0;
        }

        String wheres = concateSelection(selection, whereClause);
        ELog.d("finalSelection : " + wheres, TAG);

        int result = mDb.delete(tableName, wheres, selectionArgs);
        if (result > 0) {
            ELog.i("delete count = " + result, TAG);
        }
        return result;
    }

    private String getSelection(ContentProviderOperation op) {
        try {
            Field f = ContentProviderOperation.class.getDeclaredField("mSelection");
            f.setAccessible(true);
            String selection = (String) f.get(op);
            System.out.println("fieldValue = " + selection);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the private mType field of ContentProviderOperation through reflection, printing it;
     * returns -1 when the field is missing or not accessible.
     */
    private int getOperationType(ContentProviderOperation op) {
        try {
            Field f = ContentProviderOperation.class.getDeclaredField("mType");
            f.setAccessible(true);
            int opType = (Integer) f.get(op);
            System.out.println("fieldValue = " + opType);
            return opType;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads as false on threads that never set the flag, avoiding unboxing a null Boolean.
     */
    private boolean applyingBatch() {
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    /**
     * Joins two where clauses with AND when both are non-empty. For example, ("a=1", "b=2") gives
     * "a=1 AND b=2". A null or empty userWhere yields additionalWhere, possibly null, and ("a=1",
     * null) yields "a=1" unchanged.
     */
    public static String concateSelection(String userWhere, String additionalWhere) {
        if (userWhere != null && !TextUtils.isEmpty(userWhere)) {
            if (additionalWhere != null && !TextUtils.isEmpty(additionalWhere)) {
                userWhere += " AND " + additionalWhere;
            }
        } else {
            userWhere = additionalWhere;
        }
        return userWhere;
    }

    public String getType(Uri uri) {
        sURIMatcher.match(uri);
        return "*/*";
    }

    /**
     * These auth columns and the gld address are the ones the cipher manager treats as encrypted.
     * Because imsi is among them, query and update encrypt their imsi filter value before
     * comparing.
     */
    private List<String> getColumnListToNeedCipher() {
        ArrayList<String> listToNeedCipher = new ArrayList<String>();

        listToNeedCipher.add(AuthColumns.KEY_IMSI);
        listToNeedCipher.add(AuthColumns.KEY_DUID);
        listToNeedCipher.add(AuthColumns.KEY_MSISDN);
        listToNeedCipher.add(AuthColumns.KEY_REFERSH_TOKEN);
        listToNeedCipher.add(AuthColumns.KEY_ACCESS_TOKEN);
        listToNeedCipher.add(GldColumns.KEY_ADDRESS);

        return listToNeedCipher;
    }

    static {
        // The root code -1 is UriMatcher.NO_MATCH, so paths not registered below fall into each
        // switch's default branch.
        sURIMatcher = new UriMatcher(-1);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "auth", AUTH);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "gld", GLD);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "gld/#", GLD_CONTENT_ID);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "policy", POLICY);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "policy/#", POLICY_CONTENT_ID);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_IS_AUTH, IS_AUTH);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "features/#",
                FEATURES_CONTENT_ID);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_SIDS, SIDS);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_JOIN_SIDS,
                JOIN_SIDS);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_IMSI, IMSI);
    }
}
