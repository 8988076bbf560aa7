/*
 * A ContentProvider registered under the contacts authority and backed by a single in-memory
 * SQLite database. target() turns each URI into a table to write, a view to read and a WHERE
 * clause. query reads through the view, while update and delete use the table and pick their rows
 * by a key sub-select on the view. Every successful write notifies the URI, and writes on URIs
 * other than data also notify the Data URI. addContact and setProfile build phone book and profile
 * entries through the same insert path, and rows reads the database directly.
 */
package com.samsung.android.coreapps.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The phone's contacts provider for the tests (Robolectric has none): raw contacts, data rows,
 * the profile and status updates in one in-memory database, each raw contact its own contact.
 */
public class TestContactsProvider extends ContentProvider {

    /**
     * The database is created in onCreate and exists only for as long as this provider does.
     */
    private SQLiteDatabase db;

    /** Registers a fresh provider under the contacts authority. */
    public static TestContactsProvider install() {
        return Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLite open a new in-memory database, so each installed provider
        // starts empty.
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder();
        // Adds data1 to data14 as TEXT columns; data15 is declared separately as a BLOB so it can
        // hold photo bytes.
        for (int i = 1; i <= 14; i++) data.append(", data").append(i).append(" TEXT");
        // contact_id is filled in after each insert with the row's own _id.
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT, deleted INTEGER DEFAULT 0,"
                + " starred INTEGER DEFAULT 0, display_name TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT,"
                + " dirty INTEGER DEFAULT 0, version INTEGER DEFAULT 1, is_sim INTEGER DEFAULT 0,"
                + " sec_recently INTEGER DEFAULT 0, is_profile INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                + " data_version INTEGER DEFAULT 0" + data + ", data15 BLOB, data_sync1 TEXT, data_sync2 TEXT,"
                + " data_sync3 TEXT, data_sync4 TEXT)");
        db.execSQL("CREATE TABLE status_updates (presence_data_id INTEGER PRIMARY KEY, mode INTEGER,"
                + " chat_capability INTEGER, status TEXT, status_ts INTEGER, status_res_package TEXT,"
                + " status_label INTEGER, status_icon INTEGER, protocol INTEGER, custom_protocol TEXT,"
                + " im_handle TEXT, im_account TEXT)");
        // Pairs each data row with its raw contact's account, name and flags, so selections on
        // data URIs can name raw-contact columns; lookup is the contact id and has_phone_number is
        // always 1.
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id, r.account_name, r.account_type,"
                + " r.starred, r.display_name, r.deleted, r.is_sim, r.is_profile, r.contact_id AS lookup,"
                + " 1 AS has_phone_number FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
        // One row per raw contact that is not marked deleted, with the contact id exposed as _id.
        db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, display_name, starred, is_profile,"
                + " contact_id AS lookup, 1 AS has_phone_number FROM raw_contacts WHERE deleted = 0");
        return true;
    }

    /** Table to write, view to read and the selection the URI itself makes. */
    private static class Target {
        String table, view, where;
        boolean profile;
    }

    /**
     * Traces: "data/phones/5" gives the data table, view_data and (phone mimetype) AND (is_profile
     * = 0) AND (_id = 5). "profile/raw_contacts" sets profile and filters on is_profile = 1. An
     * empty path falls back to contacts. A non-numeric id segment makes Long.parseLong throw.
     */
    private static Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        Target t = new Target();
        int i = 0;
        t.profile = !seg.isEmpty() && seg.get(0).equals("profile");
        if (t.profile) i++;
        String kind = seg.size() > i ? seg.get(i++) : "contacts";
        String id = null;
        if (kind.equals("data") && seg.size() > i && seg.get(i).equals("phones")) {
            i++;
            t.where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
        }
        if (seg.size() > i) id = seg.get(i);
        // "contacts/7/photo" returns early with the photo data row of contact 7, so neither the
        // is_profile filter nor the account parameters apply to it.
        if (kind.equals("contacts") && seg.size() > i + 1 && seg.get(i + 1).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            // a contact's photo: its photo data row
            t.table = "data";
            t.view = "view_data";
            t.where = "mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND contact_id = " + Long.parseLong(id);
            return t;
        }
        switch (kind) {
            case "raw_contacts":
                t.table = t.view = "raw_contacts";
                break;
            case "data":
                t.table = "data";
                t.view = "view_data";
                break;
            case "status_updates":
                t.table = t.view = "status_updates";
                break;
            default:
                t.table = "raw_contacts";
                t.view = "view_contacts";
                break;
        }
        // status_updates has no is_profile column.
        if (!kind.equals("status_updates")) {
            t.where = and(t.where, "is_profile = " + (t.profile ? 1 : 0));
        }
        // Ids on status_updates URIs match presence_data_id, the table's key.
        if (id != null) t.where = and(t.where, (kind.equals("status_updates") ? "presence_data_id" : "_id") + " = " + Long.parseLong(id));
        String name = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
        String type = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
        // The account filter applies only when a type is given; a name without a type is ignored.
        // Both values are quoted with sqlEscapeString.
        if (type != null && !kind.equals("status_updates")) {
            t.where = and(t.where, "account_type = " + android.database.DatabaseUtils.sqlEscapeString(type)
                    + (name == null ? "" : " AND account_name = " + android.database.DatabaseUtils.sqlEscapeString(name)));
        }
        return t;
    }

    /**
     * Null or empty parts drop out, and both sides are parenthesised so an OR inside a caller's
     * selection stays within its own clause.
     */
    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Target t = target(uri);
        // Reads go to the view, so callers can select and project joined columns such as
        // account_type on data rows.
        return db.query(t.view, projection, and(t.where, selection), args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        // Works on a copy, so the columns added below never reach the caller's values.
        ContentValues v = new ContentValues(values);
        long id;
        if (t.table.equals("status_updates")) {
            // A second insert with the same presence_data_id replaces the earlier row rather than
            // failing.
            id = db.insertWithOnConflict("status_updates", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } else if (t.table.equals("data")) {
            String mimetype = v.getAsString("mimetype");
            // A phone number with no data4 gets one only when it is "+" and digits:
            // "+821012345678" is copied into data4, while "010-1234" is not.
            if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) && v.get("data4") == null) {
                String number = v.getAsString("data1");
                if (number != null && number.matches("\\+[0-9]+")) v.put("data4", number);
            }
            id = db.insertOrThrow("data", null, v);
            // A name row also sets the raw contact's display_name, which both views read.
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                ContentValues name = new ContentValues();
                name.put("display_name", v.getAsString("data1"));
                db.update("raw_contacts", name, "_id = ?", new String[] {v.getAsString("raw_contact_id")});
            }
        } else {
            String name = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
            String type = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
            // Account columns come from the URI parameters only when the values lack them.
            if (name != null && !v.containsKey("account_name")) v.put("account_name", name);
            if (type != null && !v.containsKey("account_type")) v.put("account_type", type);
            // is_profile always follows the URI and overrides anything passed in the values.
            v.put("is_profile", t.profile ? 1 : 0);
            id = db.insertOrThrow("raw_contacts", null, v);
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            // Setting contact_id to the row's own _id makes every raw contact its own contact.
            db.update("raw_contacts", contact, "_id = " + id, null);
        }
        changed(uri);
        // The returned URI names the table that was written: an insert on the contacts URI returns
        // a raw_contacts URI with the new id.
        return ContentUris.withAppendedId(t.profile ? Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, t.table)
                : Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, t.table), id);
    }

    /** Rows of the view that the selection picks, as a sub-select on the table. */
    private static String picked(Target t, String selection) {
        // Selections may name view columns that the table lacks, so the rows are picked by key
        // from the view. Positional args stay valid because the sub-select contains the whole
        // selection.
        String key = t.table.equals("status_updates") ? "presence_data_id" : "_id";
        return key + " IN (SELECT " + key + " FROM " + t.view + (TextUtils.isEmpty(and(t.where, selection)) ? "" : " WHERE " + and(t.where, selection)) + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        Target t = target(uri);
        int n = db.update(t.table, values, picked(t, selection), args);
        // Observers are notified only when a row actually changed.
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        Target t = target(uri);
        int n = db.delete(t.table, picked(t, selection), args);
        // Data rows left without their raw contact are deleted too, including any left earlier.
        if (t.table.equals("raw_contacts")) {
            db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        }
        if (n > 0) changed(uri);
        return n;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        // Writes on raw contacts, contacts, status updates and profile URIs also notify the Data
        // URI.
        if (!uri.getPathSegments().isEmpty() && !uri.getPathSegments().get(0).equals("data")) {
            getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        }
    }

    /** Adds a phone book entry of the device's own account: a raw contact with a name and a number. */
    public long addContact(String name, String number) {
        ContentValues raw = new ContentValues();
        raw.put("account_type", "vnd.sec.contact.phone");
        raw.put("account_name", "vnd.sec.contact.phone");
        // insert returns a URI that ends in the new id, and parseId reads that id back.
        long rawId = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", rawId);
        v.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", name);
        insert(ContactsContract.Data.CONTENT_URI, v);
        v = new ContentValues();
        v.put("raw_contact_id", rawId);
        v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        v.put("data1", number);
        v.put("data2", Phone.TYPE_MOBILE);
        // Returns the id of the phone data row, not the raw contact's id.
        return ContentUris.parseId(insert(ContactsContract.Data.CONTENT_URI, v));
    }

    /** Sets the device owner's profile (name and photo), as the contacts app saves it. */
    public void setProfile(String name, byte[] photo) {
        Uri profileRaw = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "raw_contacts");
        long rawId;
        // The one existing profile raw contact is reused; when there is none, it is created
        // through the profile URI so that is_profile is 1.
        try (Cursor c = query(profileRaw, new String[] {"_id"}, null, null, null)) {
            if (c.moveToFirst()) {
                rawId = c.getLong(0);
            } else {
                ContentValues raw = new ContentValues();
                raw.put("account_type", "vnd.sec.contact.phone");
                raw.put("account_name", "vnd.sec.contact.phone");
                rawId = ContentUris.parseId(insert(profileRaw, raw));
            }
        }
        // The profile's earlier data rows are removed first, so old name and photo rows do not
        // pile up.
        delete(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"), "raw_contact_id = " + rawId, null);
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", rawId);
        v.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", name);
        // The data table has no is_profile column, so the plain Data URI is enough here; the row
        // is tied to the profile through raw_contact_id.
        insert(ContactsContract.Data.CONTENT_URI, v);
        // A photo row is added only when bytes are given, marked primary, with the bytes in
        // data15.
        if (photo != null) {
            v = new ContentValues();
            v.put("raw_contact_id", rawId);
            v.put("mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            v.put("is_primary", 1);
            v.put("data15", photo);
            insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    /** Rows of a view, for the tests to look at. */
    public Cursor rows(String view, String selection, String... args) {
        // Goes straight to the database, with no URI filters, so deleted and profile rows are
        // returned as well; view may name any table or view.
        return db.query(view, null, selection, args, null, null, "_id");
    }
}
