/*
 * Opens the shopagent.db SQLite file through one process-wide helper and hands out one shared
 * writable connection. getDbInstance builds the helper from the first context it is passed, then
 * caches that helper's writable database in a static volatile field. onCreate creates the
 * contents_list and sticker_item tables when the database file is first created. close clears the
 * cached connection, so the next getDbInstance call opens it again.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.ShopAgentContracts.ContentsListColumns;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.ShopAgentContracts.StickerItemColumns;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "shopagent.db";
	public static final int DATABASE_VERSION = 1;
	private static DataBaseHelper mInstance = null;
	/**
	 * Volatile so that the unlocked null check in getDbInstance sees a connection that another
	 * thread has fully published.
	 */
	private static volatile SQLiteDatabase db = null;
	private static Context mContext = null;

	private boolean testMode = true;

	public interface Tables {
        /**
         * Allows one row per (content_type, item_id) pair; content_type defaults to 1, which is
         * ItemType.Sticker, and an install value of 0 means not installed.
         */
        String CREATE_CONTENTS_LIST_TABLE = "CREATE TABLE " + ShopAgentContracts.ContentsListTable.NEW_TABLE_NAME
                + " (" + ContentsListColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContentsListColumns.KEY_CONTENT_TYPE + " INTEGER NOT NULL DEFAULT(1), "
                + ContentsListColumns.KEY_ITEMID + " INTEGER NOT NULL, "
                + ContentsListColumns.KEY_TITLE + " TEXT, "
                + ContentsListColumns.KEY_PANEL_URL + " TEXT, "
                + ContentsListColumns.KEY_FILE_PATH + " TEXT, "
                + ContentsListColumns.KEY_INSTALL + " INTEGER NOT NULL DEFAULT(0), "
                + ContentsListColumns.KEY_EXPIRYTIME + " INTEGER NOT NULL DEFAULT(0), "
                + ContentsListColumns.KEY_START_DATE + " INTEGER NOT NULL DEFAULT(0), "
                + ContentsListColumns.KEY_LOCAL_VERSION + " INTEGER NOT NULL DEFAULT(1), "
                + ContentsListColumns.KEY_LATEST_VERSION + " INTEGER NOT NULL DEFAULT(1), "
                + ContentsListColumns.KEY_EXTRAS + " TEXT, "
                + " UNIQUE (" + ContentsListColumns.KEY_CONTENT_TYPE + ", " + ContentsListColumns.KEY_ITEMID + "))";


        /**
         * The UNIQUE clause names ContentsListColumns.KEY_ITEMID, whose value item_id equals
         * StickerItemColumns.KEY_ITEMID, so each sticker id can appear only once per item.
         */
        String CREATE_STICKER_TABLE = "CREATE TABLE " + ShopAgentContracts.StickerItemTable.TABLE_NAME + " ("
                + StickerItemColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + StickerItemColumns.KEY_ITEMID + " INTEGER NOT NULL, "
                + StickerItemColumns.KEY_STICKERID + " INTEGER NOT NULL, "
                + StickerItemColumns.KEY_FILE_PATH + " TEXT, "
                + StickerItemColumns.KEY_SENTTIME + " INTEGER NOT NULL DEFAULT(0), "
                + " UNIQUE (" + ContentsListColumns.KEY_ITEMID + ", " + StickerItemColumns.KEY_STICKERID + "))";


	}

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Only the first context is kept; later calls return the existing helper whatever context they
	 * pass.
	 */
	private synchronized static DataBaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataBaseHelper(context);
		}
		return mInstance;
	}

	public static SQLiteDatabase getDbInstance(Context context) {
		if (db == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// opening a connection.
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
        db.execSQL(Tables.CREATE_CONTENTS_LIST_TABLE);

        db.execSQL(Tables.CREATE_STICKER_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ShopLog.d("SQLiteOpenHelper", "onUpgrade - old: " + oldVersion + " new: " + newVersion);
	}

	@Override
	public synchronized void close() {
		// Cleared before closing so that getDbInstance cannot hand out the closed connection and
		// instead reopens one through the same helper.
		db = null;
		super.close();
	}

}
