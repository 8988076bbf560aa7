/*
 * Holds the SQLite file behind the handler as a process-wide SQLiteOpenHelper singleton at schema
 * version 7. On creation it builds the auth, gld and policy tables and seeds policy with service
 * ids. On upgrade it may first copy the file aside, then runs the migration steps. The nested
 * interfaces supply the table and column names used in both the CREATE statements and the
 * handler's SQL. The *Table classes build the content uris that the handler's matcher recognizes.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasySignUpDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "EasySignUpDBHelper";

    private static final String DB_FILE = "easysignup.db";
    private static final String DB_FILE_COPY = "easysignup_copy.db";
    private static final int DB_VER = 7;

    private static EasySignUpDBHelper sInstance;


    private Context mContext;

    private EasySignUpDBHelper(Context ctx) {
        super(ctx, DB_FILE, null, DB_VER);
        mContext = ctx;
    }

    /**
     * Creates the helper lazily, once per process; the Context from the first call is kept and
     * later contexts are ignored.
     */
    public synchronized static EasySignUpDBHelper getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new EasySignUpDBHelper(ctx);
        }
        return sInstance;
    }

    /**
     * Runs only when the database file is new; all three tables are created at the current schema,
     * so the upgrade steps do not apply.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAuthTable(db);
        createGLDTable(db);
        createPolicyTable(db);
    }

    /**
     * Empties the table but keeps it; the name is concatenated into SQL, so it is expected to be
     * one of the Tables constants.
     */
    public void clearTable(String tableName) {
        ELog.i("clear table = " + tableName, TAG);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + tableName + ";");
    }

    /**
     * imsi is NOT NULL and the primary key, so each imsi has at most one auth row and an insert
     * without an imsi fails; the handler stamps the imsi into auth inserts for this reason.
     */
    private void createAuthTable(SQLiteDatabase db) {
        final String tableName = Tables.TABLE_AUTH;
        final String createQuery = "CREATE TABLE " + tableName + " ("
                + AuthColumns.KEY_IMSI + " TEXT NOT NULL" + ", "
                + AuthColumns.KEY_MSISDN + " TEXT" + ", "
                + AuthColumns.KEY_DUID + " TEXT" + ", "
                + AuthColumns.KEY_REFERSH_TOKEN + " TEXT" + ", "
                + AuthColumns.KEY_ACCESS_TOKEN + " TEXT" + ", "
                + AuthColumns.KEY_SIDS + " TEXT" + ", "
                + AuthColumns.KEY_JOIN_SIDS + " TEXT" + ", "
                + AuthColumns.KEY_TNC_SETTING_TIME + " INTEGER" + ", "
                + "PRIMARY KEY (" + AuthColumns.KEY_IMSI + ")" + " )";
        db.execSQL(createQuery);
    }

    /**
     * type is the primary key, so the table holds at most one row per type.
     */
    private void createGLDTable(SQLiteDatabase db) {
        final String tableName = Tables.TABLE_GLD;
        final String createQuery = "CREATE TABLE " + tableName + " ("
                + GldColumns.KEY_TYPE + " TEXT" + ", "
                + GldColumns.KEY_ADDRESS + " TEXT" + ", "
                + GldColumns.KEY_SCHEME + " TEXT" + ", "
                + GldColumns.KEY_PORT + " INTEGER" + ", "
                + "PRIMARY KEY (" + GldColumns.KEY_TYPE + ")" + " )";
        db.execSQL(createQuery);
    }

    /**
     * Policy has no primary key, so duplicate sids are possible. The core apps agent is seeded
     * with sids 0 through 3, four rows. Any other app gets the one sid declared in its manifest
     * meta-data, or no row when that key is missing and getInt falls back to -1.
     */
    private void createPolicyTable(SQLiteDatabase db) {
        final String tableName = Tables.TABLE_POLICY;
        final String createQuery = "CREATE TABLE " + tableName + " ("
                + PolicyColumns.KEY_SERVICE_ID + " INTEGER" + ", "
                + PolicyColumns.KEY_CONFIG + " TEXT" + " )";
        db.execSQL(createQuery);

        db.beginTransaction();

        // Any exception, such as a missing package or null meta-data, is caught and printed;
        // without setTransactionSuccessful the seed inserts are not committed.
        try {
            if (EnhancedFeatures.isCoreAppsAgent(mContext)) {

                for (int i = 0; i <= 3; i++) {
                    ContentValues values = new ContentValues();
                    values.put(PolicyColumns.KEY_SERVICE_ID, i);
                    db.insert(tableName, null, values);
                }
            } else {

                PackageManager pManager = mContext.getPackageManager();
                if (pManager != null) {
                    Bundle data = pManager.getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
                    final int serviceId = data.getInt("com.samsung.android.enhancedfeatures.sdk.service",
                            -1);
                    if (serviceId != -1) {
                        ContentValues values = new ContentValues();
                        values.put(PolicyColumns.KEY_SERVICE_ID, serviceId);
                        db.insert(tableName, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        }

        db.endTransaction();

    }

    /**
     * Returns true when sqlite_master lists any object whose tbl_name equals the given name; the
     * cursor is closed on both paths.
     */
    public boolean exists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'",
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * For the core apps agent, while EPref reports the migration not done, the old file is copied
     * to easysignup_copy.db before migrating. A copy failure is only logged, and the upgrade still
     * runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < DB_VER && EnhancedFeatures.isCoreAppsAgent(mContext) && !EPref.getEsuDbMigrationDone()) {
            File source = mContext.getDatabasePath(DB_FILE);
            File target = mContext.getDatabasePath(DB_FILE_COPY);
            try {
                copy(source, target);
            } catch (IOException e) {
                ELog.e("database copy failed", TAG);
                ELog.e(e, TAG);
            }
        }
        upgradeDatabase(oldVersion, db);
    }

    /**
     * Version 5 introduced join_sids: older databases gain the column and have it filled from
     * sids, so a row with sids "1,2" gets join_sids "1,2". Versions 5 and 6 need no step. Both
     * statements share one transaction, so an error rolls both back and propagates to the caller.
     */
    private void upgradeDatabase(int version, SQLiteDatabase db) {
        ELog.i("upgradeDatabase version " + version + " to " + DB_VER, TAG);

        db.beginTransaction();

        try {
            if (version < 5) {
                db.execSQL("ALTER TABLE " + Tables.TABLE_AUTH + " ADD " + AuthColumns.KEY_JOIN_SIDS + " TEXT" + ";");
                db.execSQL("UPDATE " + Tables.TABLE_AUTH + " SET " + AuthColumns.KEY_JOIN_SIDS + "=" + AuthColumns.KEY_SIDS + ";");
            }


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Streams the file in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
     */
    public void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Table names used by the CREATE statements, the handler's switches and the content uris
     * below.
     */
    public interface Tables {
        String TABLE_AUTH = "auth";
        String TABLE_GLD = "gld";
        String TABLE_POLICY = "policy";
    }

    public interface AuthColumns {
        String KEY_IMSI = "imsi";
        String KEY_MSISDN = "msisdn";
        String KEY_DUID = "duid";
        String KEY_REFERSH_TOKEN = "refresh_token";
        String KEY_ACCESS_TOKEN = "access_token";
        String KEY_SIDS = "sids";
        String KEY_JOIN_SIDS = "join_sids";
        String KEY_TNC_SETTING_TIME = "tnc_setting_time";
    }

    public interface GldColumns {
        String KEY_TYPE = "type";
        String KEY_ADDRESS = "address";
        String KEY_SCHEME = "scheme";
        String KEY_PORT = "port";
    }

    public interface PolicyColumns {
        String KEY_SERVICE_ID = "sid";
        String KEY_CONFIG = "config";
    }

    public static final String DATA_CONTACT_SYNC_AGREEMENT = "contact_sync_agreement";

    public static final String CONTENT_AUTHORITY = "com.samsung.android.coreapps.easysignup";

    /**
     * Each *Table appends its table name to this base, so AuthTable.CONTENT_URI ends in /auth, the
     * path the handler matches as its auth code.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
            + CONTENT_AUTHORITY);

    public static class AuthTable implements AuthColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(Tables.TABLE_AUTH).build();
    }

    public static class GldTable implements GldColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(Tables.TABLE_GLD).build();
    }

    public static class PolicyTable implements PolicyColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(Tables.TABLE_POLICY).build();
    }
}
