/*
 * Exposes an SQLite database as a ContentProvider. URIs under one authority map to the media,
 * content, address, recent_share_contacts and app_usage_stats tables and to the view_contents
 * view. Each entry point matches the URI with a static UriMatcher, picks a table, and adds any row
 * id, media id or box taken from the path to the caller's WHERE clause. Media inserts turn a
 * ";"-separated recipient list into sorted address-row ids, creating address rows on demand, and
 * content inserts check that the referenced local file exists and is not empty. applyBatch runs
 * every operation in one transaction and sets a per-thread flag, so single calls made during a
 * batch skip their own transaction and notifications and leave notification to the batch's end.
 */
package com.samsung.android.coreapps.rshare.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.util.RLog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The database helper is only obtained in onCreate, so every query, insert, update and delete
 * relies on onCreate having run first.
 */
public class RShareProvider extends ContentProvider {

    private static final String TAG = RShareProvider.class.getSimpleName();
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String AUTHORITY = "com.samsung.android.coreapps.rshare";
    /**
     * MIME types returned by getType: the "-dir" forms describe collection URIs and the others
     * describe single-row URIs.
     */
    private static final String VND_SEC_RSHARE_DIR_MEDIA = "vnd.sec.rshare-dir/media";
    private static final String VND_SEC_RSHARE_MEDIA = "vnd.sec.rshare/media";
    private static final String VND_SEC_RSHARE_DIR_CONTENT = "vnd.sec.rshare-dir/content";
    private static final String VND_SEC_RSHARE_CONTENT = "vnd.sec.rshare/content";

    public static final String TABLE_MEDIA = "media";
    public static final String TABLE_CONTENT = "content";
    public static final String VIEW_CONTENTS = "view_contents";

    public static final String TABLE_ADDRESS = "address";

    public static final String TABLE_RECENT_CONTACTS = "recent_share_contacts";

    public static final String TABLE_APP_USAGE_STATS = "app_usage_stats";

    /**
     * Template used by query for recent_share_contacts/group/N. The '#' is replaced by "COUNT(*) =
     * N", so the query returns every row whose media_id occurs in exactly N rows. For example,
     * group/3 keeps all rows of each media_id that has three contact rows.
     */
    private static final String RECENT_CONTACT_GROUP_SQL = "SELECT media_id,lookup_uris,phone_numbers,frequnce FROM recent_share_contacts" +
            " WHERE media_id IN ( SELECT media_id FROM recent_share_contacts GROUP BY media_id HAVING #)";

    /**
     * Match codes returned by sURLMatcher. Each registered pattern needs its own code because the
     * switches below branch on them, and RSHARE_MEDIA_ID uses 0.
     */
    private static final int RSHARE_MEDIA_ALL = 1;
    private static final int RSHARE_MEDIA_INBOX = 2;
    private static final int RSHARE_MEDIA_OUTBOX = 3;
    private static final int RSHARE_MEDIA_SENTBOX = 4;
    private static final int RSHARE_MEDIA_ID = 0;
    private static final int RSHARE_MEDIA_INBOX_ID = 6;
    private static final int RSHARE_MEDIA_OUTBOX_ID = 7;
    private static final int RSHARE_MEDIA_SENTBOX_ID = 8;
    private static final int RSHARE_CONTENT_ALL = 1000;
    private static final int RSHARE_CONTENT_ID = 1001;
    private static final int RSHARE_MEDIA_CONTENT_ALL = 1002;
    private static final int RSHARE_MEDIA_CONTENT_ID = 1003;
    private static final int RSHARE_MEDIA_CONTENT_INBOX = 1009;
    private static final int RSHARE_MEDIA_CONTENT_OUTBOX = 1010;
    private static final int RSHARE_MEDIA_CONTENT_INBOX_ID = 1011;
    private static final int RSHARE_MEDIA_CONTENT_OUTBOX_ID = 1012;
    private static final int RSHARE_BULK_INSERT_CONTENT = 1020;
    private static final int RSHARE_VIEW_CONTENTS = 10000;
    private static final int RSHARE_VIEW_CONTENTS_ID = 10001;
    private static final int RSHARE_CHUNK_ALL = 2000;
    private static final int RSHARE_CHUNK_ID = 2001;
    private static final int RSHARE_CONTENT_CHUNK = 2002;
    private static final int RSHARE_ADDRESS_ALL = 3000;
    private static final int RSHARE_ADDRESS_ID = 3001;
    private static final int RSHARE_TEST_INSERT_MEDIA = 20000;
    private static final int RSHARE_MEDIA_INBOX_WITH_MSISDN = 10;
    private static final int RSHARE_RECENT_CONTACTS = 30000;
    private static final int RSHARE_RECENT_CONTACTS_GROUP = 30001;

    private static final int RSHARE_APP_USAGE_STATS = 50000;
    private static final int RSHARE_APP_USAGE_STATS_PACKAGE_NAME = 50001;


    private DBHelper mDBHandler;

    /**
     * Per-thread flag that is true only while applyBatch is running on the current thread. It
     * stays null on threads that never ran a batch, which applyingBatch() treats as false.
     */
    private ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
    	// Operations applied below call back into insert, update and delete on this same thread.
    	// Those methods see the flag and do not open their own transaction or send notifications,
    	// so the whole batch commits or rolls back as one unit.
    	SQLiteDatabase db = mDBHandler.getWritableDatabase();

        db.beginTransaction();
        int numOperations = operations.size();
        // URIs are collected as the loop runs so notifications can be sent once after the
        // transaction ends. If an operation throws, the slots after it stay null.
        Uri[] uris = new Uri[numOperations];
        try {
            mApplyingBatch.set(true);
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                ContentProviderOperation operation = operations.get(i);
                uris[i] = operation.getUri();
                // Passing the shared results array lets a later operation use the result of an
                // earlier one as a back-reference.
                results[i] = operation.apply(this, results, i);
            }
            // Reached only when every operation applied without throwing. Otherwise endTransaction
            // in the finally block rolls back all of them.
            db.setTransactionSuccessful();
            return results;
        } catch (OperationApplicationException e) {
            RLog.e("aborting transaction", TAG);
            throw e;
        } finally {
            // Cleared before the transaction ends so that later single calls on this thread notify
            // and open transactions normally again, even after a failure.
            mApplyingBatch.set(false);
            db.endTransaction();
            // Runs after endTransaction, so observers that re-query see the committed state. It
            // also runs after a rollback, for the URIs collected before the failure.
            notifyChange(uris);
        }
    }

    /**
     * Skips null entries, which are the slots left unfilled when a batch stopped part way.
     */
    private void notifyChange(Uri[] uris) {
        if (uris == null || uris.length == 0) {
            return;
        }
        for (Uri uri : uris) {
            if (uri != null) {
                notifyChange(uri);
            }
        }
    }

    static {
        // '#' matches only digit segments, so literal segments such as "inbox", "outbox" and
        // "bulk_insert" do not collide with the numeric patterns next to them.
        sURLMatcher.addURI(AUTHORITY, "media", RSHARE_MEDIA_ALL);
        sURLMatcher.addURI(AUTHORITY, "media/inbox", RSHARE_MEDIA_INBOX);
        sURLMatcher.addURI(AUTHORITY, "media/outbox", RSHARE_MEDIA_OUTBOX);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#", RSHARE_MEDIA_INBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#", RSHARE_MEDIA_OUTBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#", RSHARE_MEDIA_ID);
        sURLMatcher.addURI(AUTHORITY, "content", RSHARE_CONTENT_ALL);
        sURLMatcher.addURI(AUTHORITY, "content/#", RSHARE_CONTENT_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#/content", RSHARE_MEDIA_CONTENT_ALL);
        sURLMatcher.addURI(AUTHORITY, "media/#/content/#", RSHARE_MEDIA_CONTENT_ID);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/content", RSHARE_MEDIA_CONTENT_INBOX);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#/content", RSHARE_MEDIA_CONTENT_OUTBOX);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/content/#", RSHARE_MEDIA_CONTENT_INBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#/content/#", RSHARE_MEDIA_CONTENT_OUTBOX_ID);
        // In query the number in view_contents/# is used as a media_id, not as a row _id.
        sURLMatcher.addURI(AUTHORITY, "view_contents", RSHARE_VIEW_CONTENTS);
        sURLMatcher.addURI(AUTHORITY, "view_contents/#", RSHARE_VIEW_CONTENTS_ID);
        sURLMatcher.addURI(AUTHORITY, "address", RSHARE_ADDRESS_ALL);
        sURLMatcher.addURI(AUTHORITY, "address/#", RSHARE_ADDRESS_ID);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/with_msisdn", RSHARE_MEDIA_INBOX_WITH_MSISDN);
        sURLMatcher.addURI(AUTHORITY, "content/bulk_insert", RSHARE_BULK_INSERT_CONTENT);
        sURLMatcher.addURI(AUTHORITY, "recent_share_contacts", RSHARE_RECENT_CONTACTS);
        // Here the trailing number is a group size used in the HAVING clause, not a row id.
        sURLMatcher.addURI(AUTHORITY, "recent_share_contacts/group/#", RSHARE_RECENT_CONTACTS_GROUP);

        sURLMatcher.addURI(AUTHORITY, "app_usage_stats", RSHARE_APP_USAGE_STATS);
        sURLMatcher.addURI(AUTHORITY, "app_usage_stats/#", RSHARE_APP_USAGE_STATS_PACKAGE_NAME);

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delCount = 0;
        String tableName;
        int match = sURLMatcher.match(uri);
        switch (match) {
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                // For example, media/inbox/12 with selection "state=3" becomes "(state=3) AND
                // (_id=12)". The box segment itself is not added to the filter.
                selection = concateSelection(selection, "_id=" + uri.getLastPathSegment());
                tableName = TABLE_MEDIA;
                break;
            case RSHARE_MEDIA_INBOX:
                // media_box 1 marks inbox rows and 2 marks outbox rows, the same values insert
                // writes.
                selection = concateSelection(selection, "media_box=1");
                tableName = TABLE_MEDIA;
                break;
            case RSHARE_MEDIA_OUTBOX:
                selection = concateSelection(selection, "media_box=2");
                tableName = TABLE_MEDIA;
                break;
            case RSHARE_MEDIA_ALL:
                tableName = TABLE_MEDIA;
                break;
            case RSHARE_CONTENT_ID:
                selection = concateSelection(selection, "_id=" + uri.getLastPathSegment());
                tableName = TABLE_CONTENT;
                break;
            case RSHARE_CONTENT_ALL:
                tableName = TABLE_CONTENT;
                break;
            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                // For media/inbox/7/content the segments are [media, inbox, 7, content], so index
                // 2 is the media id. For media/7/content below, index 1 holds it.
                selection = concateSelection(selection, "media_id=" + uri.getPathSegments().get(2));
                tableName = TABLE_CONTENT;
                break;
            case RSHARE_MEDIA_CONTENT_ALL:
                selection = concateSelection(selection, "media_id=" + uri.getPathSegments().get(1));
                tableName = TABLE_CONTENT;
                break;
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                // Only the trailing content row id is applied. The media id and box in the path do
                // not narrow the delete.
                selection = concateSelection(selection, "_id=" + uri.getLastPathSegment());
                tableName = TABLE_CONTENT;
                break;
            case RSHARE_ADDRESS_ALL:
                tableName = TABLE_ADDRESS;
                break;
            case RSHARE_RECENT_CONTACTS:
                tableName = TABLE_RECENT_CONTACTS;
                break;
            case RSHARE_APP_USAGE_STATS:
                tableName = TABLE_APP_USAGE_STATS;
                break;
            default:
                String errmsg = "Unknown uri [" + uri + "]";
                RLog.e(errmsg, TAG);
                throw new SQLiteException(errmsg);
        }

        SQLiteDatabase db = mDBHandler.getWritableDatabase();
        if (tableName.equals(TABLE_MEDIA)) {
            String[] col = { "sum(size)", "count(*)" };
            String specialSelection = "status IN (0,100,401,300) AND app!='freemsg' AND media_box=2";
            specialSelection = concateSelection(specialSelection, selection);
            Cursor c = db.query(tableName, col, specialSelection, selectionArgs,
                    null, null, null);
            if (c != null) {
                c.close();
            }
        }
        // With no selection, for example on media or content with a null selection,
        // SQLiteDatabase.delete removes every row of the table.
        delCount = db.delete(tableName, selection, selectionArgs);
        boolean applyingBatch = applyingBatch();
        // During applyBatch the notification is left to applyBatch, which notifies each
        // operation's URI once after the transaction.
        if (!applyingBatch) {
            notifyChange(uri);
            RLog.i("notifyChange, delete : " + uri, TAG);
        }
        return delCount;
    }

    /**
     * Joins two WHERE fragments with AND, keeping whichever is non-empty when only one is. For
     * example ("a=1", "_id=5") gives "(a=1) AND (_id=5)", (null, "_id=5") gives "_id=5" and ("a=1",
     * null) gives "a=1". When both are empty the second argument is returned as is. When both are
     * present each part is parenthesised, so a fragment using OR keeps its meaning.
     */
    public static String concateSelection(String selection1,
            String selection2) {
        String selection = selection2;
        if (!TextUtils.isEmpty(selection1)) {
            if (TextUtils.isEmpty(selection2)) {
                selection = selection1;

            } else {
                selection = "(" + selection1 + ") AND (" + selection2 + ")";
            }
        }
        return selection;
    }

    @Override
    public String getType(Uri uri) {
        int match = sURLMatcher.match(uri);
        String type = "*/*";
        switch (match) {
            case RSHARE_MEDIA_ALL:
            case RSHARE_MEDIA_OUTBOX:
            case RSHARE_MEDIA_INBOX:
                type = VND_SEC_RSHARE_DIR_MEDIA;
                break;
            case RSHARE_MEDIA_ID:
                type = VND_SEC_RSHARE_MEDIA;
                break;
            case RSHARE_CONTENT_ALL:
                type = VND_SEC_RSHARE_DIR_CONTENT;
                break;
            case RSHARE_CONTENT_ID:
                type = VND_SEC_RSHARE_CONTENT;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName;
        Uri retUri = Uri.EMPTY;
        // Written into media_box by insertInTransaction for media rows: 0 for the plain media URI,
        // 1 for inbox and 2 for outbox.
        int boxType =0;
        Uri notifyUri = Uri.EMPTY;
        int match = sURLMatcher.match(uri);
        switch (match) {
            case RSHARE_MEDIA_ALL:
                tableName = TABLE_MEDIA;
                // Media inserts always return RShare.Media.CONTENT_URI plus the new id, whichever
                // box URI was used. For example, row 42 inserted through media/inbox is returned
                // as that base URI with /42 appended.
                retUri = RShare.Media.CONTENT_URI;
                notifyUri = retUri;
                break;
            case RSHARE_MEDIA_INBOX:
                tableName = TABLE_MEDIA;
                boxType = 1;
                retUri = RShare.Media.CONTENT_URI;
                // Observers of the box URI are notified, while the returned URI uses the plain
                // media base.
                notifyUri = uri;
                break;
            case RSHARE_MEDIA_OUTBOX:
                tableName = TABLE_MEDIA;
                boxType = 2;
                retUri = RShare.Media.CONTENT_URI;
                notifyUri = uri;
                break;
            case RSHARE_MEDIA_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                tableName = TABLE_CONTENT;
                // For example, inserting row 15 through media/7/content returns
                // media/7/content/15, which matches RSHARE_MEDIA_CONTENT_ID.
                retUri = uri;
                notifyUri = retUri;
                break;
            // The returned URI and the notification use the request URI.
            case RSHARE_RECENT_CONTACTS:
                tableName = TABLE_RECENT_CONTACTS;
                retUri = uri;
                notifyUri = retUri;
                break;
            case RSHARE_APP_USAGE_STATS:
            // The trailing number of app_usage_stats/# is not written into the values. The row is
            // inserted as given, and the returned URI gets the new id appended after that number.
            case RSHARE_APP_USAGE_STATS_PACKAGE_NAME:
                tableName = TABLE_APP_USAGE_STATS;
                retUri = uri;
                notifyUri = retUri;
                break;
            default:
                String errmsg = "Unknown uri [" + uri + "]";
                RLog.e(errmsg, TAG);
                throw new SQLiteException(errmsg);
        }

        // The checks run only when the values carry local_file. Without that key, neither the file
        // nor file_size is checked.
        if (tableName.equals(TABLE_CONTENT)) {
            String fileLocalUri = values.getAsString("local_file");
            if (fileLocalUri != null) {
                // An empty string is rejected before URI.create, which would otherwise parse it as
                // an empty relative URI.
                if (TextUtils.isEmpty(fileLocalUri)) {
                    String errmsg = "File uri is empty [" + uri + "]";
                    RLog.e(errmsg, TAG);
                    throw new SQLiteException(errmsg);
                }
                // URI.create throws IllegalArgumentException for a string that is not a valid URI.
                // That exception is not caught here and reaches the caller.
                URI fileUri = URI.create(fileLocalUri);
                // content: URIs are not resolved on disk. Only the file_size check below applies
                // to them.
                if (!TextUtils.equals(fileUri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                    // new File(URI) throws IllegalArgumentException unless the URI is an absolute,
                    // hierarchical file: URI without authority, query or fragment.
                    File file = new File(fileUri);
                    if (!file.exists()) {
                        if (TextUtils.equals(fileUri.getScheme(),
                                ContentResolver.SCHEME_FILE)) {
                            // Retries with the decoded scheme-specific part taken as a plain path,
                            // and applies this only to file: URIs.
                            file = new File(fileUri.getSchemeSpecificPart());
                        }
                        if (!file.exists()) {
                            String errmsg = "File is not exists, fileUri = [" + fileUri + "]";
                            RLog.e(errmsg, TAG);
                            throw new SQLiteException(errmsg);
                        }
                    }
                    // A zero-length file is rejected the same way as a missing one, since
                    // File.length returns 0 for both.
                    long length = file.length();
                    if (length <= 0) {
                        String errmsg = "File's real length is invalid. real length = [" + length
                                + "] uri = " + fileLocalUri;
                        RLog.e(errmsg, TAG);
                        throw new SQLiteException(errmsg);
                    }
                }
                // file_size is optional, but when present it must be positive. For example, 0 or
                // -1 throws, and a missing key passes.
                Integer fileSize = values.getAsInteger("file_size");
                if ((fileSize != null) && (fileSize <= 0)) {
                    String errmsg = "File length is invalid. size = " + fileSize
                            + " file = " + fileLocalUri + " content = " + uri;
                    RLog.e(errmsg, TAG);
                    throw new SQLiteException(errmsg);
                }
            }
        }
        // The media id from the path overwrites any media_id the caller supplied. For example,
        // media/inbox/9/content stores media_id "9".
        if (match == RSHARE_MEDIA_CONTENT_ALL) {
            String id = uri.getPathSegments().get(1);
            values.put("media_id", id);
        } else if (match == RSHARE_MEDIA_CONTENT_INBOX
                || match == RSHARE_MEDIA_CONTENT_OUTBOX) {
            String id = uri.getPathSegments().get(2);
            values.put("media_id", id);
        }

        boolean applyingBatch = applyingBatch();

        Uri ret = null;

        SQLiteDatabase db;
        // Outside a batch the insert gets its own transaction, and observers are notified only
        // when a row was actually created (ret not null).
        if (!applyingBatch) {
            db = mDBHandler.getWritableDatabase();
            db.beginTransaction();
            try {
                ret = insertInTransaction(db, match, boxType, tableName,
                        retUri, uri, values);

                db.setTransactionSuccessful();
                if (ret != null) {
                    notifyChange(notifyUri);
                }
            } finally {
                db.endTransaction();
            }
        } else {
            // Inside applyBatch the batch's transaction already covers this insert, and applyBatch
            // sends the notification.
            db = mDBHandler.getWritableDatabase();
            ret = insertInTransaction(db, match, boxType, tableName,
                    retUri, uri, values);
        }
        return ret;
    }

    /**
     * Shared by insert and bulkInsert. For media rows it stamps media_box and the current time in
     * milliseconds into date. It also replaces the raw ";"-separated recipient_ids with the
     * matching address-table row ids before the single db.insert call. The result is retUri with
     * the row id appended, or null when db.insert returns -1.
     */
    private Uri insertInTransaction(SQLiteDatabase db, int match,
            int boxType, String tableName, Uri retUri, Uri uri,
            ContentValues values) {
        if (tableName.equals(TABLE_MEDIA)) {
            // These overwrite any media_box or date the caller supplied.
            values.put("media_box", boxType);
            values.put("date", System.currentTimeMillis());

            String delimeter = ";";
            String address = values.getAsString("recipient_ids");
            // On input recipient_ids holds addresses, and afterwards it holds address-table ids.
            // to_list keeps the original address text.
            if (!TextUtils.isEmpty(address)) {
                RLog.v("Media recipient is " + address + " uri = "+ uri, TAG);
                // String.split drops trailing empty parts, so "a;b;" passes. "a;;b" and ";a"
                // produce an empty element and throw.
                String[] dests = address.split(delimeter);
                for (String n : dests) {
                    if (TextUtils.isEmpty(n)) {
                        String errmsg = "Recipient number is invalid ["+ n + "]";
                        RLog.e(errmsg, TAG);
                        throw new SQLiteException(errmsg);
                    }
                }
                values.put("to_list", address);

                // Duplicate addresses, or numbers that PHONE_NUMBERS_EQUAL treats as equal,
                // collapse to one id in the set.
                Set<Long> ids = getAddressIds(address, delimeter);

                String separatedNumbers = "";
                // One id is written as is, for example {5} gives "5". Several ids are sorted
                // ascending and joined, so {12, 3, 7} gives "3;7;12" and the same recipients in
                // any order produce the same string. An empty set goes to the else branch and
                // yields "".
                if (ids.size() == 1) {
                    for (Long l : ids) {
                        separatedNumbers = Long.toString(l.longValue());
                    }
                } else {
                    separatedNumbers = getSeparatedNumbers(getSortedSet(ids), delimeter);
                }
                values.put("recipient_ids", separatedNumbers);
            }

        }
        long rowId = db.insert(tableName, null, values);
        Uri ret = rowId < 0 ? null : ContentUris.withAppendedId(retUri, rowId);
        return ret;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Copies the ids into a primitive array and sorts it ascending. An empty or single-element set
     * comes back unsorted, which is already ordered.
     */
    private long[] getSortedSet(Set<Long> idSet) {
        int numbersCount = idSet.size();
        long[] ids = new long[numbersCount];
        int i = 0;
        for (Long l : idSet) {
            ids[i++] = l.longValue();
        }
        if (ids.length > 1) {
            Arrays.sort(ids);
        }
        return ids;
    }

    /**
     * Joins the ids with the delimiter between them and none at either end. For example, [3, 7,
     * 12] with ";" gives "3;7;12", and an empty array gives "".
     */
    private String getSeparatedNumbers(long[] ids, String delimeter) {
        int size = ids.length;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < size; i++) {
            if (i != 0) {
                buffer.append(delimeter);
            }
            buffer.append(ids[i]);
        }
        return buffer.toString();
    }

    /**
     * For each address it reuses the first address row whose text is equal or whose phone number
     * compares equal, and otherwise inserts a new row and uses its id. The work runs in its own
     * transaction. When called from insert, Android nests it inside the caller's transaction, so
     * new address rows commit or roll back with the media row.
     */
    private Set<Long> getAddressIds(String semiColonSepAddresses, String delimiter) {
        String[] addresses = semiColonSepAddresses.split(delimiter);
        Set<Long> ret = new HashSet<Long>();

        SQLiteDatabase db = mDBHandler.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String address : addresses) {
                String[] columns = { "_id" };
                // PHONE_NUMBERS_EQUAL is Android's SQLite phone-number comparison. It lets, for
                // example, a number written with and without formatting resolve to the same stored
                // row.
                String selection = "address=? OR PHONE_NUMBERS_EQUAL(address, ? )";
                String[] selectionArgs = { address, address };
                Cursor cs = db.query(TABLE_ADDRESS, columns, selection, selectionArgs, null, null, null);
                // A null cursor ends the loop. Addresses not yet processed get no id, so the
                // returned set may be partial or empty.
                if (cs == null) {
                    RLog.e("Cursor is null", TAG);
                    break;
                }
                if (cs.moveToFirst()) {
                    // If several address rows match, only the first row's id is used.
                    ret.add(cs.getLong(0));
                    cs.close();
                } else {
                    cs.close();
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    long rowId = db.insert(TABLE_ADDRESS, "address", values);
                    ret.add(rowId);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    @Override
    public boolean onCreate() {
        mDBHandler = DBHelper.getInstance(getContext());
        SDKInterface.initEnhancedFeatures(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int match = sURLMatcher.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (match) {
            case RSHARE_MEDIA_ALL:
                constructQueryForBox(qb, 0);
                break;
            case RSHARE_MEDIA_INBOX:
                constructQueryForBox(qb, 1);
                break;
            case RSHARE_MEDIA_OUTBOX:
                constructQueryForBox(qb, 2);
                break;
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                qb.setTables(TABLE_MEDIA);
                // Only the trailing _id filters the row. The inbox or outbox segment in the path
                // is not checked here.
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_INBOX_WITH_MSISDN:
                // The LEFT JOIN keeps each media row even when recipient_ids matches no address
                // row, and the address columns are then null. _id is qualified as media._id below
                // because both tables have that column.
                qb.setTables(TABLE_MEDIA + " LEFT JOIN " + TABLE_ADDRESS + " ON "
                        + "recipient_ids" + "=" + TABLE_ADDRESS + "." + "_id");
                // For example, media/inbox/5/with_msisdn gives "(media_box=1) AND (media._id =
                // 5)".
                String msisdnWhere = concateSelection("media_box=1", TABLE_MEDIA
                        + "." + "_id" + " = " + uri.getPathSegments().get(2));
                qb.appendWhere(msisdnWhere);
                break;
            case RSHARE_CONTENT_ALL:
                qb.setTables(TABLE_CONTENT);
                break;
            case RSHARE_CONTENT_ID:
                qb.setTables(TABLE_CONTENT);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_CONTENT_ALL:
                qb.setTables(TABLE_CONTENT);
                qb.appendWhere("media_id=" + uri.getPathSegments().get(1));
                break;
            case RSHARE_MEDIA_CONTENT_ID:
                qb.setTables(TABLE_CONTENT);
                qb.appendWhere("media_id=" + uri.getPathSegments().get(1));
                // appendWhere joins raw text without a separator, so the leading " AND " is
                // required. For example, media/4/content/9 gives "media_id=4 AND _id=9".
                qb.appendWhere(" AND _id=" + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_CONTENT_INBOX:
                qb.setTables(VIEW_CONTENTS);
                // Unlike delete, the box in the path is enforced here by filtering the view on
                // media_box. For example, media/inbox/3/content gives "(media_id=3) AND
                // (media_box=1)".
                String inboxWhere = concateSelection("media_id=" + uri.getPathSegments().get(2), "media_box=1");
                qb.appendWhere(inboxWhere);
                break;
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                qb.setTables(VIEW_CONTENTS);
                String outboxWhere = concateSelection("media_id=" + uri.getPathSegments().get(2), "media_box=2");
                qb.appendWhere(outboxWhere);
                break;
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere("media_id=" + uri.getPathSegments().get(2));
                qb.appendWhere(" AND media_box=1");
                qb.appendWhere(" AND _id=" + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere("media_id=" + uri.getPathSegments().get(2));
                qb.appendWhere(" AND media_box=2");
                qb.appendWhere(" AND _id=" + uri.getLastPathSegment());
                break;
            case RSHARE_VIEW_CONTENTS:
                qb.setTables(VIEW_CONTENTS);
                break;
            case RSHARE_VIEW_CONTENTS_ID:
                qb.setTables(VIEW_CONTENTS);
                // The number is a media_id, so this returns every content row of that media item
                // rather than a single row.
                qb.appendWhere("media_id=" + uri.getPathSegments().get(1));
                break;
            case RSHARE_ADDRESS_ALL:
                qb.setTables(TABLE_ADDRESS);
                break;
            case RSHARE_ADDRESS_ID:
                qb.setTables(TABLE_ADDRESS);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_RECENT_CONTACTS:
                qb.setTables(TABLE_RECENT_CONTACTS);
                break;
            case RSHARE_RECENT_CONTACTS_GROUP:
                // This case bypasses the builder, so the projection, selection, selectionArgs and
                // sortOrder passed in are ignored. For example, recent_share_contacts/group/2 runs
                // the template with "HAVING COUNT(*) = 2".
                SQLiteDatabase db = mDBHandler.getReadableDatabase();
                String sql = RECENT_CONTACT_GROUP_SQL;
                String having = "COUNT(*) = " + uri.getLastPathSegment();
                String finalQuery = sql.replaceAll("#", having);

                Cursor c = db.rawQuery(finalQuery, null);
                return c;
            case RSHARE_APP_USAGE_STATS:
                qb.setTables(TABLE_APP_USAGE_STATS);
                break;
            default:
                String errmsg = "Unknown uri [" + uri + "]";
                RLog.e(errmsg, TAG);
                throw new SQLiteException(errmsg);
        }

        SQLiteDatabase db = mDBHandler.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // A null cursor is only logged and is returned to the caller as null.
        if (c == null) {
            RLog.e(String.format("uri = %s table=%s selection%s",
                    uri, qb.getTables(), selection), TAG);
        }
        return c;
    }

    /**
     * Sets the media table and, for a non-zero box, a media_box filter. For example, box 2 appends
     * "media_box=2".
     */
    private void constructQueryForBox(SQLiteQueryBuilder qb, int msgBox) {
        qb.setTables(TABLE_MEDIA);
        // 0 means all boxes
        if (msgBox != 0) {
            qb.appendWhere("media_box=" + msgBox);
        }
    }

    /**
     * Reads the stored recipient_ids of one media row, which is the ";"-joined address ids written
     * by insertInTransaction. Returns null when the cursor is null or no row has that id.
     */
    private String getMediaRecipientIds(String id) {
        String ret = null;
        SQLiteDatabase db = mDBHandler.getReadableDatabase();
        String[] columns = { "recipient_ids" };
        String selection = "_id=" + id;
        Cursor c = db.query(TABLE_MEDIA, columns, selection, null, null, null, null);
        if (c == null) {
            return ret;
        }
        if (!c.moveToFirst()) {
            c.close();
            return ret;
        }
        ret = c.getString(0);
        c.close();
        RLog.i("Existing recipientIds = " + ret, TAG);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateCount = 0;
        String tableName;
        String actionId = null;
        int match = sURLMatcher.match(uri);
        SQLiteDatabase db = mDBHandler.getWritableDatabase();
        switch (match) {
            case RSHARE_MEDIA_ALL:
            case RSHARE_MEDIA_INBOX:
            case RSHARE_MEDIA_OUTBOX:
            case RSHARE_MEDIA_SENTBOX:
                tableName = TABLE_MEDIA;
                break;
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                // actionId is set only for single media rows, and its being non-null is what
                // triggers the notification at the end.
                actionId = uri.getLastPathSegment();
                tableName = TABLE_MEDIA;
                break;
            case RSHARE_CONTENT_ALL:
            case RSHARE_CONTENT_ID:
            case RSHARE_MEDIA_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_ID:
            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                tableName = TABLE_CONTENT;
                break;
            case RSHARE_RECENT_CONTACTS:
                tableName = TABLE_RECENT_CONTACTS;
                break;
            case RSHARE_APP_USAGE_STATS:
            case RSHARE_APP_USAGE_STATS_PACKAGE_NAME:
                tableName = TABLE_APP_USAGE_STATS;
                break;
            default:
                RLog.i("Invalid uri for update", TAG);
                return 0;
        }

        String uriWhere = null;
        if (tableName.equals(TABLE_MEDIA)) {
            if (match == RSHARE_MEDIA_INBOX) {
                uriWhere = "media_box=1";
            } else if (match == RSHARE_MEDIA_OUTBOX) {
                uriWhere = "media_box=2";
            }
        	// For id URIs the _id filter replaces any box filter, so the box in the path is not
        	// checked.
        	if (actionId != null) {
        		uriWhere = "_id=" + actionId;
        		// Only outbox id URIs merge recipients. Other media URIs store recipient_ids
        		// exactly as supplied.
        		if (match == RSHARE_MEDIA_OUTBOX_ID) {
        			String moreRecipients = values.getAsString("recipient_ids");
        			if (moreRecipients != null) {
        				String deliminator = ";";
        				// The stored ids are read before the new ones are resolved, and the
        				// existing string is kept unchanged as the prefix.
        				String existingRecipientIds = getMediaRecipientIds(actionId);
        				String[] dests = moreRecipients.split(deliminator);
        				for (String n : dests) {
        					if (TextUtils.isEmpty(n)) {
        						String errmsg = "Recipient number is invalid ["
        								+ n + "]";
        						RLog.e(errmsg, TAG);
        						throw new SQLiteException(errmsg);
        					}
                		}
                        // to_list is overwritten with only the newly supplied addresses.
                        values.put("to_list", moreRecipients);
        				Set<Long> ids = getAddressIds(moreRecipients, deliminator);
        				// The new ids are sorted among themselves, and the combined string is not
        				// re-sorted or deduplicated. For example, existing "3;7" plus new
        				// addresses resolving to {12, 5} gives "3;7;5;12".
        				long[] sortedId = getSortedSet(ids);
        				String separatedNumbers = getSeparatedNumbers(sortedId,
        						deliminator);
        				String recipientIds = TextUtils.isEmpty(existingRecipientIds) ? separatedNumbers
        						: existingRecipientIds + deliminator + separatedNumbers;
        				RLog.i("New recipients id", TAG);
        				RLog.d("New recipients id : " + recipientIds, TAG);
        				values.put("recipient_ids", recipientIds);
        				RLog.i("Try to add recipient", TAG);
        				RLog.d("current = " + existingRecipientIds + " new = "
        						+ moreRecipients, TAG);
        			}
        		}
        	}
        } else if (tableName.equals(TABLE_CONTENT)) {
            switch (match) {
                case RSHARE_CONTENT_ID:
                case RSHARE_MEDIA_CONTENT_ID:
                case RSHARE_MEDIA_CONTENT_INBOX_ID:
                case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                    // For example, media/inbox/4/content/9 updates only content row 9.
                    uriWhere = "_id=" + uri.getLastPathSegment();
                    break;
                case RSHARE_MEDIA_CONTENT_ALL:
                    uriWhere = "media_id=" + uri.getPathSegments().get(1);
                    break;
                case RSHARE_MEDIA_CONTENT_INBOX:
                case RSHARE_MEDIA_CONTENT_OUTBOX:
                    uriWhere = "media_id=" + uri.getPathSegments().get(2);
                    break;
            }
        } else if (!tableName.equals(TABLE_RECENT_CONTACTS) && !tableName.equals(TABLE_APP_USAGE_STATS)) {
            return 0;
        }
        // With a null uriWhere the caller's selection passes through unchanged. If both are empty,
        // every row of the table is updated.
        selection = concateSelection(selection, uriWhere);
        updateCount = db.update(tableName, values, selection, selectionArgs);
        boolean applyingBatch = applyingBatch();
        if (!applyingBatch && (actionId != null)) {
            notifyChange(uri);
        }
        return updateCount;
    }

    private boolean applyingBatch() {
        // The null check is needed because a ThreadLocal starts as null on threads where
        // applyBatch never ran, and unboxing null would throw.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numValues = values.length;
        int match = sURLMatcher.match(uri);
        String tableName;
        int boxType =2;
        SQLiteDatabase db = mDBHandler.getWritableDatabase();
        switch (match) {
            case RSHARE_BULK_INSERT_CONTENT:
                tableName = TABLE_CONTENT;
                break;
            default:
                String errmsg = "Unknown uri [" + uri + "]";
                RLog.e(errmsg, TAG);
                throw new SQLiteException(errmsg);
        }
        try {
            db.beginTransaction();
            for (ContentValues contentValues : values) {
                // Values are inserted as given. The local_file and file_size checks and the
                // media_id copying that insert performs do not run here, and no change
                // notification is sent.
                insertInTransaction(db, match, boxType, tableName, uri, uri, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return numValues;
    }
}
