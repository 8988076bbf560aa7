/*
 * Opens the shop agent's SQLite database, creates the download-item and sticker tables, and
 * migrates older schemas and sticker files when the version goes up. One helper and one writable
 * SQLiteDatabase are cached in static fields behind double-checked locking, and getDbInstance is
 * the way in. close() clears both caches, so the next getDbInstance builds a new helper and
 * reopens the database. The Context given when the helper was last built is kept statically, and
 * the upgrade code and changePath use it to find sticker directories and to reach the provider.
 */
package com.samsung.android.coreapps.shop.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.RemoteException;

import com.samsung.android.coreapps.shop.database.ShopAgentContracts.DownloadItemColumns;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts.DownloadItemTable;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts.StickerItemColumns;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts.StickerItemTable;
import com.samsung.android.coreapps.shop.downloads.StickerHelper;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.File;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DataBaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "shopagent.db";
    /**
     * When a device holds an older version, raising this number makes the first open run onUpgrade
     * with the stored old version.
     */
    public static final int DATABASE_VERSION = 4;
    /**
     * Both cache fields are volatile so that the unlocked first null check in the double-checked
     * locking sees a fully built object.
     */
    private static volatile DataBaseHelper mInstance = null;
    private static volatile SQLiteDatabase db = null;
    private static Context mContext = null;

    /**
     * In the download table, the pair (category, item id) must be unique: the same item id may
     * appear once in each category, but a second row with the same pair violates the constraint.
     * The category defaults to 1, the code of ItemType.Sticker. In the sticker table, the pair
     * (item id, sticker id) must be unique.
     */
    public interface Tables {

        // DownloadItem
        String CREATE_DOWNLOAD_ITEM_TABLE = "CREATE TABLE " + DownloadItemTable.TABLE_NAME + " ("
                + DownloadItemColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DownloadItemColumns.KEY_CATEGORY + " INTEGER NOT NULL DEFAULT(1), "
                + DownloadItemColumns.KEY_ITEMID + " INTEGER NOT NULL, "
                + DownloadItemColumns.KEY_CHAR_NAME + " TEXT, "
                + DownloadItemColumns.KEY_PANEL_URL + " TEXT, "
                + DownloadItemColumns.KEY_FILE_PATH + " TEXT, "
                + DownloadItemColumns.KEY_INSTALL + " INTEGER NOT NULL DEFAULT(0), "
                + DownloadItemColumns.KEY_EXPIRATIONDATE + " INTEGER NOT NULL DEFAULT(0), "
                + DownloadItemColumns.KEY_START_DATE + " INTEGER NOT NULL DEFAULT(0), "
                + DownloadItemColumns.KEY_END_DATE + " INTEGER NOT NULL DEFAULT(0), "
                + DownloadItemColumns.KEY_LOCAL_VERSION + " INTEGER NOT NULL DEFAULT(1), "
                + DownloadItemColumns.KEY_LATEST_VERSION + " INTEGER NOT NULL DEFAULT(1), "
                + DownloadItemColumns.KEY_EXTRAS + " TEXT, "
                + " UNIQUE (" + DownloadItemColumns.KEY_CATEGORY + ", "
                        + DownloadItemColumns.KEY_ITEMID + "))";
        // StickerItem
        String CREATE_STICKER_TABLE = "CREATE TABLE " + StickerItemTable.TABLE_NAME + " ("
                + StickerItemColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + StickerItemColumns.KEY_ITEMID + " INTEGER NOT NULL, "
                + StickerItemColumns.KEY_STICKERID + " INTEGER NOT NULL, "
                + StickerItemColumns.KEY_FILE_PATH + " TEXT, "
                + StickerItemColumns.KEY_SENTTIME + " INTEGER NOT NULL DEFAULT(0), "
                + " UNIQUE (" + StickerItemColumns.KEY_ITEMID + ", "
                        + StickerItemColumns.KEY_STICKERID + "))";

    }

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The context is used only when the helper is first created; later calls return the cached
     * instance whatever context they pass.
     */
    private static DataBaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DataBaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DataBaseHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The first getWritableDatabase call creates or upgrades the schema, running onCreate or
     * onUpgrade. Taking the same class lock again inside getInstance is allowed, because Java
     * monitors are reentrant.
     */
    public static SQLiteDatabase getDbInstance(Context context) {
        if (db == null) {
            synchronized (DataBaseHelper.class) {
                if (db == null) {
                    db = getInstance(context).getWritableDatabase();
                }
            }
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Tables.CREATE_DOWNLOAD_ITEM_TABLE);
        db.execSQL(Tables.CREATE_STICKER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ShopLog.d("onUpgrade - old: " + oldVersion + " new: " + newVersion, TAG);
        // newVersion is not passed on; upgradeDatabase always migrates up to the current schema,
        // starting from oldVersion.
        upgradeDatabase(db, oldVersion);
    }

    private void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
        // each step falls through to the next one
        switch (oldVersion) {
            // Trace from version 1: the sticker table is dropped and rebuilt empty, and download
            // rows with item id 101 are deleted. Execution then falls into case 2, which renames
            // the sticker directory, and oldVersion becomes 3, so the file move below also runs.
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + StickerItemTable.TABLE_NAME);
                db.execSQL(Tables.CREATE_STICKER_TABLE);
                db.execSQL("DELETE FROM " + DownloadItemTable.TABLE_NAME + " WHERE "
                        + DownloadItemColumns.KEY_ITEMID +  " = " + "101;");
                oldVersion = 2;
            case 2:
                StickerHelper.renameStickerDirectory(mContext);
                oldVersion = 3;
        }
        // A database at version 3 skips the switch and runs only this block. Starting from 1 or 2
        // also ends up here, because the switch sets oldVersion to 3.
        if (oldVersion <= 3) {
            // move the sticker files from the old root directory to the new one
            ShopLog.d("oldversion lesser than 3", TAG);
            File dstDir = StickerHelper.getStickerRootDirectory(mContext);
            File srcDir = StickerHelper.getStickerOldRootDirectory(mContext);
            // If the old directory does not exist, nothing is copied or deleted.
            if (srcDir.exists()) {
                ShopLog.d("move files from " + srcDir.getPath() + " to "
                        + dstDir.getPath(), TAG);
                StickerHelper.copyDirectory(srcDir, dstDir);
                StickerHelper.directoryDelete(srcDir.getPath());
            }
        }
    }

    @Override
    public synchronized void close() {
        synchronized (DataBaseHelper.class) {
            mInstance = null;
            db = null;
        }
        super.close();
    }

    /**
     * For each file in the sticker root directory, this takes the item id from the file name and
     * stores the file's path in the matching download row. Each file goes through the provider as
     * its own one-operation batch. A RemoteException or OperationApplicationException is logged,
     * and the loop moves on to the next file.
     */
    public static void changePath() {
        File stickerDirectory = StickerHelper.getStickerRootDirectory(mContext);
        File location = new File(stickerDirectory.getPath());
        if (location.exists()) {
            File[] list = location.listFiles();
            for (int i = 0; i < list.length; i++) {
                try {
                    String path = list[i].getPath();
                    String fileName = list[i].getName();
                    // The item id is the text before the first dot. For example, "1234.zip" gives
                    // "1234", and a name with no dot gives the whole name. The dot is escaped
                    // because split takes a regular expression.
                    String itemId = fileName.split("\\.")[0];
                    ContentValues values = new ContentValues();
                    values.put(DownloadItemColumns.KEY_ITEMID, itemId);
                    values.put(DownloadItemColumns.KEY_FILE_PATH, path);
                    final String selection = DownloadItemColumns.KEY_ITEMID + "=?";
                    final String[] where = new String[] {
                            itemId
                    };
                    // The item id appears both in the URI path and as the selection argument, and
                    // the URI is marked with replace=true.
                    ContentProviderOperation op = ContentProviderOperation
                            .newUpdate(
                                    DataBaseUtils.appendReplaceQueryParameter(
                                            DownloadItemTable.buildUriByItemId(itemId)))
                            .withValues(values)
                            .withSelection(selection, where).build();
                    // Sending the operation through the ContentResolver under CONTENT_AUTHORITY
                    // routes it to the registered provider's applyBatch, not straight to the
                    // database.
                    DataBaseUtils.applyBatch(mContext, ShopAgentContracts.
                            CONTENT_AUTHORITY, op);
                } catch (RemoteException e) {
                    ShopLog.e(e, TAG);
                } catch (OperationApplicationException e) {
                    ShopLog.e(e, TAG);
                }
            }
        }
    }
}
