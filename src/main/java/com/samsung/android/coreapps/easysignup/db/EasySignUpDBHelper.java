/*
 * SQLite helper for the easy-signup agent database, shared as one lazily created instance. On
 * first creation it builds the auth table, with one row per IMSI and two service-list columns, and
 * the name/value data table, seeded with the contact sync agreement set on. It then copies rows
 * from an older SDK database if one exists. The nested types hold the table names, column names
 * and content URIs that the provider and the static managers build on.
 */
package com.samsung.android.coreapps.easysignup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.io.File;

public class EasySignUpDBHelper extends SQLiteOpenHelper {

	private static final String TAG = EasySignUpDBHelper.class.getSimpleName();

	public static final String CONTENT_AUTHORITY = "com.samsung.android.coreapps.easysignup";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	private static final String DB_FILE = "esu_agent.db";
	private static final int DB_VER = 1;
	
	private static final String SDK_DB_FILE = "easysignup.db";
	private static final String SDK_DB_FILE_COPY = "easysignup_copy.db";
	
	/**
	 * getInstance is synchronized, so concurrent first calls still create only one helper.
	 */
	private static EasySignUpDBHelper sInstance;
	
	public EasySignUpDBHelper(Context context) {
		super(context, DB_FILE, null, DB_VER);
	}
	
	public static synchronized EasySignUpDBHelper getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new EasySignUpDBHelper(ctx);
		}
		return sInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAuthTable(db);
		createDataTable(db);
		// Migration runs after both tables exist so copied rows have a destination, and a migrated
		// agreement value replaces the seeded one.
		migrateSdkDb(db);
	}

	private void createDataTable(SQLiteDatabase db) {
		ELog.i("create data table", TAG);
		
		if (!exists(db, Tables.TABLE_DATA)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ Tables.TABLE_DATA
					+ " (" + DataColumns.KEY_DATA_NAME + " TEXT, "
					+ DataColumns.KEY_DATA_VALUE + " TEXT, "
					+ "UNIQUE (" + DataColumns.KEY_DATA_NAME + "));");
			// Seeds the contact sync agreement as on; later writes update this row rather than
			// insert a new one.
			db.execSQL("INSERT INTO " + Tables.TABLE_DATA + " (" + DataColumns.KEY_DATA_NAME + ", " + DataColumns.KEY_DATA_VALUE + ") VALUES ('" + DATA_CONTACT_SYNC_AGREEMENT + "', '" + STR_ON + "')");
		}
		
		
	}

	private void createAuthTable(SQLiteDatabase db) {
		ELog.i("create auth table", TAG);
		// With IMSI as primary key, each IMSI has at most one auth row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.TABLE_AUTH
				+ " ("
				+ AuthColumns.KEY_IMSI + " TEXT NOT NULL, "
				+ AuthColumns.KEY_SDK_SERVICE_ON_LIST + " TEXT, "
				+ AuthColumns.KEY_TNC_AGREE_SERVICE_LIST + " TEXT, "
				  
				+ "PRIMARY KEY (" + AuthColumns.KEY_IMSI + ") "
				+ ")");
	}

	/**
	 * Looks in sqlite_master for any entry whose tbl_name matches; one or more rows means the
	 * table is present.
	 */
	public boolean exists(SQLiteDatabase db, String tableName) {
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
		if(cursor!=null) {
			if(cursor.getCount() >0) {
				cursor.close();
				return true;
			}
            cursor.close();
        }
		return false;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private void migrateSdkDb(SQLiteDatabase db) {
		ELog.d("migrateSdkDb.", TAG);
		Context ctx = CommonApplication.getContext();
		File sdkDbCopy = ctx.getDatabasePath(SDK_DB_FILE_COPY);
		File oldSdkDb = ctx.getDatabasePath(SDK_DB_FILE);
		
		String fileToQuery;
		boolean needToRemove = false;
		// A copied database takes precedence. After migrating from it, the copy is deleted but the
		// done flag is not set. Migrating from the original file sets the flag and leaves the file
		// in place.
		if (sdkDbCopy.exists()) // copied old sdk db exists, migrate from this database
		{
			ELog.d("sdkDbMigration. query from copied database", TAG);
			fileToQuery = sdkDbCopy.getAbsolutePath();
			needToRemove = true;
		} else if (oldSdkDb.exists()) // old sdk db exists, migrate from this database
		{
			ELog.d("sdkDbMigration. query from old database", TAG);
			fileToQuery = oldSdkDb.getAbsolutePath();
		} else // no old esu sdk db so no need to migrate db
		{
			ELog.d("sdkDbMigration. no old database", TAG);
			EPref.setEsuDbMigrationDone(true);
			return;
		}
		
		// The old file is opened read-only, and all copied rows go into the new database in one
		// transaction.
		SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(fileToQuery, null, SQLiteDatabase.OPEN_READONLY);
		db.beginTransaction();
		migrateAuthTable(db, oldDb);
		migrateDataTable(db, oldDb);
		db.setTransactionSuccessful();
		db.endTransaction();
		oldDb.close();
		
		if (needToRemove) {
			sdkDbCopy.delete();
		} else {
			EPref.setEsuDbMigrationDone(true);
		}
	}
	
	private void migrateAuthTable(SQLiteDatabase newDb, SQLiteDatabase oldDb) {
	    if (!EasySignUpInterface.checkTable(oldDb, Tables.TABLE_AUTH)) {
	        ELog.d("migrateAuthTable. table doesn't exist", TAG);
	        return;
	    }
	    
		Cursor cursor = oldDb.query(Tables.TABLE_AUTH, null, null, null, null, null, null);
		if (cursor == null) {
			ELog.d("migrateAuthTable. cursor null", TAG);
			return;
		}
		String[] authColumns = { AuthColumns.KEY_IMSI, AuthColumns.KEY_SDK_SERVICE_ON_LIST, AuthColumns.KEY_TNC_AGREE_SERVICE_LIST };
		
		while (cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			makeContentValues(cursor, authColumns, cv);
			if (cv.size() != 0) {
				// Uses insert rather than replace, so an IMSI that already exists makes insert
				// return -1 and the existing row is kept.
				newDb.insert(Tables.TABLE_AUTH, null, cv);
			}
		}
		cursor.close();
	}

	private void migrateDataTable(SQLiteDatabase newDb, SQLiteDatabase oldDb) {
	    if (!EasySignUpInterface.checkTable(oldDb, Tables.TABLE_DATA)) {
	        ELog.d("migrateDataTable. table doesn't exist", TAG);
	        return;
	    }
	    
		Cursor cursor = oldDb.query(Tables.TABLE_DATA, null, null, null, null, null, null);
		if (cursor == null) {
			ELog.d("migrateDataTable. cursor null", TAG);
			return;
		}
		String[] dataColumns = { DataColumns.KEY_DATA_NAME, DataColumns.KEY_DATA_VALUE };
		
		while (cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			makeContentValues(cursor, dataColumns, cv);
			if (cv.size() != 0) {
				// Uses replace because data_name is UNIQUE, so an old contact_sync_agreement row
				// overwrites the seeded one.
				newDb.replace(Tables.TABLE_DATA, null, cv);
			}
		}
		cursor.close();
	}

	public void clearTable(String table) {
		ELog.i("clear table = " + table, TAG);
		SQLiteDatabase db = getWritableDatabase();
		// Removes all rows but keeps the table and its schema.
		db.execSQL("DELETE FROM " + table + ";");
	}
	
	/**
	 * Copies each listed column the cursor has, as a string, and skips those it lacks. A row with
	 * none of the columns leaves the values empty and is not written.
	 */
	private void makeContentValues(Cursor cursor, String[] columnList, ContentValues contentValues) {
		for (String cur : columnList) {
			int columnId = cursor.getColumnIndex(cur);
			if (columnId != -1) {
				String columnValue = cursor.getString(columnId);
				contentValues.put(cur, columnValue);
			}
		}
	}
	
	public interface DataColumns {
        String KEY_DATA_NAME = "data_name";
        String KEY_DATA_VALUE = "data_value";
    }
    
    public static class DataTable implements DataColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.TABLE_DATA).build();
    }
	
	public static class AuthTable implements AuthColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.TABLE_AUTH).build();
	}

	public interface AuthColumns {
        String KEY_IMSI = "imsi";
        String KEY_SDK_SERVICE_ON_LIST = "sdk_service_on_list";
        String KEY_TNC_AGREE_SERVICE_LIST = "tnc_agree_service_list";
	}
	
	public interface Tables {
		String TABLE_DATA = "data";
		String TABLE_AUTH = "auth";
	}
	
	/**
	 * Boolean settings are stored as these text values in the data_value column.
	 */
	public static final String STR_ON = "true";
	public static final String STR_OFF = "false";
	public static final String DATA_CONTACT_SYNC_AGREEMENT = "contact_sync_agreement";
}
