/*
 * Creates and upgrades the share agent SQLite database, which holds media records, their content
 * rows, addresses, recent share contacts and app usage stats. getInstance hands out one instance
 * for the whole process. On first creation, onCreate builds the base tables and triggers, seeds
 * the quota setting and quota value, then replays every upgrade step from version 1, so a new
 * database ends up with the same schema as an upgraded one. Last, it copies rows over from a
 * legacy database file if one exists. onUpgrade replays only the steps newer than the stored
 * version. All of these steps run inside one transaction.
 */
package com.samsung.android.coreapps.rshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.rshare.Feature;
import com.samsung.android.coreapps.rshare.RQuota;
import com.samsung.android.coreapps.rshare.RSetting;
import com.samsung.android.coreapps.rshare.util.Pref;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_FILE = "share_agent.db";
    /**
     * Legacy database names, resolved in the app's database directory by migrateSdkDb. The copy is
     * read first if present and is deleted after migration.
     */
    public static final String SDK_DB_FILE = "rshare.db";
    public static final String SDK_DB_FILE_COPY = "rshare_copy.db";

    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * The context from the first getInstance call. It is only used to resolve the legacy database
     * paths during migration.
     */
    private Context mContext;

    /**
     * Created lazily under the class lock in getInstance. Once it is set, later calls ignore their
     * context argument.
     */
    private static DBHelper sInstance = null;

    private DBHelper(Context context) {
        super(context, DB_FILE, null, DB_VER);
        mContext = context;
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build a helper over
     * the same file.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context);
        }

        return sInstance;
    }

    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes the platform call onUpgrade with
     * the stored version, so each bump needs an oldVersion < N step in upgradeDatabase.
     */
    private static final int DB_VER = 7;

    private interface Triggers {
        /**
         * Deletes every content row whose media_id points at the deleted media row, so callers
         * only need to delete from media.
         */
        public static final String TRIGGER_DELETE_CONTENTS_ON_DELETE_MEDIA = "CREATE TRIGGER delete_contents_on_delete_media AFTER DELETE ON media BEGIN "
                + "   DELETE FROM content   WHERE media_id=old._id;END;";

        /**
         * Fires only on updates that touch media.status and set it to 201. It then resets the
         * status of all that media's content rows to 0.
         */
        public static final String TRIGGER_UPDATE_CHUNKS_ON_CANCEL_MEDIA = "CREATE TRIGGER update_chunks_on_cancel_media"
                + " AFTER UPDATE OF status ON media "
                + " WHEN new.status= 201 BEGIN "
                + "    UPDATE content   "
                + " SET status=0 WHERE media_id=old._id;END;";
    }

    /**
     * Called by SQLiteOpenHelper only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        RLog.d("onCreate.", TAG);
        createMediaTable(db);
        createContentTable(db);
        createAddressTable(db);
        // The triggers come after the media and content tables, because their bodies reference
        // both tables.
        createMediaTriggers(db);
        // The two seeding calls write through RSetting and RQuota, not through this database, so
        // they don't depend on the tables above.
        insertInitialSettingGlobalValue();
        insertInitialQuotaValue();
        // This table must exist before upgradeDatabase runs, because its version-7 step adds
        // group_image to it.
        createRecentContactTable(db);

        // Passing 1 runs every upgrade step, so a fresh database gets the same columns, view and
        // tables as one upgraded step by step. The view is created by the version-5 step.
        upgradeDatabase(1, db);

        // Runs after the upgrade steps so the target tables already have every column that the
        // migrated rows may fill.
        migrateSdkDb(db);
    }

    /**
     * Stores 1 or 0 under feature_quota_enabled, taken from the Feature.sQuotaEnabled flag at
     * creation time.
     */
    private void insertInitialSettingGlobalValue() {
        RSetting.Global.putInt("feature_quota_enabled", (Feature.sQuotaEnabled) ? 1 : 0);
    }

    /**
     * Builds view_contents with one row per content row joined to its media row. The LEFT JOIN
     * keeps content rows whose media row is gone, with the media columns read as null. Columns
     * without an alias have to exist in only one of the two tables, or the view would be
     * ambiguous.
     */
    private void createContentsView(SQLiteDatabase db) {
        StringBuilder queryString = new StringBuilder();

        queryString.append("CREATE VIEW ").append("view_contents")
                .append(" AS")
                .append(" SELECT ")
                .append("A._id AS _id,")
                .append("B._id AS media_id,")
                .append("B.status AS media_status,")
                .append("A.status AS content_status,")
                .append("recipient_ids").append(", ")
                .append("media_data_str").append(", ")
                .append("content_cnt").append(", ")
                .append("date").append(", ")
                .append("expire_date").append(", ")
                .append("media_box").append(", ")
                .append("size").append(", ")
                .append("error").append(", ")
                .append("media_data_int1").append(", ")
                .append("media_data_int2").append(", ")
                .append("media_data_str").append(", ")
                .append("app").append(", ")
                .append("media_progress").append(", ")
                .append("media_progress_real").append(", ")

                .append("content_type").append(", ")
                .append("local_file").append(", ")
                .append("filename").append(", ")
                .append("remote_uri").append(", ")
                .append("thumbnail_uri").append(", ")
                .append("thumbnail_small_uri").append(", ")
                .append("file_size").append(", ")
                .append("share_code").append(", ")
                .append("share_type").append(", ")
                .append("share_code_url")
                .append(" FROM ").append("content").append(" AS A")
                .append(" LEFT JOIN ").append("media").append(" AS B")
                .append(" ON ").append(" A.").append("media_id").append("=").append("B._id");

        db.execSQL(queryString.toString());
    }

    /**
     * Rebuilds view_contents with extra columns: badge_status, share_code_expire_date and to_list
     * from media, and progress from content. badge_status and share_code_expire_date exist only
     * after the version 2 and 3 steps, and progress only after the ALTER that runs just before
     * this call, so this call must stay after them.
     */
    private void updateContentsView(SQLiteDatabase db) {
        // The view has to be dropped first because CREATE VIEW fails if the name exists. IF EXISTS
        // keeps this from failing on a fresh database that has no view yet.
        db.execSQL("DROP VIEW IF EXISTS view_contents");

        StringBuilder queryString = new StringBuilder();

        queryString.append("CREATE VIEW ").append("view_contents")
                .append(" AS")
                .append(" SELECT ")
                .append("A._id AS _id,")
                .append("B._id AS media_id,")
                .append("B.status AS media_status,")
                .append("A.status AS content_status,")
                .append("recipient_ids").append(", ")
                .append("media_data_str").append(", ")
                .append("content_cnt").append(", ")
                .append("date").append(", ")
                .append("expire_date").append(", ")
                .append("media_box").append(", ")
                .append("size").append(", ")
                .append("error").append(", ")
                .append("media_data_int1").append(", ")
                .append("media_data_int2").append(", ")
                .append("media_data_str").append(", ")
                .append("app").append(", ")
                .append("media_progress").append(", ")
                .append("media_progress_real").append(", ")

                .append("content_type").append(", ")
                .append("local_file").append(", ")
                .append("filename").append(", ")
                .append("remote_uri").append(", ")
                .append("thumbnail_uri").append(", ")
                .append("thumbnail_small_uri").append(", ")
                .append("file_size").append(", ")
                .append("share_code").append(", ")
                .append("share_type").append(", ")
                .append("share_code_url").append(", ")

                .append("badge_status").append(", ")
                .append("share_code_expire_date").append(", ")
                .append("to_list").append(", ")
                .append("progress")
                .append(" FROM ").append("content").append(" AS A")
                .append(" LEFT JOIN ").append("media").append(" AS B")
                .append(" ON ").append(" A.").append("media_id").append("=").append("B._id");

        db.execSQL(queryString.toString());
    }

    private void createMediaTriggers(SQLiteDatabase db) {
        db.execSQL(Triggers.TRIGGER_DELETE_CONTENTS_ON_DELETE_MEDIA);
        db.execSQL(Triggers.TRIGGER_UPDATE_CHUNKS_ON_CANCEL_MEDIA);
    }

    /**
     * _id INTEGER PRIMARY KEY aliases the rowid, so rows inserted with an explicit _id during
     * migration keep that id.
     */
    private void createAddressTable(SQLiteDatabase db) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("CREATE TABLE ").append("address").append(" (")
                .append("_id INTEGER PRIMARY KEY,")
                .append("address").append(" TEXT")
                .append(")");
        db.execSQL(queryString.toString());
    }

    /**
     * There is no key or unique constraint, so duplicate rows are accepted. frequnce is 1 when an
     * insert leaves it out. group_image is added later by the version-7 step.
     */
    private void createRecentContactTable(SQLiteDatabase db) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("CREATE TABLE ").append("recent_share_contacts").append(" (")
                .append("media_id").append(" LONG,")
                .append("lookup_uris").append(" TEXT,")
                .append("phone_numbers").append(" TEXT,")
                .append("group_count").append(" INTEGER,")
                .append("time_stamp").append(" INTEGER,")
                .append("frequnce").append("  INTEGER NOT NULL DEFAULT 1")
                .append(");");

        db.execSQL(queryString.toString());
    }

    /**
     * AUTOINCREMENT means an id from a deleted row is never reused. media_id holds media._id,
     * which the delete and cancel triggers match on. The progress column is added later by the
     * version-5 step.
     */
    private void createContentTable(SQLiteDatabase db) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("CREATE TABLE ").append("content").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("media_id").append(" INTEGER,")
                .append("content_type").append(" TEXT,")
                .append("local_file").append(" TEXT,")
                .append("filename").append(" TEXT, ")
                .append("remote_uri").append(" TEXT,")
                .append("thumbnail_uri").append(" TEXT,")
                .append("thumbnail_small_uri").append(" TEXT,")
                .append("chunk_size").append(" INTEGER,")
                .append("status").append(" INTEGER NOT NULL DEFAULT ").append(0).append(",")
                .append("file_size").append(" INTEGER")
                .append(");");

        db.execSQL(queryString.toString());
    }

    /**
     * One row per package name, because packge_name is the primary key. The count and time columns
     * start at 0. Only the version-6 step creates this table.
     */
    private void createAppUsageStatsTable(SQLiteDatabase db) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("CREATE TABLE ").append("app_usage_stats").append(" (")
                .append("packge_name").append(" TEXT PRIMARY KEY,")
                .append("last_time_stamp").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("launch_count").append(" INTEGER NOT NULL DEFAULT 0")
                .append(");");

        db.execSQL(queryString.toString());
    }

    /**
     * UNIQUE(media_box, token) makes an insert fail for a second row with the same pair. SQLite
     * treats NULLs as distinct, so rows with a null token never clash. media_box defaults to 2 and
     * share_type to -1. share_id is 0 unless migration fills it. badge_status and
     * share_code_expire_date are added by the version 2 and 3 steps.
     */
    private void createMediaTable(SQLiteDatabase db) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("CREATE TABLE ").append("media").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("recipient_ids").append(" TEXT,")
                .append("content_cnt").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("date").append(" INTEGER,")
                .append("expire_date").append(" INTEGER,")
                .append("media_box").append(" INTEGER NOT NULL DEFAULT ").append(2).append(",")
                .append("size").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("status").append(" INTEGER NOT NULL DEFAULT ").append(0).append(", ")
                .append("error").append(" INTEGER, ")
                .append("token").append(" TEXT, ")
                .append("media_data_int1").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("media_data_int2").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("media_data_str").append(" TEXT,")
                .append("preview").append(" TEXT,")
                .append("cid").append(" TEXT,")
                .append("media_progress").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("app").append(" TEXT,")
                .append("to_list").append(" TEXT,")
                .append("dir").append(" TEXT,")
                .append("media_progress_real").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("sender_imsi").append(" TEXT,")
                .append("media_data_str2").append(" TEXT,")
                .append("share_id").append(" INTEGER NOT NULL DEFAULT 0,")
                .append("share_code").append(" TEXT,")
                .append("share_type").append(" INTEGER NOT NULL DEFAULT -1,")
                .append("share_code_url").append(" TEXT,")

                .append(" UNIQUE (")
                .append("media_box").append(", ")
                .append("token").append("));");

        db.execSQL(queryString.toString());
    }

    /**
     * Stores the fixed default quota of 2147483648, the same value RQuotaProvider falls back to.
     * It then resets the quota through EnhancedShareWrapper using the application context.
     */
    private void insertInitialQuotaValue() {
        RQuota.putQuota(2147483648L);
        EnhancedShareWrapper.resetQuota(CommonApplication.getContext());
    }

    /**
     * newVersion is not used. Every step above oldVersion runs, which brings the schema to DB_VER.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(oldVersion, db);
    }

    /**
     * Runs each step whose threshold is above oldVersion, in ascending order, all in one
     * transaction. For example, oldVersion 4 runs the steps for 5, 6 and 7, and onCreate's value
     * of 1 runs all of them. Each schema change catches SQLException and only logs it, so a column
     * or table that already exists doesn't stop the later steps.
     */
    private void upgradeDatabase(int oldVersion, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            if (oldVersion < 2) {
                try {
                    db.execSQL("ALTER TABLE media ADD COLUMN badge_status INTEGER NOT NULL DEFAULT 1");
                } catch (SQLException e) {
                    RLog.d("upgradeDatabase oldVersion : " + oldVersion + " e : " + Log.getStackTraceString(e), TAG);
                }

                RLog.d("upgradeDatabase add column BADGE_STATUS.", TAG);
            }

            if (oldVersion < 3) {
                try {
                    db.execSQL("ALTER TABLE media ADD COLUMN share_code_expire_date INTEGER NOT NULL DEFAULT -1");
                } catch (SQLException e) {
                    RLog.d("Add column error column name : " + oldVersion + " e : " + Log.getStackTraceString(e), TAG);
                }

                RLog.d("upgradeDatabase add column SHARE_CODE_EXPIRE_DATE.", TAG);
            }

            if (oldVersion < 5) {
                try {
                    db.execSQL("ALTER TABLE content ADD COLUMN progress INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    RLog.d("upgradeDatabase oldVersion : " + oldVersion + " e : " + Log.getStackTraceString(e), TAG);
                }

                // Unlike the ALTER above, a failure here is not caught. It skips
                // setTransactionSuccessful, so endTransaction rolls back every step and the
                // exception reaches the caller.
                updateContentsView(db);

                RLog.d("upgradeDatabase add column PROGRESS_INFLIGHT.", TAG);
            }

            if (oldVersion < 6) {
                try {
                    createAppUsageStatsTable(db);
                } catch (SQLException e) {
                    RLog.d("upgradeDatabase oldVersion : " + oldVersion + " e : " + Log.getStackTraceString(e), TAG);
                }

                RLog.d("upgradeDatabase create AppUsageStats TABLE.", TAG);
            }

            if (oldVersion < 7) {
                try {
                    db.execSQL("ALTER TABLE recent_share_contacts ADD COLUMN group_image BLOB");
                } catch (SQLException e) {
                    RLog.d("upgradeDatabase oldVersion : " + oldVersion + " e : " + Log.getStackTraceString(e), TAG);
                }

                RLog.d("upgradeDatabase add column RecentShareContacts.GROUP_IMAGE", TAG);
            }

            // Reached only when no uncaught exception was thrown. endTransaction in the finally
            // block then commits; otherwise it rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies rows from a legacy database, preferring the copy file over the original. If neither
     * file exists, migration is marked done and nothing is opened.
     */
    private void migrateSdkDb(SQLiteDatabase db) {
        RLog.d("migrateSdkDb.", TAG);
        File sdkDbFileCopy = mContext.getDatabasePath(SDK_DB_FILE_COPY);
        File sdkDbFile = mContext.getDatabasePath(SDK_DB_FILE);
        boolean needDelete = false;
        String path;

        if (sdkDbFileCopy.exists()) {
            needDelete = true;
            RLog.d("sdkDbMigration. query from copied database", TAG);
            path = sdkDbFileCopy.getAbsolutePath();
        } else if (sdkDbFile.exists()) {
            RLog.d("sdkDbMigration. query from old database", TAG);
            path = sdkDbFile.getAbsolutePath();
        } else {
            RLog.d("sdkDbMigration. no old database", TAG);
            Pref.getInstance().setDbMigrationDone(true);
            return;
        }

        // Opened read-only, so the legacy file is only read and never written.
        SQLiteDatabase sdkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // All four table copies commit together as one transaction, rather than one commit per
        // inserted row.
        db.beginTransaction();

        migrateAddressTable(db, sdkDb);
        migrateContentTable(db, sdkDb);
        migrateMediaTable(db, sdkDb);
        migrateRecentShareContactTable(db, sdkDb);

        db.setTransactionSuccessful();
        db.endTransaction();

        sdkDb.close();

        // The copied database is temporary; the original one is kept and only marked as migrated
        if (needDelete) {
            sdkDbFileCopy.delete();
        } else {
            Pref.getInstance().setDbMigrationDone(true);
        }
    }

    /**
     * Copies _id and address from each legacy row. A missing legacy table is only logged, and the
     * remaining tables are still migrated.
     */
    private void migrateAddressTable(SQLiteDatabase db, SQLiteDatabase sdkDb) {
        if (!checkTable(sdkDb, "address")) {
            RLog.d("migrateAddressTable. table doesn't exist", TAG);
        } else {
            Cursor cursor = sdkDb.query("address", null, null, null, null, null, null);
            if (cursor == null) {
                RLog.d("migrateAddressTable. cursor null", TAG);
            } else {
                String[] projection = {"_id",
                        "address"};
                while (cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    makeContentValues(cursor, projection, contentValues);
                    // The values are empty only when the legacy table has none of the listed
                    // columns. In that case every row is skipped, not inserted as blank.
                    if (contentValues.size() != 0)
                        db.insert("address", null, contentValues);
                }

                cursor.close();
            }
        }
    }

    private void migrateContentTable(SQLiteDatabase db, SQLiteDatabase sdkDb) {
        if (!checkTable(sdkDb, "content")) {
            RLog.d("migrateContentTable. table doesn't exist", TAG);
        } else {
            Cursor cursor = sdkDb.query("content", null, null, null, null, null, null);
            if (cursor == null) {
                RLog.d("migrateContentTable. cursor null", TAG);
            } else {
                // Listed columns that are absent from the legacy content table take their defaults
                // here. The newer progress column is not read, so it stays 0.
                String[] projection = {"_id",
                        "chunk_size",
                        "content_type",
                        "file_size",
                        "filename",
                        "local_file",
                        "media_id",
                        "remote_uri",
                        "status",
                        "thumbnail_small_uri",
                        "thumbnail_uri"};
                while (cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    makeContentValues(cursor, projection, contentValues);

                    if (contentValues.size() != 0)
                        db.insert("content", null, contentValues);
                }

                cursor.close();
            }
        }
    }

    private void migrateMediaTable(SQLiteDatabase db, SQLiteDatabase sdkDb) {
        if (!checkTable(sdkDb, "media")) {
            RLog.d("migrateMediaTable. table doesn't exist", TAG);
        } else {
            Cursor cursor = sdkDb.query("media", null, null, null, null, null, null);
            if (cursor == null) {
                RLog.d("migrateMediaTable. cursor null", TAG);
            } else {
                // share_code, share_type and share_code_url are not copied, so migrated rows get
                // null, -1 and null for them.
                String[] projection = {"_id",
                        "recipient_ids",
                        "content_cnt",
                        "date",
                        "expire_date",
                        "media_box",
                        "size",
                        "status",
                        "error",
                        "token",
                        "media_data_int1",
                        "media_data_int2",
                        "media_data_str",
                        "preview",
                        "cid",
                        "media_progress",
                        "app",
                        "to_list",
                        "dir",
                        "media_progress_real",
                        "sender_imsi",
                        "media_data_str2"};
                while (cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    int COL_ID = cursor.getColumnIndex("_id");
                    // The legacy _id is also stored as share_id, so the migrated row keeps a link
                    // to its old id.
                    int id = cursor.getInt(COL_ID);

                    makeContentValues(cursor, projection, contentValues);
                    contentValues.put("share_id", id);
                    // Unlike the other tables, every row is inserted because share_id is always
                    // set. A row that repeats a (media_box, token) pair already present fails the
                    // unique constraint and is not added; SQLiteDatabase.insert returns -1 rather
                    // than throwing.
                    db.insert("media", null, contentValues);
                }

                cursor.close();
            }
        }
    }

    private void migrateRecentShareContactTable(SQLiteDatabase db, SQLiteDatabase sdkDb) {
        if (!checkTable(sdkDb, "recent_share_contacts")) {
            RLog.d("migrateRecentShareContactTable. table doesn't exist", TAG);
        } else {
            Cursor cursor = sdkDb.query("recent_share_contacts", null, null, null, null, null, null);
            if (cursor == null) {
                RLog.d("migrateRecentShareContactTable. cursor null", TAG);
            } else {
                // group_image is not in this projection, so migrated contacts have no image.
                String[] projection = {"media_id",
                        "lookup_uris",
                        "phone_numbers",
                        "group_count",
                        "time_stamp",
                        "frequnce"};
                while (cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    makeContentValues(cursor, projection, contentValues);
                    if (contentValues.size() != 0)
                        db.insert("recent_share_contacts", null, contentValues);
                }

                cursor.close();
            }
        }
    }

    /**
     * Checks sqlite_master for a table with exactly this name. It returns true only when at least
     * one row matches, and a null cursor counts as missing.
     */
    private boolean checkTable(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + table + "';", null);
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
     * Copies each listed column that the cursor has, reading every value as a string whatever its
     * stored type; null cells are put as null. Columns the cursor lacks (index -1) are left out,
     * so the target column's default applies. For example, a legacy content table without status
     * yields ten entries, and the new row gets status 0. Numeric text such as "42" is stored as an
     * integer in INTEGER columns because of SQLite column affinity.
     */
    private void makeContentValues(Cursor cursor, String[] projection, ContentValues contentValues) {
        for (String column : projection) {
            int col = cursor.getColumnIndex(column);
            if (col != -1) {
                String value = cursor.getString(col);
                contentValues.put(column, value);
            }
        }
    }
}
