/*
 * Creates and upgrades the local SQLite store for shared media transfers through one process-wide
 * helper bound to a single database file. onCreate builds the address, chunk, quota, group and
 * global settings tables, then runs the versioned upgrade path from version 1, so new installs and
 * upgraded ones reach the same schema. onUpgrade may first copy the database file aside, then runs
 * that same path from the stored version. Whenever the stored version is below 27, the media and
 * content tables, the view joining them and their triggers are dropped and rebuilt, not altered.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate when the file has no schema version yet and onUpgrade when the
 * stored version is lower than DB_VER, passing the open database to both.
 */
public class DBHelper extends SQLiteOpenHelper {

  public static final String DB_FILE = "rshare.db";
  /**
   * Both names are resolved with getDatabasePath, so the copy sits next to the live file in the
   * app's database folder.
   */
  public static final String DB_FILE_COPY = "rshare_copy.db";

  /**
   * Raising this only changes the schema if upgradeDatabase gains a branch for the new number,
   * since its highest threshold is below 27 and every existing branch is skipped for an old
   * version of 27.
   */
  private static final int DB_VER = 27;
  private static final String TAG = DBHelper.class.getSimpleName();

  private static DBHelper sInstance;
  /**
   * Static and overwritten by each constructor call; copyShareDatabase and onUpgrade read it
   * because copyShareDatabase is static.
   */
  private static Context mContext;

  private DBHelper(Context context) {
    super(context, DB_FILE, null, DB_VER);
    mContext = context;
  }

  /**
   * Only the first caller's context builds the helper; later calls return the same instance and
   * ignore their argument.
   */
  public static synchronized DBHelper getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new DBHelper(context);
    }

    return sInstance;
  }

  private static void copyShareDatabase() {

    File f1 = mContext.getDatabasePath(DB_FILE);
    File f2 = mContext.getDatabasePath(DB_FILE_COPY);

    // A missing database file is not an error, and no copy is made.
    if (f1 == null || !f1.exists()) {
      return;
    }

    try {
      FileInputStream fis = new FileInputStream(f1);
      try {
        // FileOutputStream truncates an existing copy, so each run replaces any earlier one
        // instead of appending to it.
        FileOutputStream newfos = new FileOutputStream(f2);
        try {
          int readcount;
          byte[] buffer = new byte[1024];
          // read returns -1 at end of file, and only readcount bytes of each 1024-byte block are
          // written, so a short final block is copied exactly.
          while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
            newfos.write(buffer, 0, readcount);
          }
        } finally {
          newfos.close();
        }
      } finally {
        fis.close();
      }
    } catch (Exception e) {
      // Any failure is only logged, so onUpgrade continues with the schema upgrade whether or not
      // the copy exists.
      RLog.e("db copy error exception.", TAG);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // These tables must exist before the upgrade run that follows: the step below 14 alters quota,
    // and the step below 25 migrates group_folder_token into group_info. With oldVersion 1 every
    // branch runs, so a new file also ends with group_info, media, content, the view and all four
    // triggers.
    createAddressTable(db);
    createChunkTable(db);
    createQuotaTable(db);
    createGroupInfoTable(db);
    createSettingGlobalTable(db);

    // Runs every upgrade step to build the remaining tables, views and triggers.
    upgradeDatabase(1, db);
  }

  private void createSettingGlobalTable(SQLiteDatabase db) {
    // UNIQUE ON CONFLICT REPLACE makes a second insert with the same name delete the old row and
    // add a new one, so the table keeps one value per setting name.
    String SQL_CREATE_GLOBAL_TABLE = "CREATE TABLE " + "global" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name" + " TEXT UNIQUE ON CONFLICT REPLACE," +
            "value" + " TEXT" +
            ");";

    db.execSQL(SQL_CREATE_GLOBAL_TABLE);

    String SQL_CREATE_GLOBAL_INDEX = "CREATE INDEX globalIndex1 ON " + "global" +
            " (" + "name" + ");";

    db.execSQL(SQL_CREATE_GLOBAL_INDEX);

    // Defaults are written right after the table exists, so readers can expect each of these names
    // to have a row on a newly created database.
    insertInitialSettingGlobalValue(db);

  }

  private void insertInitialSettingGlobalValue(SQLiteDatabase db) {

    ContentValues cvs1 = new ContentValues(2);
    cvs1.put("name", "setting_file_noti_screen_on");
    // Values of any Java type are stored in the TEXT column, so 1 here is kept as the text "1" by
    // SQLite type affinity.
    cvs1.put("value", 1);

    ContentValues cvs2 = new ContentValues(2);
    cvs2.put("name", "setting_file_noti_screen_off");
    cvs2.put("value", 2);

    ContentValues cvs3 = new ContentValues(2);
    cvs3.put("name", "setting_rshare_noti_sound");
    // The system default notification sound URI is stored as a string.
    String uri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    cvs3.put("value", uri);

    ContentValues cvs4 = new ContentValues(2);
    cvs4.put("name", "setting_rshare_noti_vibrate");
    cvs4.put("value", 1);

    ContentValues cvs5 = new ContentValues(2);
    cvs5.put("name", "setting_rshare_noti_led");
    cvs5.put("value", 1);

    ContentValues cvs6 = new ContentValues(2);
    cvs6.put("name", "setting_send_via_mms");
    cvs6.put("value", 0);

    ContentValues cvs7 = new ContentValues(2);
    cvs7.put("name", "feature_debug_mode");
    // Feature flags are read once, when the table is created; later changes to these static fields
    // do not update the stored rows.
    cvs7.put("value", Feature.sUseDebugMode);

    ContentValues cvs8 = new ContentValues(2);
    cvs8.put("name", "feature_first_chunk_enabled");
    cvs8.put("value", Feature.sFirstSmallChunkEnabled);

    ContentValues cvs9 = new ContentValues(2);
    cvs9.put("name", "feature_multi_download");
    cvs9.put("value", Feature.sMultipleDownloadEnabled);


    ContentValues cvs10 = new ContentValues(2);
    cvs10.put("name", "feature_setting_permission_check");
    cvs10.put("value", Feature.sEnableSettingPermissionCheck);


    ContentValues cvs11 = new ContentValues(2);
    cvs11.put("name", "feature_tdk_log_enabled");
    cvs11.put("value", Feature.sTdkLogEnabled);

    ContentValues cvs12 = new ContentValues(2);
    cvs12.put("name", "feature_use_my_ors");
    cvs12.put("value", Feature.sUseMyOrs);

    ContentValues cvs13 = new ContentValues(2);
    cvs13.put("name", "server_ors");
    cvs13.put("value", "http://relay-dev.example");

    ContentValues cvs14 = new ContentValues(2);
    cvs14.put("name", "chunk_size");
    // Chunk size and multi-upload size come from Config at creation time and are fixed in the
    // table afterward.
    cvs14.put("value", Config.getMaxChunkSize());


    ContentValues cvs15 = new ContentValues(2);
    cvs15.put("name", "multi_upload_size");
    cvs15.put("value", Config.MULTI_UPLOAD_SIZE);

    ContentValues cvs16 = new ContentValues(2);
    cvs16.put("name", "setting_noti_timestamp");
    cvs16.put("value", 0);


    ContentValues cvs17 = new ContentValues(2);
    cvs17.put("name", "setting_download_folder");
    // Builds the download folder as the external storage root plus "/Download".
    cvs17.put("value", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");

    // All seventeen inserts commit together; if one throws, endTransaction without
    // setTransactionSuccessful rolls back the whole batch.
    db.beginTransaction();

    try {
      db.insert("global", null, cvs1);
      db.insert("global", null, cvs2);
      db.insert("global", null, cvs3);
      db.insert("global", null, cvs4);
      db.insert("global", null, cvs5);
      db.insert("global", null, cvs6);
      db.insert("global", null, cvs7);
      db.insert("global", null, cvs8);
      db.insert("global", null, cvs9);
      db.insert("global", null, cvs10);
      db.insert("global", null, cvs11);
      db.insert("global", null, cvs12);
      db.insert("global", null, cvs13);
      db.insert("global", null, cvs14);
      db.insert("global", null, cvs15);
      db.insert("global", null, cvs16);
      db.insert("global", null, cvs17);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private void createAddressTable(SQLiteDatabase db) {
    StringBuilder query = new StringBuilder();
    // A two-column table whose integer primary key is SQLite's rowid alias, so inserts without _id
    // get the next rowid.
    query.append("CREATE TABLE ").append("address").append(" (").append("_id").append(" INTEGER PRIMARY KEY,").append("address").append(" TEXT").append(");");
    db.execSQL(query.toString());
  }

  private void createContentsView(SQLiteDatabase db) {
    final String A = "A";
    final String B = "B";

    StringBuilder query = new StringBuilder();
    // Both tables have _id and status columns, so those are qualified and renamed to _id,
    // media_id, media_status and content_status. The other columns are left unqualified and must
    // each exist in only one of the two tables, or the view fails with an ambiguous column name.
    // LEFT JOIN keeps content rows with no matching media, with the media columns null.
    query.append("CREATE VIEW ")
            .append("view_contents")
            .append(" AS")
            .append(" SELECT A.").append("_id").append(" AS ").append("_id")
            .append(", B.").append("_id").append(" AS ").append("media_id")
            .append(", B.").append("status").append(" AS ").append("media_status")
            .append(", A.").append("status").append(" AS ").append("content_status")
            .append(", ").append("recipient_ids")
            .append(", ").append("content_count")
            .append(", ").append("complete_count")
            .append(", ").append("date")
            .append(", ").append("expire_date")
            .append(", ").append("media_box")
            .append(", ").append("size")
            .append(", ").append("web_url")
            .append(", ").append("error")
            .append(", ").append("error_detail")
            .append(", ").append("description")
            .append(", ").append("media_progress")
            .append(", ").append("media_progress_real")
            .append(", ").append("to_list")
            .append(", ").append("app")
            .append(", ").append("content_type")
            .append(", ").append("path")
            .append(", ").append("filename")
            .append(", ").append("public_url")
            .append(", ").append("thumbnail_uri")
            .append(", ").append("thumbnail_small_uri")
            .append(", ").append("chunk_count")
            .append(", ").append("chunk_complete_count")
            .append(", ").append("progress")
            .append(", ").append("begin")
            .append(", ").append("end")
            .append(", ").append("file_size")
            .append(", ").append("duration_time")
            .append(", ").append("share_type")
            .append(", ").append("tag")
            .append(", ").append("silence_push")
            .append(" FROM ")
            .append("content")
            .append(" AS ")
            .append(A)
            .append(" LEFT JOIN ")
            .append("media")
            .append(" AS ")
            .append(B)
            .append(" ON ")
            .append(A).append(".").append("media_id").append("=")
            .append(B).append(".").append("_id")
            .append(';');

    db.execSQL(query.toString());
  }

  private interface Triggers {
    /**
     * Deleting a media row deletes every content row whose media_id points at it.
     */
    String TRIGGER_DELETE_CONTENTS_ON_DELETE_MEDIA = "CREATE TRIGGER delete_contents_on_delete_media AFTER DELETE ON media BEGIN    DELETE FROM content   WHERE media_id=old._id;END;";
    /**
     * Adds the change in a content row's progress to its media's media_progress: moving progress
     * from 40 to 70 adds 30, and moving it back to 50 subtracts 20.
     */
    String TRIGGER_UPDATE_PROGRESS_ON_CONTENT_PROGRESS = "CREATE TRIGGER update_progress_on_update_content_progress AFTER UPDATE OF progress ON content  BEGIN     UPDATE media    SET media_progress=media_progress + (new.progress- old.progress)  WHERE _id=old.media_id;END;";
    /**
     * Fires on every update of status that sets it to 3, so each such update adds one to the
     * media's complete_count.
     */
    String TRIGGER_UPDATE_COMPLETED_CONTENT_COUNT_ON_CONTENT_COMPLETE = "CREATE TRIGGER update_completed_content_count_on_update_content_complete AFTER UPDATE OF status ON content  WHEN new.status= 3 BEGIN     UPDATE media    SET complete_count=complete_count+1 WHERE _id=old.media_id;END;";
    /**
     * When a media row's status is set to 201, every content row of that media has its status
     * reset to 0.
     */
    String TRIGGER_UPDATE_CHUNKS_ON_CANCEL_MEDIA = "CREATE TRIGGER update_chunks_on_cancel_media AFTER UPDATE OF status ON media  WHEN new.status= 201 BEGIN     UPDATE content    SET status=0 WHERE media_id=old._id;END;";
  }

  private void createContentTriggers(SQLiteDatabase db) {
    // content must already exist, because the trigger is created on it and the progress trigger
    // updates media.
    db.execSQL(Triggers.TRIGGER_UPDATE_COMPLETED_CONTENT_COUNT_ON_CONTENT_COMPLETE);
    db.execSQL(Triggers.TRIGGER_UPDATE_PROGRESS_ON_CONTENT_PROGRESS);
  }

  private void createMediaTriggers(SQLiteDatabase db) {
    // media must already exist for these triggers; dropping media or content later removes their
    // triggers too, which is why upgradeDatabase recreates them after each rebuild.
    db.execSQL(Triggers.TRIGGER_DELETE_CONTENTS_ON_DELETE_MEDIA);
    db.execSQL(Triggers.TRIGGER_UPDATE_CHUNKS_ON_CANCEL_MEDIA);
  }

  private void createChunkTable(SQLiteDatabase db) {
    StringBuilder query = new StringBuilder();
    // chunk_status starts at -1 unless an insert sets it.
    query.append("CREATE TABLE ").append("chunk").append(" (")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("content_id").append(" INTEGER,")
            .append("chunk_index").append(" INTEGER,")
            .append("chunk_status").append(" INTEGER NOT NULL DEFAULT -1, ")
            .append("byte_offset").append(" INTEGER,")
            .append("byte_length").append(" INTEGER")
            .append(");");
    db.execSQL(query.toString());
  }

  private void createGroupInfoTable(SQLiteDatabase db) {
    StringBuilder query = new StringBuilder();
    // The legacy group table; onCreate creates it so that the step below 25 can migrate it into
    // group_info.
    query.append("CREATE TABLE ").append("group_folder_token").append(" (").
            append("_id").append(" INTEGER PRIMARY KEY,").
            append("group_id").append(" INTEGER UNIQUE,").
            append("folder_token").append(" TEXT UNIQUE,").
            append("content_token").append(" TEXT UNIQUE").
            append(");");
    db.execSQL(query.toString());
  }

  private void createContentTable(SQLiteDatabase db) {
    StringBuilder query = new StringBuilder();

    // Column defaults of 0 mean a new content row starts with zero progress and zero counts, so
    // the progress trigger computes deltas from 0.
    query.append("CREATE TABLE ").append("content").append(" (").
            append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").
            append("media_id").append(" INTEGER,").
            append("content_type").append(" TEXT,").
            append("path").append(" TEXT,").
            append("filename").append(" TEXT, ").
            append("public_url").append(" TEXT,").
            append("thumbnail_uri").append(" TEXT,").
            append("thumbnail_small_uri").append(" TEXT,").
            append("upload_key").append(" TEXT,").
            append("chunk_size").append(" INTEGER,").
            append("chunk_count").append(" INTEGER NOT NULL DEFAULT 0,").
            append("chunk_complete_count").append(" INTEGER NOT NULL DEFAULT 0,").
            append("status").append(" INTEGER NOT NULL DEFAULT ").append(0).append(", ").
            append("progress").append(" INTEGER NOT NULL DEFAULT 0,").
            append("begin").append(" INTEGER NOT NULL DEFAULT 0,").
            append("end").append(" INTEGER NOT NULL DEFAULT 0,").
            append("file_size").append(" INTEGER,").
            append("tag").append(" TEXT,").
            append("progress_real").append(" INTEGER NOT NULL DEFAULT 0").
            append(");");
    db.execSQL(query.toString());
  }

  private void createMediaTable(SQLiteDatabase db) {

    StringBuilder query = new StringBuilder();
    // The UNIQUE pair (media_box, contents_token) rejects a second row with the same box and
    // token; SQLite treats NULL tokens as distinct, so rows without a token are never rejected by
    // it.
    query.append("CREATE TABLE ").append("media").append(" (").
            append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").
            append("recipient_ids").append(" TEXT,").
            append("content_count").append(" INTEGER NOT NULL DEFAULT 0,").
            append("complete_count").append(" INTEGER NOT NULL DEFAULT 0,").
            append("date").append(" INTEGER,").
            append("expire_date").append(" INTEGER,").
            append("media_box").append(" INTEGER NOT NULL DEFAULT ").append(2).append(",").
            append("size").append(" INTEGER NOT NULL DEFAULT 0,").
            append("web_url").append(" TEXT,").
            append("status").append(" INTEGER NOT NULL DEFAULT ").append(0).append(",").
            append("error").append(" INTEGER, ").
            append("error_detail").append(" TEXT, ").
            append("contents_token").append(" TEXT, ").
            append("preview").append(" TEXT,").
            append("cid").append(" TEXT,").
            append("media_progress").append(" INTEGER NOT NULL DEFAULT 0,").
            append("description").append(" TEXT,").
            append("thumb").append(" TEXT,").
            append("req_token").append(" INTEGER,").
            append("to_list").append(" TEXT,").
            append("dir").append(" TEXT,").
            append("media_progress_real").append(" INTEGER NOT NULL DEFAULT 0,").
            append("sender_imsi").append(" TEXT,").
            append("share_type").append(" INTEGER DEFAULT 0,").
            append("push").append(" INTEGER DEFAULT 2,").
            append("multi_upload_type").append(" INTEGER DEFAULT 0,").
            append("gcm_type").append(" INTEGER DEFAULT 0,").
            append("lock_key").append(" TEXT,").
            append("app").append(" TEXT,").
            append("duration_time").append(" TEXT,").
            append("silence_push").append(" INTEGER DEFAULT 0,").
            append(" UNIQUE ").
            append("(").
            append("media_box").append(",").
            append("contents_token").
            append(")").
            append(");");
    db.execSQL(query.toString());
  }

  private void createQuotaTable(SQLiteDatabase db) {
    StringBuilder query = new StringBuilder();
    // quota has no primary key, and two more columns are added to it by the steps below 14 and
    // below 15.
    query.append("CREATE TABLE ").append("quota").append(" (").
            append("byte_usage").append(" INTEGER, ").
            append("byte_sending").append(" INTEGER NOT NULL DEFAULT 0, ").
            append("timestamp").append(" INTEGER NOT NULL DEFAULT 0, ").
            append("quota").append(" INTEGER NOT NULL DEFAULT 0").
            append(");");
    db.execSQL(query.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The file copy happens only for versions below 22, only when isCoreAppsAgent is true, and
    // only while the stored migration flag is false; it runs before any schema change so the copy
    // holds the old schema.
    if (oldVersion < 22 && (EnhancedFeatures.isCoreAppsAgent(mContext)) && !Pref.getInstance().getDbMigrationDone()) {
      copyShareDatabase();
    }
    // The same stepwise routine onCreate uses, so an upgrade from 20 runs only the steps for
    // versions below 25 and below 27.
    upgradeDatabase(oldVersion, db);
  }

  /**
   * Every row of media and content is lost here; the three legacy tables are removed without being
   * recreated.
   */
  private void dropTables(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS send_result");
    db.execSQL("DROP TABLE IF EXISTS block");
    db.execSQL("DROP TABLE IF EXISTS recent_share_contacts");

    db.execSQL("DROP TABLE IF EXISTS media");
    db.execSQL("DROP TABLE IF EXISTS content");
    db.execSQL("DROP VIEW IF EXISTS " + "view_contents");
  }

  private void upgradeDatabase(int oldVersion, SQLiteDatabase db) {
    // Every step below shares one transaction, so an exception in any step rolls back all of them
    // and propagates to the caller.
    db.beginTransaction();
    try {
      // Each check uses its own threshold and is not chained with else, so a low oldVersion runs
      // every later step in order.
      if (oldVersion < 14) {
        db.execSQL("ALTER TABLE quota ADD COLUMN last_reset_time TEXT");
      }
      if (oldVersion < 15) {
        db.execSQL("ALTER TABLE quota ADD COLUMN uploaded_file_count INTEGER DEFAULT 0");
      }
      if (oldVersion < 25) {
        migrationGroupInfoTable(db);
      }

      // The rebuild order matters: the view and triggers reference media and content, so both
      // tables are created first.
      if (oldVersion < 27) {
        dropTables(db);
        createMediaTable(db);
        createContentTable(db);
        createContentsView(db);
        createMediaTriggers(db);
        createContentTriggers(db);
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private void migrationGroupInfoTable(SQLiteDatabase db) throws SQLException {
    StringBuilder createTableQuery = new StringBuilder();
    // group_info is created before the legacy table is checked, so it exists even when there is
    // nothing to migrate.
    createTableQuery.append("CREATE TABLE ").append("group_info").append(" (").
            append("_id").append(" INTEGER PRIMARY KEY,").
            append("group_id").append(" INTEGER UNIQUE,").
            append("folder_token").append(" TEXT UNIQUE,").
            append("contents_token").append(" TEXT UNIQUE,").
            append("ors_region_url").append(" TEXT,").
            append("public_url").append(" TEXT").
            append(");");
    db.execSQL(createTableQuery.toString());

    // On a new database this branch still runs, because onCreate created the legacy table; it then
    // copies zero rows.
    if (isExistTable("group_folder_token", db)) {
      // Renaming first clears the legacy name and keeps the old rows readable as the backup source
      // for the copy.
      db.execSQL("ALTER TABLE group_folder_token RENAME TO group_folder_token_backup;");
      // The same list is used twice: joined as is for the SELECT, then renamed in place for the
      // INSERT target, so the two column lists line up by position.
      List<String> originColumnList = getTableColumns("group_folder_token_backup", db);
      String originColumn = TextUtils.join(",", originColumnList);

      convertGroupInfoColumns(originColumnList);
      String convertColumn = TextUtils.join(",", originColumnList);

      StringBuilder insertDataQuery = new StringBuilder();
      // For the legacy columns _id, group_id, folder_token and content_token this gives INSERT
      // INTO group_info (_id,group_id,folder_token,contents_token) SELECT
      // _id,group_id,folder_token,content_token. Every old column, after renaming, must exist in
      // group_info or the statement throws.
      insertDataQuery.append("INSERT INTO ").append("group_info").append(" (")
              .append(convertColumn).append(")")
              .append(" SELECT ").append(originColumn).append(" FROM group_folder_token_backup");
      db.execSQL(insertDataQuery.toString());

      // Dropping the backup leaves group_info as the only group table.
      db.execSQL("DROP TABLE group_folder_token_backup;");
    }
  }

  private List<String> getTableColumns(String tableName, SQLiteDatabase db) {
    ArrayList<String> columns = new ArrayList<>();

    String cmd = "pragma table_info(" + tableName + ");";
    Cursor cursor = db.rawQuery(cmd, null);

    // Column order from this loop is what keeps the SELECT and INSERT lists aligned in
    // migrationGroupInfoTable.
    while (cursor.moveToNext()) {
      columns.add(cursor.getString(cursor.getColumnIndex("name")));
    }
    cursor.close();
    return columns;
  }

  private boolean isExistTable(String tableName, SQLiteDatabase db) {
    String cmd = "pragma table_info(" + tableName + ");";
    Cursor cursor = db.rawQuery(cmd, null);

    try {
      if (cursor.getCount() == 0) {
        return false;
      }
    } finally {
      cursor.close();
    }
    return true;
  }

  // Maps legacy group_folder_token column names to their group_info equivalents.
  private void convertGroupInfoColumns(List<String> columns) {
    // Names are replaced in place by index, so the list keeps its length and order; any name not
    // listed is left unchanged.
    for (int i = 0; i < columns.size(); i++) {
      String column = columns.get(i);
      if ("content_token".equals(column)) {
        columns.set(i, "contents_token");
      } else if ("folder_ors_url".equals(column)) {
        columns.set(i, "ors_region_url");
      } else if ("url".equals(column)) {
        columns.set(i, "public_url");
      }
    }
  }
}
