/*
 * Opens and versions the SQLite file contactagent.db and gives every caller one shared writable
 * connection through getInstance. The nested Tables interface holds the table names and CREATE
 * statements. createContactsTable drops and rebuilds all four tables; it runs on first creation
 * and again when an upgrade finds an old-style agent database without the sync_data table.
 * Otherwise onUpgrade applies steps chosen by the old version number. The exists helper probes
 * sqlite_master for a table name and backs that old-style check.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;

public class ContactAgentDbHelper extends SQLiteOpenHelper {

    /**
     * When the stored version is lower than this, opening the database calls onUpgrade with the
     * old version.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "contactagent.db";

    private static final String TAG  = ContactAgentDbHelper.class.getSimpleName();
    /**
     * Caches the writable database itself, not the helper, and it is never closed here.
     */
    private static SQLiteDatabase sInstance = null;

    private ContactAgentDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls open a single connection. Only the context from the
     * first call is used.
     */
    public static synchronized SQLiteDatabase getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new ContactAgentDbHelper(context).getWritableDatabase();
        }
        return sInstance;
    }

    public interface Tables {

        String TABLE_NAME_CONTACTS = "contacts";
        String TABLE_CONTACT_IMAGES = "contact_images";
        String TABLE_NAME_PROFILE = "profile";
        String TABLE_SYNC_RAW_CONTACTS = "sync_raw_contacts";
        String TABLE_SYNC_DATA = "sync_data";

        /**
         * UNIQUE on contacts_id with ON CONFLICT REPLACE means inserting an existing id replaces
         * the whole old row.
         */
        String CREATE_CONTACT_TABLE = "CREATE TABLE " + TABLE_NAME_CONTACTS + " ( "
            + "contacts_id INTEGER, " + "conatct_number TEXT NOT NULL, "
            + "contacts_name TEXT, " + "contacts_version INTEGER, "
            + "contacts_starred INTEGER NOT NULL DEFAULT 0, UNIQUE (contacts_id) "
            + "ON CONFLICT REPLACE )";

        /**
         * Profile rows are also replaced on a duplicate _id. data1 to data15 are generic text
         * slots whose meaning depends on mimetype.
         */
        String CREATE_PROFILE_TABLE = "CREATE TABLE " + TABLE_NAME_PROFILE + " ( " + "_id  INTEGER,"
            + "data_version  INTEGER, " + "mimetype TEXT, " + "data1 TEXT, "
            + "data2 TEXT, " + "data3 TEXT, " + "data4 TEXT, " + "data5 TEXT, " + "data6 TEXT, "
            + "data7 TEXT, " + "data8 TEXT, " + "data9 TEXT, " + "data10 TEXT, " + "data11 TEXT, "
            + "data12 TEXT, " + "data13 TEXT, " + "data14 TEXT, " + "data15 TEXT, UNIQUE (_id ) ON CONFLICT REPLACE" + ")";

        /**
         * _id INTEGER PRIMARY KEY aliases the rowid, so it is assigned automatically when omitted.
         */
        String CREATE_SYNC_RAW_CONTACTS_TABLE = "CREATE TABLE " + TABLE_SYNC_RAW_CONTACTS + "("
            + "_id INTEGER PRIMARY KEY, "
            + "raw_contact_number TEXT NOT NULL, "
            + "raw_contact_duid TEXT NOT NULL) ";

        /**
         * Unlike profile, mimetype here is declared INTEGER.
         */
        String CREATE_SYNC_DATA_TABLE = "CREATE TABLE " + TABLE_SYNC_DATA
            + " ( " + "_id INTEGER PRIMARY KEY, "
            + "contact_id INTEGER, " + "mimetype INTEGER, " + "data1 TEXT, "
            + "data2 TEXT, " + "data3 TEXT, " + "data4 TEXT, " + "data5 TEXT, " + "data6 TEXT, "
            + "data7 TEXT, " + "data8 TEXT, " + "data9 TEXT, " + "data10 TEXT, " + "data11 TEXT, "
            + "data12 TEXT, " + "data13 TEXT, " + "data14 TEXT, " + "data15 TEXT) " ;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets the same four tables that a migrated old agent database ends up
        // with.
        createContactsTable(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // isCreate is false on this path.
        upgradeDatabase(db, oldVersion, false);
    }

     private void upgradeDatabase(SQLiteDatabase db, int oldVersion, boolean isCreate) {
         db.beginTransaction();

         try {
             db.setTransactionSuccessful();

             // An old agent database loses all its data, because createContactsTable drops every
             // table before recreating it.
             if (isAgentDb(db)) {
                 // Migrating from the old contact agent DB:
                 // drop the image table and recreate all tables
                 CLog.e("----migrate Contact agent DB", TAG);
                 db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_CONTACT_IMAGES + ";");

                 // Now recreate the tables
                 createContactsTable(db);
             } else {
                 // Drop the obsolete image table
                 if (oldVersion <= 1) {
                     db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_CONTACT_IMAGES + ";");
                 }

                 if (oldVersion <= 2) {
                     // The added columns have no declared type, so SQLite stores whatever values
                     // are given without a type preference.
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data1");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data2");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data3");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data4");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data5");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data6");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data7");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data8");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data9");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data10");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data11");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data12");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data13");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data14");
                     db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN data15");
                 }
             }
         } finally {
             db.endTransaction();
         }
    }

    /**
     * The presence of sync_data is the only test used to tell the newer layout from the old agent
     * one.
     */
    private boolean isAgentDb(SQLiteDatabase db) {
        // If a db contains sync_data, it is not the old contact agent DB
        return !exists(db, Tables.TABLE_SYNC_DATA);
    }

    public boolean exists(SQLiteDatabase db, final String name) {
        Cursor cursor = null;

        try {
            // tbl_name also appears on index and trigger rows for a table, and DISTINCT collapses
            // them into one row per table.
            final String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            cursor = db.rawQuery(query, new String[] { String.valueOf(name) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }

                return false;

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        // Reached only when rawQuery returns a null cursor.
        return false;
    }

    private void createContactsTable(SQLiteDatabase db) {
        // Dropping first lets this run over existing tables without failing on CREATE TABLE.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_NAME_CONTACTS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_NAME_PROFILE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_SYNC_RAW_CONTACTS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_SYNC_DATA + ";");

        db.execSQL(Tables.CREATE_CONTACT_TABLE);
        db.execSQL(Tables.CREATE_PROFILE_TABLE);
        db.execSQL(Tables.CREATE_SYNC_RAW_CONTACTS_TABLE);
        db.execSQL(Tables.CREATE_SYNC_DATA_TABLE);
    }

}
