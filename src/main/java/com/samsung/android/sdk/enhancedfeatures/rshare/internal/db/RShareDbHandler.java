/*
 * Backs a content provider for shared media with one SQLite database, opened when the handler is
 * built. Each public entry point matches the URI against the static URI table, picks a table, view
 * or join from the match code, and inlines a WHERE fragment taken from numeric path segments.
 * Inserting a media row turns semicolon-separated recipients into sorted address row ids.
 * Inserting a content row can also write chunk rows and record the chunk count on that content
 * row. applyBatch runs a list of operations in one transaction and sets a per-thread flag so that
 * insert joins that transaction instead of opening its own. close drops the database and helper,
 * so it must be the last call on an instance.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each instance owns one open database handle in mDb, and every public method reads or writes
 * through it.
 */
public class RShareDbHandler
{
    private static final String TAG = RShareDbHandler.class.getSimpleName();

    /**
     * Only URIs with this authority can match the entries registered in the static block, so any
     * other authority falls to the default branches.
     */
    private static final String AUTHORITY = "com.samsung.android.coreapps.rshare";
    /**
     * Table and view names spliced into SQL. query filters VIEW_CONTENTS on media_id, media_box
     * and _id, so the view exposes both content and media columns.
     */
    public static final String TABLE_MEDIA = "media";
    public static final String TABLE_CONTENT = "content";
    public static final String TABLE_QUOTA = "quota";
    public static final String TABLE_ADDRESS = "address";
    public static final String TABLE_CHUNK = "chunk";
    public static final String VIEW_CONTENTS= "view_contents";
    public static final String TABLE_GROUP_INFO_TABLE = "group_info";

    /**
     * Shared by every instance and filled once in the static block at the end of the class. An
     * unmatched URI yields NO_MATCH (-1), which reaches each method's default branch.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(
        UriMatcher.NO_MATCH);

    /**
     * Compared in applyBatch with the integer that getOperationType reads from each operation. Any
     * other value is handled by no case.
     */
    public static final int TYPE_INSERT = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;

    /**
     * Match codes for media URIs. The INBOX and OUTBOX codes pair with the media_box column values
     * 1 and 2 that delete, insert and query use.
     */
    private static final int RSHARE_MEDIA_ID   = 0;
    private static final int RSHARE_MEDIA_ALL  = 1;
    private static final int RSHARE_MEDIA_INBOX = 2;
    private static final int RSHARE_MEDIA_OUTBOX = 3;
    private static final int RSHARE_MEDIA_SENTBOX = 4;
    private static final int RSHARE_MEDIA_INBOX_ID = 6;
    private static final int RSHARE_MEDIA_OUTBOX_ID = 7;
    private static final int RSHARE_MEDIA_SENTBOX_ID = 8;

    /**
     * Matched by "content/sum". query answers it with a single SUM(file_size) over the content
     * table.
     */
    private static final int RSHARE_CONTENT_SIZE_SUM = 999;

    private static final int RSHARE_CONTENT_ALL = 1000;
    private static final int RSHARE_CONTENT_ID = 1001;
    private static final int RSHARE_MEDIA_CONTENT_ALL = 1002;
    private static final int RSHARE_MEDIA_CONTENT_ID = 1003;
    private static final int RSHARE_MEDIA_CHUNK = 1004;
    private static final int RSHARE_MEDIA_CONTENT_INBOX = 1009;
    private static final int RSHARE_MEDIA_CONTENT_OUTBOX = 1010;
    private static final int RSHARE_MEDIA_CONTENT_INBOX_ID = 1011;
    private static final int RSHARE_MEDIA_CONTENT_OUTBOX_ID = 1012;

    /**
     * Matched by "media/inbox/#/with_msisdn". query joins the media row to the address table for
     * it.
     */
    private static final int RSHARE_MEDIA_INBOX_WITH_MSISDN = 10;

    private static final int RSHARE_VIEW_CONTENTS = 10000;
    private static final int RSHARE_VIEW_CONTENTS_ID = 10001;

    private static final int RSHARE_CHUNK_ALL = 2000;
    private static final int RSHARE_CHUNK_ID = 2001;
    private static final int RSHARE_CONTENT_CHUNK = 2002;

    private static final int RSHARE_ADDRESS_ALL= 3000;
    private static final int RSHARE_ADDRESS_ID= 3001;

    /**
     * The group_info codes cover the whole table, one group by numeric id, and one row by a
     * free-text contents token.
     */
    private static final int RSHARE_GROUP_INFO_FOLDER_TOKEN = 40000;
    private static final int RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID = 40001;
    private static final int RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN = 40002;

    /**
     * Query parameter read from content URIs. In insert, "thumbnail" means one chunk sized by the
     * config, and any other non-null value forces chunking. In query, only "true" makes missing
     * chunks be created on demand.
     */
    public static final String PARAM_CHUNK_FORCED = "chunk_forced";

    /**
     * MIME types returned by getType. The "-dir" forms describe collection URIs and the others
     * describe single rows.
     */
    private static final String VND_SEC_RSHARE_DIR_MEDIA = "vnd.sec.rshare-dir/media";
    private static final String VND_SEC_RSHARE_MEDIA = "vnd.sec.rshare/media";

    private static final String VND_SEC_RSHARE_DIR_CONTENT = "vnd.sec.rshare-dir/content";
    private static final String VND_SEC_RSHARE_CONTENT = "vnd.sec.rshare/content";

    /**
     * These codes are handled only by bulkInsert. delete, insert and query throw for them, and
     * update returns 0.
     */
    private static final int RSHARE_TEST_INSERT_MEDIA = 20000;
    private static final int RSHARE_TEST_INSERT_CONTENT = 20001;

    /**
     * Set in the constructor and nulled by close. Every method after close would dereference null.
     */
    private SQLiteDatabase mDb;
    private DBHelper mDbHelper;

    private Context mContext;

    /**
     * Per-thread flag set only while applyBatch runs. An insert on another thread still opens its
     * own transaction. A thread that never ran a batch reads null, which applyingBatch treats as
     * false.
     */
    private ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    /**
     * Opens the writable database right away, so a failure to open surfaces here and not on the
     * first query.
     */
    private RShareDbHandler(Context ctx)
    {
        mDbHelper = DBHelper.getInstance(ctx);
        mDb = mDbHelper.getWritableDatabase();
        mContext = ctx;
    }

    /**
     * Builds a new handler on every call. Each caller should close the handler it opened.
     */
    public static RShareDbHandler open(Context context)
    {
        return new RShareDbHandler(context);
    }

    /**
     * Closes the database, then the helper. Both references are then nulled, so the instance
     * cannot be reused.
     */
    public void close()
    {
        RLog.d("close.", TAG);
        mDb.close();
        mDb = null;
        mDbHelper.close();
        mDbHelper = null;
    }

    /**
     * Runs every operation inside one database transaction and fills results in the same order as
     * the operations. A thrown OperationApplicationException or SQLiteException skips
     * setTransactionSuccessful, so the finally block rolls back every earlier step.
     */
    public ContentProviderResult[] applyBatch(
        ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException
    {
        // Begun before the flag is set. Transactions opened later by insert, getAddressIds and
        // createChunkList therefore nest inside this one and commit or roll back with it.
        mDb.beginTransaction();
        RLog.i("mDb begin ContentProviderResult ", TAG);
        int numOperations = operations.size();
        Uri[] uris = new Uri[numOperations];
        ContentProviderResult results[];
        try
        {
            // Tells insert, through applyingBatch, not to open its own transaction for the rest of
            // this loop on this thread.
            mApplyingBatch.set(true);
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++)
            {
                ContentProviderOperation operation = operations.get(i);
                uris[i] = operation.getUri();
                // If the reflection read fails, the -1 matches no case. results[i] then stays null
                // and the loop moves on.
                int type = getOperationType(operation);
                switch (type)
                {
                    case TYPE_INSERT:
                        // Back references can pull ids from results of earlier operations, which
                        // is why results must be filled in index order before later operations
                        // resolve against it.
                        ContentValues values = operation.resolveValueBackReferences(results, i);
                        Uri newUri = insert(uris[i], values);
                        // insertInTransaction returns null when SQLiteDatabase.insert gives a
                        // negative row id or the chunk rows fail. Throwing here makes the whole
                        // batch roll back.
                        if (newUri == null)
                        {
                            throw new OperationApplicationException(
                                "insert failed");
                        }
                        results[i] = new ContentProviderResult(newUri);
                        break;
                    case TYPE_UPDATE:
                    {
                        // Update and delete resolve only the selection arguments against earlier
                        // results. The selection text itself is read by reflection in
                        // getSelection.
                        ContentValues uPvalues = operation.resolveValueBackReferences(results, i);
                        String uPselection = getSelection(operation);
                        String uPselectionArgs[] = operation.resolveSelectionArgsBackReferences(results, i);
                        // A SQLiteException thrown here, for example for an unknown URI in delete,
                        // is not caught below. It still passes through finally, which ends the
                        // transaction without success.
                        int numUpdatedRows = update(uris[i], uPvalues, uPselection, uPselectionArgs);
                        results[i] = new ContentProviderResult(numUpdatedRows);
                            break;
                    }
                    case TYPE_DELETE:
                    {
                        String selection = getSelection(operation);
                        String selectionArgs[] = operation.resolveSelectionArgsBackReferences(results, i);
                        int numRows = delete(uris[i], selection, selectionArgs);
                        results[i] = new ContentProviderResult(numRows);
                            break;
                    }
                }
            }
            // Reached only after every operation ran without throwing. Only then does
            // endTransaction commit.
            mDb.setTransactionSuccessful();
        }
        catch (OperationApplicationException e)
        {
            RLog.e(
                "aborting transaction",
                TAG);
            throw e;
        }
        finally
        {
            // Cleared in finally so that, even after an exception, later inserts on this thread go
            // back to opening their own transactions.
            mApplyingBatch.set(false);
            mDb.endTransaction();
            RLog.i("mDb end ContentProviderResult ", TAG);
        }
        return results;
    }

    // Reads the hidden selection of the operation via reflection.
    private String getSelection(ContentProviderOperation operation)
    {
        // The field is looked up on each call. On failure the stack trace is printed and null is
        // returned, and delete and update then apply only the filter built from the URI.
        ContentProviderOperation object = operation;
        try
        {
            Field privateStringField = ContentProviderOperation.class
                .getDeclaredField("mSelection");
            privateStringField.setAccessible(true);
            return (String) privateStringField.get(object);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // Reads the hidden operation type via reflection; -1 if unavailable.
    private int getOperationType(ContentProviderOperation operation)
    {
        // The stored value is unboxed to int. A lookup or access failure falls through to -1,
        // which applyBatch matches to no operation type.
        ContentProviderOperation object = operation;
        try
        {
            Field privateStringField = ContentProviderOperation.class
                .getDeclaredField("mType");
            privateStringField.setAccessible(true);
            return (Integer) privateStringField.get(object);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the number of deleted rows. The match code picks the table, and concateSelection
     * ANDs the caller's selection with a filter taken from the URI. For example, "content/12"
     * deletes from content with "_id=12" plus any caller condition.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int ret = 0;
        String table = null;
        String extraSelection = null;

        String selection1 ;

        // An unknown URI reaches the default branch and throws, so table is never null when
        // mDb.delete runs.
        int match = sURLMatcher.match(uri);
        switch (match)
        {
            case RSHARE_MEDIA_ALL:
                table = TABLE_MEDIA;
                break;
            case RSHARE_MEDIA_INBOX:
                table = TABLE_MEDIA;
                // media_box 1 marks inbox rows and 2 marks outbox rows, the same values insert
                // stores.
                extraSelection = "media_box=1";
                break;
            case RSHARE_MEDIA_OUTBOX:
                table = TABLE_MEDIA;
                extraSelection = "media_box=2";
                break;
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                table = TABLE_MEDIA;
                // The "#" pattern only matches digits, so the inlined last segment is always a
                // number.
                extraSelection = "_id="
                    + uri.getLastPathSegment();
                break;
            case RSHARE_MEDIA_CHUNK:
                // Deletes the chunks of every content row belonging to one media row. The subquery
                // joins media to content on content.media_id and keeps the content ids for the
                // given media _id. The media and content rows themselves stay.
                String delChunkSql = "delete from " + TABLE_CHUNK + " where "
                        + "content_id" + " in "
                        + "(select " + TABLE_CONTENT + "." + "_id"
                        + " from " + TABLE_MEDIA
                        + " left join " + TABLE_CONTENT
                        + " on " + TABLE_MEDIA + "." + "_id" + "=" + TABLE_CONTENT + "." + "media_id"
                        + " where " + TABLE_MEDIA + "." + "_id" + "=?)";

                String[] delChunkArgs = new String[1];
                // For "media/5/chunk" the segments are [media, 5, chunk], so index 1 is "5", bound
                // as the only argument.
                delChunkArgs[0] = uri.getPathSegments().get(1);
                mDb.execSQL(delChunkSql, delChunkArgs);

                // execSQL reports no count, so this path always returns 0. It also returns before
                // the caller's selection or the batch log below are used.
                return ret;
            case RSHARE_CONTENT_ALL:
                table = TABLE_CONTENT;
                break;
            case RSHARE_MEDIA_CONTENT_ALL:
                table = TABLE_CONTENT;
                // For "media/5/content", segment 1 is the media id. Every content row of that
                // media is deleted, further limited by any caller selection.
                extraSelection = "media_id="
                        + uri.getPathSegments().get(1);
                break;
            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                table = TABLE_CONTENT;
                // For "media/inbox/5/content", segment 2 is "5". Only media_id is filtered. The
                // inbox or outbox word in the path adds no media_box condition.
                extraSelection = "media_id="
                        + uri.getPathSegments().get(2);
                break;
            case RSHARE_CONTENT_ID:
                table = TABLE_CONTENT;
                extraSelection = "_id="
                    + uri.getLastPathSegment();
                break;
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                table = TABLE_CONTENT;
                // Only the content _id from the last segment is used. The media id in the path is
                // not added to the filter.
                extraSelection = "_id="
                    + uri.getLastPathSegment();
                break;
            case RSHARE_ADDRESS_ALL:
                table = TABLE_ADDRESS;
                break;
            case RSHARE_CHUNK_ALL:
                table = TABLE_CHUNK;
                break;
            case RSHARE_CHUNK_ID:
                table = TABLE_CHUNK;
                extraSelection = "_id=" + uri.getLastPathSegment();
                break;
            case RSHARE_CONTENT_CHUNK:
                table = TABLE_CHUNK;
                extraSelection = "content_id=" + uri.getPathSegments().get(1);
                break;
            // The whole group_info table. Rows are narrowed only by the caller's selection.
            case RSHARE_GROUP_INFO_FOLDER_TOKEN:
                table = TABLE_GROUP_INFO_TABLE;
                break;
            default:
                String errmsg = "Unknown uri [" + uri + "]";
                RLog.e(
                    errmsg, TAG);
                // Thrown to the caller and not caught here, so inside applyBatch it aborts and
                // rolls back the whole batch.
                throw new SQLiteException(errmsg);
        }
        // The URI filter is inlined as literal text, so selectionArgs bind only to the "?"
        // placeholders in the caller's own selection.
        selection1 = concateSelection(selection, extraSelection);
        ret = mDb.delete(table, selection1, selectionArgs);
        // Outside a batch the URI is only logged. No change notification is sent from this method.
        boolean ds = applyingBatch();
        if (!ds )
        {
            RLog.i("notifyChange, delete : " + uri, TAG);
        }
        return ret;
    }

    /**
     * Joins two WHERE fragments. With both non-empty it gives "input AND extra", for example
     * "status=1" and "_id=4" give "status=1 AND _id=4". If either is empty, the other is returned,
     * and if both are empty, extraSelection is returned as is.
     */
    public static String concateSelection(String inputSelection,
        String extraSelection)
    {
        String selection = extraSelection;
        if (!TextUtils.isEmpty(inputSelection))
        {
            if (TextUtils.isEmpty(extraSelection))
            {
                selection = inputSelection;
            }
            else
            {
                selection = inputSelection + " AND " + extraSelection;
            }
        }
        return selection;
    }

    public String getType(Uri uri)
    {
        String type = "*/*";
        int match = sURLMatcher.match(uri);
        switch (match)
        {
            case RSHARE_MEDIA_ID:
                type = VND_SEC_RSHARE_MEDIA;
                break;
            case RSHARE_MEDIA_ALL:
            case RSHARE_MEDIA_INBOX:
            case RSHARE_MEDIA_OUTBOX:
                type = VND_SEC_RSHARE_DIR_MEDIA;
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

    /**
     * Validates, fills in foreign keys from the URI, and writes the row through
     * insertInTransaction. It returns the new row's URI, or null if the row or its chunks could
     * not be written. Unknown URIs and invalid file data throw SQLiteException.
     */
    public Uri insert(Uri uri, ContentValues values)
    {
        String table = null;
        int match = sURLMatcher.match(uri);
        int mediaBox = 0;
        // The base to which the new row id is appended. For content rows it is the request URI
        // itself, so inserting into "media/5/content" as row 12 returns "media/5/content/12".
        Uri retUri = Uri.EMPTY;
        switch (match)
        {
            case RSHARE_MEDIA_ALL:
                table = TABLE_MEDIA;
                retUri = RShare.Media.CONTENT_URI;
                break;
            case RSHARE_MEDIA_INBOX:
                table = TABLE_MEDIA;
                // Passed on to insertInTransaction, which writes it to media_box. A plain "media"
                // URI leaves it at 0.
                mediaBox = 1;
                retUri = RShare.Media.CONTENT_URI;
                break;
            case RSHARE_MEDIA_OUTBOX:
                table = TABLE_MEDIA;
                mediaBox = 2;
                retUri = RShare.Media.CONTENT_URI;
                break;
            case RSHARE_MEDIA_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                table = TABLE_CONTENT;
                retUri = uri;
                break;
            case RSHARE_CONTENT_CHUNK:
                table = TABLE_CHUNK;
                retUri = RShare.Media.Content.ChunkEntry.CONTENT_URI;
                break;
            case RSHARE_ADDRESS_ALL:
            case RSHARE_ADDRESS_ID:
                table = TABLE_ADDRESS;
                retUri = RShare.Address.CONTENT_URI;
                break;
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID:
            case RSHARE_GROUP_INFO_FOLDER_TOKEN:
                table = TABLE_GROUP_INFO_TABLE;
                retUri = RShare.GroupInfo.CONTENT_URI;
                break;
            default:
                String errmsg = "Unknown uri [" + uri + "]";
                RLog.e(
                    errmsg, TAG);
                throw new SQLiteException(errmsg);
        }

        // The file checks run only when the values carry "path". A missing path skips all of them,
        // including the file_size check.
        if (table.equals(TABLE_CONTENT))
        {
            String fileLocalUri = values.getAsString("path");
            if (fileLocalUri != null)
            {
                if (TextUtils.isEmpty(fileLocalUri))
                {
                    String errmsg = "File uri is empty [" + uri + "]";
                    RLog.e(
                        errmsg, TAG);
                    throw new SQLiteException(errmsg);
                }

                // URI.create throws IllegalArgumentException for a malformed string, and that
                // exception propagates to the caller.
                URI fileUri = URI.create(fileLocalUri);
                // A "content" scheme path is not a file on disk, so existence and length are
                // checked only for other schemes.
                if (!TextUtils.equals(fileUri.getScheme(), "content"))
                {
                    File file = new File(fileUri);
                    if (!file.exists())
                    {
                        // For a "file" URI whose first resolution does not exist, the path is
                        // retried with the part after the scheme before giving up.
                        if (TextUtils.equals(fileUri.getScheme(), "file"))
                        {
                            file = new File(fileUri.getSchemeSpecificPart());
                        }
                        if (!file.exists())
                        {
                            String errmsg = "File is not exists [" + uri + "]";
                            RLog.e(
                                errmsg, TAG);
                            throw new SQLiteException(errmsg);
                        }
                    }
                    // File.length is 0 for an empty file, so empty files are rejected as well as
                    // missing ones.
                    long length = file.length();
                    if (length <= 0)
                    {
                        String errmsg = "File's real length is invalid. real length = [" + length
                                + "] uri = " + fileLocalUri;
                        RLog.e(
                            errmsg, TAG);
                        throw new SQLiteException(errmsg);
                    }
                }
                // file_size is optional. When present it must be positive, so 0 or a negative
                // value throws.
                Integer fileSize = values.getAsInteger("file_size");
                if (fileSize != null && fileSize <= 0)
                {
                    String errmsg = "File length is invalid. size = " + fileSize + " file = " + fileLocalUri
                            + " content = " + uri;
                    RLog.e(
                        errmsg, TAG);
                    throw new SQLiteException(errmsg);
                }
            }
        }

        // Foreign keys come from the URI and replace any value the caller put. For example,
        // "content/12/chunk" stores content_id "12".
        if (match == RSHARE_CONTENT_CHUNK)
        {
            String id = uri.getPathSegments().get(1);


            values.put("content_id", id);
        }
        else if (match == RSHARE_MEDIA_CONTENT_ALL)
        {
            // For "media/5/content", segment 1 gives media_id "5". The inbox and outbox forms
            // below carry the id one segment later.
            String id = uri.getPathSegments().get(1);
            values.put("media_id", id);
        }
        else if (match == RSHARE_MEDIA_CONTENT_INBOX || match == RSHARE_MEDIA_CONTENT_OUTBOX)
        {
            String id = uri.getPathSegments().get(2);
            values.put("media_id", id);
        }

        // Inside applyBatch the batch transaction already exists, so the insert joins it.
        boolean ds = applyingBatch();

        Uri ret = null;
        if (!ds)
        {
            // A transaction of its own makes the new address rows, the inserted row and its chunk
            // rows commit together. The nested transactions in getAddressIds and createChunkList
            // join this one.
            mDb.beginTransaction();
            RLog.i("mDb begin applyingBatch ", TAG);
            try
            {
                ret = insertInTransaction(mDb, match, mediaBox, table, retUri, uri, values);
                // Marked successful even when insertInTransaction returns null. A failed nested
                // transaction still forces endTransaction to roll back.
                mDb.setTransactionSuccessful();
            }
            finally
            {
                mDb.endTransaction();
                RLog.i("mDb end applyingBatch ", TAG);
            }
        }
        else
        {
            // No transaction is begun here. The batch's own transaction in applyBatch covers this
            // write.
            ret = insertInTransaction(mDb, match, mediaBox, table, retUri, uri, values);
        }

        return ret;
    }

    /**
     * Writes one row, and for content inserts may also build chunk rows. It returns retUri with
     * the new id appended, or null when the insert fails or no chunks were created. Media rows get
     * box, date and normalized recipient ids first.
     */
    private Uri insertInTransaction(SQLiteDatabase db, final int match, final int mediaBox, final String table,
            final Uri retUri, final Uri uri, final ContentValues values)
    {
        Uri ret = null;
        if (table.equals(TABLE_MEDIA))
        {
            String delimeter = ";";

            // These two values always overwrite whatever the caller supplied for media_box and
            // date.
            values.put("media_box", mediaBox);
            values.put("date", System.currentTimeMillis());

            String address = values.getAsString("recipient_ids");
            if (address != null)
            {
                RLog.v("Media recipient is " + address + " uri = " + uri, TAG);

                // String.split drops trailing empty strings, so "a;" passes this check. A leading,
                // doubled or lone delimiter gives an empty element and throws, as in ";a", "a;;b"
                // or ";".
                String[] addresses = address.split(delimeter);
                for (String number : addresses)
                {
                    if (TextUtils.isEmpty(number))
                    {
                        String errmsg = "Recipient number is invalid [" + number + "]";
                        RLog.e( errmsg, TAG);
                        throw new SQLiteException(errmsg);
                    }
                }

                // Each address becomes an address table row id, found or newly created. The set
                // removes duplicates, so "a;a" yields one id.
                Set<Long> ids = getAddressIds(address, delimeter);

                String ret1 = "";
                // With one id the value is just that id, for example "5". With several ids they
                // are sorted and joined, so ids {12, 5} become "5;12". That gives the same
                // recipient set the same string.
                if (ids.size() == 1)
                {
                    for (Long num : ids)
                    {
                        ret1 = Long.toString(num);
                    }
                }
                else
                {
                    long[] set = getSortedSet(ids);
                    String newRecipient = getSeparatedNumbers(set, delimeter);

                    ret1 = newRecipient;
                }
                values.put("recipient_ids", ret1);
            }
        }

        // SQLiteDatabase.insert returns -1 on failure instead of throwing. ret then stays null,
        // and applyBatch turns that into OperationApplicationException.
        long rowId = db.insert(table, null, values);
        if (rowId < 0)
        {
            RLog.d("Null row ID, Values: " + values.toString(), TAG);
        }
        else
        {
            // For retUri "media/5/content" and rowId 12 this yields "media/5/content/12".
            ret = ContentUris.withAppendedId(retUri, rowId);
            if (match == RSHARE_MEDIA_CONTENT_ALL || match == RSHARE_MEDIA_CONTENT_INBOX
                    || match == RSHARE_MEDIA_CONTENT_OUTBOX)
            {
                String idStr = null;
                if (match == RSHARE_MEDIA_CONTENT_ALL)
                {
                    idStr = uri.getPathSegments().get(1);
                }
                else
                {
                    idStr = uri.getPathSegments().get(2);
                }

                // Read from the request URI. "thumbnail" takes the single-chunk branch, and any
                // other non-null value forces the general chunking branch.
                String chunkForced = uri.getQueryParameter(PARAM_CHUNK_FORCED);
                // This put happens after the row is written. It changes only the caller's
                // ContentValues object, not the stored row.
                values.put("media_id", idStr);
                Integer fileSize = values.getAsInteger("file_size");
                if (fileSize == null)
                {
                    RLog.e("File size is null when create chunks", TAG);
                }
                else
                {
                    // Global settings override the config defaults. chunk_size caps the size of
                    // each chunk, and multi_upload_size is the file size from which chunking
                    // happens without being forced.
                    final long chunkConfigSize = RSetting.Global.getLong(mContext.getContentResolver(),
                            "chunk_size", Config.getMaxChunkSize());
                    final long multiUploadConfigSize = RSetting.Global.getLong(mContext.getContentResolver(),
                            "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                    if (chunkForced != null && chunkForced.equalsIgnoreCase("thumbnail"))
                    {
                        RLog.i( "chunkForced : " + chunkForced, TAG);
                        // Thumbnail: a single chunk of the configured maximum size
                        final Integer thumbChunkSize = (int) chunkConfigSize;
                        // The config size is passed as both chunk size and file size, so one chunk
                        // of that length is written. If the first-small-chunk feature is on,
                        // createChunkList caps that first chunk at 51200 bytes and adds more to
                        // reach the full length.
                        if (createChunkList(db, rowId, thumbChunkSize, thumbChunkSize) == 0)
                        {
                            RLog.e("Create chunks failed, content id = " + rowId, TAG);
                            ret = null;
                        }
                    }
                    else if (chunkForced != null || fileSize >= multiUploadConfigSize)
                    {
                        Integer chunkSize = values.getAsInteger("chunk_size");
                        // A missing chunk_size, or one larger than the configured maximum, is
                        // replaced by the configured maximum.
                        if (chunkSize == null || chunkSize > chunkConfigSize)
                        {
                            chunkSize = (int) chunkConfigSize;
                        }
                        // A zero count means createChunkList rolled back its nested transaction.
                        // That rollback also undoes the enclosing transaction, including the
                        // content row just inserted.
                        if (createChunkList(db, rowId, chunkSize, fileSize) == 0)
                        {
                            RLog.e("Create chunks failed, content id = " + rowId, TAG);
                            ret = null;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Notifies every registered observer of the URI. A null observer means none is skipped.
     */
    private void notifyChange(final Uri uri)
    {
        mContext.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Copies the set into a primitive array and sorts it ascending, for example {12, 5} gives [5,
     * 12]. A set of zero or one element comes back as is.
     */
    private long[] getSortedSet(final Set<Long> newset)
    {
        int size = newset.size();
        int i = 0;
        long[] array = new long[size];
        for (Long number : newset)
        {
            array[i++] = number;
        }
        if (size > 1)
        {
            Arrays.sort(array);
        }
        return array;
    }

    /**
     * Joins the values with the delimiter and no trailing separator, for example [5, 12] with ";"
     * gives "5;12". An empty array gives "".
     */
    private String getSeparatedNumbers(final long[] set, final String delimeter)
    {
        int size = set.length;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < size; i++)
        {
            if (i != 0)
            {
                buffer.append(delimeter);
            }
            buffer.append(set[i]);
        }
        return buffer.toString();
    }

    /**
     * Maps each delimited address to an address table _id and inserts a new address row when none
     * matches. Lookup accepts an exact match or a phone-number-equal match. Its transaction nests
     * inside any caller transaction, so new rows commit or roll back with the caller.
     */
    private Set<Long> getAddressIds(final String semiColonSepAddresses, final String delimeter)
    {
        String[] addresses = semiColonSepAddresses.split(delimeter);
        HashSet<Long> ret = new HashSet<Long>();
        mDb.beginTransaction();
        RLog.i("mDb begin getAddressIds ", TAG);
        try
        {
            for (String address : addresses)
            {
                String[] columns = new String[]
                { "_id" };
                // PHONE_NUMBERS_EQUAL is a SQL function registered by Android's SQLite build. It
                // lets differently formatted numbers match one stored row.
                String selection = "address=? OR "
                    + "PHONE_NUMBERS_EQUAL(address, ? )";
                String[] selectionArgs = new String[]
                { address, address };
                Cursor cs = mDb.query(TABLE_ADDRESS, columns, selection, selectionArgs, null, null, null);
                if (cs == null)
                {
                    RLog.e(
                        "Cursor is null", TAG);
                    // A null cursor stops the loop. The ids gathered so far are still returned and
                    // the transaction is still marked successful.
                    break;
                }
                if (cs.moveToFirst())
                {
                    // Only the first matching row is used when several address rows match.
                    ret.add(cs.getLong(0));
                    cs.close();
                }
                else
                {
                    cs.close();
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    // "address" is the nullColumnHack. The values always hold address, so it
                    // matters only if that value were null.
                    long rowId = mDb
                        .insert(TABLE_ADDRESS, "address", values);
                        ret.add(rowId);
                }
            }
            mDb.setTransactionSuccessful();
        }
        finally
        {
            mDb.endTransaction();
            RLog.i("mDb end getAddressIds ", TAG);
        }
        return ret;
    }

    /**
     * Builds the FROM and WHERE parts from the match code, then runs the query with the caller's
     * projection, selection, arguments and sort order. Path ids are inlined, and the caller's
     * selection is ANDed with them by SQLiteQueryBuilder.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        int match = sURLMatcher.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Cursor ret;
        switch(match)
        {
            case RSHARE_MEDIA_INBOX:
            {
                // Box 1 limits the query to inbox rows and box 2 to outbox rows. Box 0, used for
                // the plain "media" URI, applies no box filter.
                constructQueryForBox(qb, 1);
                break;
            }
            case RSHARE_MEDIA_OUTBOX:
            {
                constructQueryForBox(qb, 2);
                break;
            }
            case RSHARE_MEDIA_ALL:
                constructQueryForBox(qb, 0);
                break;
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                qb.setTables(TABLE_MEDIA);
                // Every media-by-id form filters only on _id. The inbox or outbox word in the path
                // does not add a box condition here.
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_VIEW_CONTENTS:
                qb.setTables(VIEW_CONTENTS);
                break;
            case RSHARE_VIEW_CONTENTS_ID:
                qb.setTables(VIEW_CONTENTS);
                // For "view_contents/5", segment 1 gives media_id 5.
                qb.appendWhere("media_id="
                        + uri.getPathSegments().get(1));
                break;
            case RSHARE_MEDIA_INBOX_WITH_MSISDN:
            {
                // Joins each media row to the address row whose _id equals the stored
                // recipient_ids value.
                qb.setTables(TABLE_MEDIA + " LEFT JOIN " + TABLE_ADDRESS
                    + " ON " + "recipient_ids" + "="
                    + TABLE_ADDRESS + "._id");
                String inbox = "media_box=1";

                // For "media/inbox/5/with_msisdn" the segments are [media, inbox, 5, with_msisdn],
                // so index 2 is "5". The result is limited to that inbox media row.
                String idString = TABLE_MEDIA + "._id = "
                        + uri.getPathSegments().get(2);
                qb.appendWhere(concateSelection(inbox, idString));
                break;
            }
            case RSHARE_CONTENT_SIZE_SUM:
            {
                qb.setTables(TABLE_CONTENT);
                // The caller's projection is replaced, so the cursor has one column with the sum.
                // The caller's selection still filters which content rows are summed.
                projection = new String[]
                {"SUM(file_size)"};
                break;
            }
            case RSHARE_CONTENT_ALL:
                qb.setTables(TABLE_CONTENT);
                break;
            case RSHARE_CONTENT_ID:
                qb.setTables(TABLE_CONTENT);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_CONTENT_ALL:
                qb.setTables(TABLE_CONTENT);
                qb.appendWhere("media_id="
                        + uri.getPathSegments().get(1));
                break;
            case RSHARE_MEDIA_CONTENT_OUTBOX:
            {
                // The view lets content rows be filtered by their media row's box. For example,
                // "media/outbox/5/content" gives "media_id=5 AND media_box=2".
                qb.setTables(VIEW_CONTENTS);
                String equals = "media_id="
                        + uri.getPathSegments().get(2);
                String whereClause = "media_box=2";
                qb.appendWhere(concateSelection(equals, whereClause));
                break;
            }
            case RSHARE_MEDIA_CONTENT_INBOX:
            {
                qb.setTables(VIEW_CONTENTS);
                String equals = "media_id="
                        + uri.getPathSegments().get(2);
                String whereClause = "media_box=1";
                qb.appendWhere(concateSelection(equals, whereClause));
                break;
            }
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
                // appendWhere adds raw text, so the later fragments carry their own leading " AND
                // ". For example, "media/inbox/5/content/9" gives "media_id=5 AND media_box=1 AND
                // _id=9".
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere("media_id="
                        + uri.getPathSegments().get(2));
                qb.appendWhere(" AND media_box=1");
                qb.appendWhere(" AND _id="
                        + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere("media_id="
                        + uri.getPathSegments().get(2));
                qb.appendWhere(" AND media_box=2");
                qb.appendWhere(" AND _id="
                        + uri.getLastPathSegment());
                break;
            case RSHARE_CHUNK_ALL:
                qb.setTables(TABLE_CHUNK);
                break;
            case RSHARE_CHUNK_ID:
                qb.setTables(TABLE_CHUNK);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_CONTENT_CHUNK:
            {
                // For "content/12/chunk", segment 1 is the content id "12".
                String contentIdStr = uri.getPathSegments().get(1);

                qb.setTables(TABLE_CHUNK);
                qb.appendWhere("content_id="
                        + contentIdStr);

                // This path returns early and passes null as the sort order, so the caller's
                // sortOrder is not applied to chunk queries.
                ret = qb.query(mDb, projection, selection,
                    selectionArgs, null, null, null);

                if (ret == null)
                {
                    return ret;
                }
                else
                {
                    final int count = ret.getCount();
                    String chunkForced = uri.getQueryParameter(PARAM_CHUNK_FORCED);
                    // Chunks are created on demand when forced and none exist yet
                    if (count == 0 && chunkForced != null && TextUtils.equals(chunkForced, "true"))
                    {
                        // The empty cursor is closed before it is replaced by the cursor from the
                        // second query.
                        ret.close();
                        final String[] proj =
                            {"content.status", "chunk_size", "file_size",
                                    "chunk_count"};

                        SQLiteQueryBuilder qb1 = new SQLiteQueryBuilder();
                        qb1.setTables(TABLE_CONTENT);
                        qb1.appendWhere("_id=" + contentIdStr);
                        // Reads the content row's stored sizes. A missing content row returns null
                        // to the caller instead of an empty cursor.
                        final Cursor cs = qb1.query(mDb, proj, null, null, null, null, null);

                        if (cs == null)
                        {
                            return null;
                        }
                        else
                        {
                            if (!cs.moveToFirst())
                            {
                                cs.close();
                                return null;
                            }

                            // Column 1 is chunk_size and column 2 is file_size, matching the order
                            // of proj. A stored size of 0 or less falls back to the configured
                            // maximum.
                            int chunkSize = cs.getInt(1);
                            if (chunkSize <= 0)
                            {
                                chunkSize = (int) RSetting.Global.getLong(mContext.getContentResolver(),
                                        "chunk_size", Config.getMaxChunkSize());
                            }
                            final int fileSize = cs.getInt(2);

                            cs.close();
                            // Integer.valueOf throws NumberFormatException for a non-numeric id,
                            // but the "#" pattern only admits digits. Outside a batch,
                            // createChunkList runs in its own transaction, and the same chunk
                            // query is then run again.
                            createChunkList(mDb, Integer.valueOf(contentIdStr), chunkSize, fileSize);
                            ret = qb.query(mDb, projection, selection, selectionArgs, null, null, null);
                        }
                    }
                }
                return ret;
            }
            case RSHARE_ADDRESS_ALL:
                qb.setTables(TABLE_ADDRESS);
                break;
            case RSHARE_ADDRESS_ID:
                qb.setTables(TABLE_ADDRESS);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID:
                qb.setTables(TABLE_GROUP_INFO_TABLE);
                qb.appendWhere("group_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN:
                qb.setTables(TABLE_GROUP_INFO_TABLE);
                qb.appendWhere("contents_token=");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                String errmsg = "Unknown uri [" + uri + "]";
                RLog.e(
                    errmsg, TAG);
                throw new SQLiteException(errmsg);
        }

        // Every case that reaches here shares this call, with no grouping.
        ret = qb.query(mDb, projection, selection, selectionArgs, /*groupBy*/null,
            /*having*/null, sortOrder);

        if (ret == null)
        {
            // A null cursor is logged and returned as null, and the caller must handle that.
            RLog.e(String.format("uri = %s table=%s selection%s", uri, qb.getTables(), selection), TAG);
        }

        return ret;
    }

    /**
     * Sets the media table and, for a non-zero box, adds "media_box=" with that number.
     */
    private void constructQueryForBox(SQLiteQueryBuilder qb, int boxId)
    {
        qb.setTables(TABLE_MEDIA);
        if (boxId != 0)
        {
            qb.appendWhere("media_box=" + boxId);
        }
    }

    /**
     * Splits fileSize bytes into consecutive chunk rows of at most chunkSize bytes, numbered from
     * 1. It then records the count, size and start time on the content row. For example, fileSize
     * 250 and chunkSize 100 give offsets 0, 100 and 200 with lengths 100, 100 and 50, and the
     * method returns 3.
     */
    public int createChunkList(SQLiteDatabase db, final long id, final int chunkSize, final int fileSize)
    {
        int ret = 0;
        int chunkIndex = 0;
        int offset = 0;
        RLog.i("Create chunks of content id = " + id, TAG);
        db.beginTransaction();
        RLog.i("mDb begin createChunkList ", TAG);
        try
        {
            // A do-while writes at least one chunk, so fileSize 0 still gives one chunk of length
            // 0 and a count of 1.
            do
            {
                chunkIndex++;
                ContentValues values = new ContentValues();
                values.put("content_id", id);
                values.put("chunk_index", chunkIndex);
                values.put("byte_offset", offset);

                // The last chunk is cut at fileSize. With offset 200, chunkSize 100 and fileSize
                // 250, min(250, 300) - 200 = 50.
                int length = Math.min(fileSize, offset + chunkSize) - offset;

                if (Feature.getEnabledFirstSmallChunk() && chunkIndex == 1)
                {
                    // When the feature is on, the first chunk is capped at 51200 bytes and later
                    // offsets shift. For example, fileSize 300000 and chunkSize 200000 give
                    // lengths 51200, 200000 and 48800.
                    length = Math.min(length, 50 * 1024);
                }

                values.put("byte_length", length);

                db.insert(TABLE_CHUNK, null, values);
                offset += length;
            }
            while (offset < fileSize);
            // The number of chunk rows written, which is also the value stored in chunk_count.
            ret = chunkIndex;

            ContentValues values = new ContentValues();
            values.put("chunk_count", ret);
            values.put("chunk_size", chunkSize);
            values.put("begin", System.currentTimeMillis());
            String whereClause = "_id=" + id;
            // The content row is located by its _id, so the id passed in must be an existing
            // content row.
            db.update(TABLE_CONTENT, values, whereClause, null);

            db.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            // Only a SQLiteException leads here. The transaction ends without success, and 0 tells
            // the callers that creation failed.
            ret = 0;
        }
        finally
        {
            db.endTransaction();
            RLog.i("mDb end createChunkList ", TAG);
        }
        RLog.i("Create chunk done, i = " + ret, TAG);
        return ret;
    }

    /**
     * Gives the same result as concateSelection for every input: "selection AND extra" when both
     * are non-empty, otherwise whichever one is non-empty, otherwise extra.
     */
    public static String concatSelections(String selection, String extra)
    {
        String ret = selection;
        if (!TextUtils.isEmpty(selection))
        {
            if (!TextUtils.isEmpty(extra))
            {
                ret = selection + " AND " + extra;
            }
        }
        else
        {
            ret = extra;
        }
        return ret;
    }

    /**
     * Returns the number of updated rows. The match code picks the table, and the URI filter is
     * ANDed with the caller's selection. Unlike delete and insert, an unknown URI returns 0
     * instead of throwing.
     */
    public int update(Uri uri, ContentValues values, String selection,
        String[] selectionArgs)
    {
        String selection1;
        String extraSelection = null;

        String table = null;

        int match = sURLMatcher.match(uri);
        String id = null;
        switch (match)
        {
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                // The "#" pattern guarantees the last segment is numeric before it is inlined into
                // "_id=".
                id = uri.getLastPathSegment();
                table = TABLE_MEDIA;
                break;
            case RSHARE_MEDIA_ALL:
            case RSHARE_MEDIA_INBOX:
            case RSHARE_MEDIA_OUTBOX:
            case RSHARE_MEDIA_SENTBOX:
                table = TABLE_MEDIA;
                break;
            case RSHARE_CONTENT_ID:
            case RSHARE_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_ID:
            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                table = TABLE_CONTENT;
                break;
            case RSHARE_CHUNK_ALL:
            case RSHARE_CHUNK_ID:
            case RSHARE_CONTENT_CHUNK:
                table = TABLE_CHUNK;
                break;
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID:
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN:
                table = TABLE_GROUP_INFO_TABLE;
                break;
            default:
                RLog.i("Invalid uri for update", TAG);
                return 0;
        }

        if (table.equals(TABLE_MEDIA))
        {
            // Collection URIs leave id null and add no filter. Only the caller's selection then
            // limits the rows, and a null selection updates every media row.
            if (id != null)
            {
                extraSelection = "_id=" + id;
                // Only the outbox-by-id URI merges recipients. The other media-by-id forms store
                // recipient_ids exactly as supplied.
                if (match == RSHARE_MEDIA_OUTBOX_ID)
                {
                    String address = values.getAsString("recipient_ids");
                    if (address != null)
                    {
                        String newRecipients;
                        // Read before the new ids are resolved, so the merged value starts from
                        // what is stored now.
                        String recipientAddress = getMediaRecipientIds(id);
                        String delimeter = ";";
                        String[] addresses = address.split(delimeter);

                        for (String number : addresses)
                        {
                            if (TextUtils.isEmpty(number))
                            {
                                String errmsg = "Recipient number is invalid [" + number + "]";
                                RLog.e( errmsg, TAG);
                                throw new SQLiteException(errmsg);
                            }
                        }

                        Set<Long> ids = getAddressIds(address, delimeter);

                        long[]set = getSortedSet(ids);
                        String newRecepients = getSeparatedNumbers(set, delimeter);

                        // New ids are appended after the stored ones without re-sorting or
                        // removing duplicates. For example, stored "3;7" and new ids {9, 2} give
                        // "3;7;2;9".
                        newRecipients = TextUtils.isEmpty(recipientAddress) ? newRecepients
                                : recipientAddress + delimeter + newRecepients;

                        RLog.i("New recipients id", TAG);
                        RLog.d("New recipients id : " + newRecipients, TAG);

                        values.put("recipient_ids", newRecipients);

                        RLog.i("Try to add recipient", TAG);
                        RLog.d("current = " + recipientAddress + " new = " + address, TAG);
                    }
                }
            }
        }
        else if(table.equals(TABLE_CONTENT))
        {
            // content/# and the by-id media forms filter on the content _id. The collection forms
            // filter on media_id from the path. Plain "content" adds no filter.
            switch (match)
            {
                case RSHARE_MEDIA_CONTENT_ALL:
                {
                    extraSelection = "media_id="
                            + uri.getPathSegments().get(1);
                    break;
                }
                case RSHARE_CONTENT_ID:
                case RSHARE_MEDIA_CONTENT_ID:
                case RSHARE_MEDIA_CONTENT_INBOX_ID:
                case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                {
                    extraSelection = "_id="
                            + uri.getLastPathSegment();
                    break;
                }
                case RSHARE_MEDIA_CONTENT_INBOX:
                case RSHARE_MEDIA_CONTENT_OUTBOX:
                    extraSelection = "media_id="
                        + uri.getPathSegments().get(2);
                    break;
            }
        }
        else if(table.equals(TABLE_CHUNK))
        {
            switch(match)
            {
                case RSHARE_CHUNK_ID:
                    // A chunk by id filters on _id, chunks of one content row filter on
                    // content_id, and plain "chunk" adds no filter.
                    extraSelection = "_id=" + uri.getLastPathSegment();
                    break;
                case RSHARE_CONTENT_CHUNK:
                    extraSelection = "content_id=" + uri.getPathSegments().get(1);
                    break;
            }
        }
        else if(table.equals(TABLE_QUOTA))
        {
            selection = null;
            selectionArgs = null;
        }
        else if (table.equals(TABLE_GROUP_INFO_TABLE))
        {
            // The URI text is searched for "contents_token" first. A token URI is therefore never
            // mistaken for a group_id one.
            if (uri.toString().contains("contents_token"))
            {
                // The token comes from a free-text "*" segment, so it is quoted and escaped as a
                // SQL string literal. The numeric group_id below needs no quoting.
                extraSelection = "contents_token=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
            }
            else if (uri.toString().contains("group_id"))
            {
                extraSelection = "group_id=" + uri.getLastPathSegment();
            }
        }
        else
        {
            return 0;
        }

        // The URI filter is inlined, so selectionArgs bind only to the caller's "?" placeholders.
        selection1 = concateSelection(selection, extraSelection);
        return mDb.update(table, values, selection1, selectionArgs);
    }

    /**
     * Returns the stored recipient_ids of one media row, or null when the row is missing, the
     * cursor is null or the column is null.
     */
    private String getMediaRecipientIds(String id) {
        String recipientIds = null;
        Cursor cursor = mDb.query(TABLE_MEDIA,
            new String[] { "recipient_ids" },
            "_id=" + id, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() == false)
            {
                cursor.close();
                return recipientIds;
            }
            recipientIds = cursor.getString(0);
            cursor.close();
            RLog.i("Existing recipientIds = " + recipientIds, TAG);
        }
        return recipientIds;
    }

    /**
     * Inserts all rows for one URI inside a single transaction. Only the two test URIs and the
     * outbox-content URI are accepted, and any other URI throws.
     */
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        final int numValues = values.length;
        int match = sURLMatcher.match(uri);
        switch (match)
        {
            case RSHARE_TEST_INSERT_MEDIA:
            {
                String table = TABLE_MEDIA;
                try
                {
                    mDb.beginTransaction();
                    RLog.i("mDb begin RSHARE_TEST_INSERT_MEDIA ", TAG);

                    for (ContentValues cv : values)
                    {
                        String delimeter = ";";

                        // Recipients get the same validation and normalization as
                        // insertInTransaction, including sorted ids for more than one recipient.
                        String address = cv.getAsString("recipient_ids");
                        if (address != null)
                        {
                            RLog.v("Media recipient is " + address + " uri = " + uri, TAG);

                            String[] addresses = address.split(delimeter);
                            for (String number : addresses)
                            {
                                if (TextUtils.isEmpty(number))
                                {
                                    String errmsg = "Recipient number is invalid [" + number + "]";
                                    RLog.e( errmsg, TAG);
                                    throw new SQLiteException(errmsg);
                                }
                            }

                            Set<Long> ids = getAddressIds(address, delimeter);

                            String ret1 = "";
                            if (ids.size() == 1)
                            {
                                for (Long num : ids)
                                {
                                    ret1 = Long.toString(num);
                                }
                            }
                            else
                            {
                                long[] set = getSortedSet(ids);
                                String newRecipient = getSeparatedNumbers(set, delimeter);

                                ret1 = newRecipient;
                            }
                            cv.put("recipient_ids", ret1);
                        }

                        // insertOrThrow throws on failure instead of returning -1. The catch below
                        // then skips setTransactionSuccessful, so no row from this call is kept.
                        long rowId = mDb.insertOrThrow(table, null, cv);
                        if (rowId < 0)
                        {
                            RLog.e("bulk insert error", TAG);
                        }
                    }
                    mDb.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    // Any exception from any row is only printed. The transaction then rolls back
                    // every row of this call.
                    e.printStackTrace();
                }
                finally
                {
                    mDb.endTransaction();
                    RLog.i("mDb end RSHARE_TEST_INSERT_MEDIA ", TAG);
                }
                break;
            }
            case RSHARE_MEDIA_CONTENT_OUTBOX:
            {
                String table = TABLE_CONTENT;
                try
                {
                    mDb.beginTransaction();
                    RLog.i("mDb begin RSHARE_MEDIA_CONTENT_OUTBOX ", TAG);

                    for (ContentValues cv : values)
                    {
                        // Goes straight to insertInTransaction, so the path and file_size checks
                        // in insert are not run. Any chunk rows join this transaction.
                        insertInTransaction(mDb, match, 2, table, uri, uri, cv);
                    }
                    mDb.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mDb.endTransaction();
                    RLog.i("mDb end RSHARE_MEDIA_CONTENT_OUTBOX ", TAG);
                }
                break;
            }
            case RSHARE_TEST_INSERT_CONTENT:
            {
                String table = TABLE_CONTENT;
                try
                {
                    mDb.beginTransaction();
                    RLog.i("mDb begin RSHARE_TEST_INSERT_CONTENT ", TAG);

                    for (ContentValues cv : values)
                    {
                        // Rows are written as given, with no box, date or recipient handling.
                        mDb.insertOrThrow(table, null, cv);
                    }
                    mDb.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mDb.endTransaction();
                    RLog.i("mDb end RSHARE_TEST_INSERT_CONTENT ", TAG);
                }
                break;
            }
        default:
            String errmsg = "Unknown uri [" + uri + "]";
            RLog.e(
                errmsg, TAG);
            throw new SQLiteException(errmsg);

        }

        // Returns the number of values passed in, whether or not the transaction committed.
        return numValues;
    }

    private boolean applyingBatch()
    {
        // A thread that never ran applyBatch has no stored value, so null counts as false instead
        // of failing on unboxing.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    /**
     * Registers every URI pattern. "#" matches one segment of digits and "*" matches any one
     * segment. Literal segments such as "inbox", "sum" and "test_insert" are not digits, so they
     * never collide with the "#" entries at the same depth.
     */
    static
    {
        sURLMatcher.addURI(AUTHORITY, "media", RSHARE_MEDIA_ALL);
        sURLMatcher.addURI(AUTHORITY, "media/inbox", RSHARE_MEDIA_INBOX);
        sURLMatcher.addURI(AUTHORITY, "media/outbox", RSHARE_MEDIA_OUTBOX);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#", RSHARE_MEDIA_INBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#", RSHARE_MEDIA_OUTBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#", RSHARE_MEDIA_ID);
        sURLMatcher.addURI(AUTHORITY, "content/sum", RSHARE_CONTENT_SIZE_SUM);
        sURLMatcher.addURI(AUTHORITY, "content", RSHARE_CONTENT_ALL);
        sURLMatcher.addURI(AUTHORITY, "content/#", RSHARE_CONTENT_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#/content",
            RSHARE_MEDIA_CONTENT_ALL);
        sURLMatcher.addURI(AUTHORITY, "media/#/content/#",
            RSHARE_MEDIA_CONTENT_ID);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/content",
            RSHARE_MEDIA_CONTENT_INBOX);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#/content",
            RSHARE_MEDIA_CONTENT_OUTBOX);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/content/#",
            RSHARE_MEDIA_CONTENT_INBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#/content/#",
            RSHARE_MEDIA_CONTENT_OUTBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "view_contents", RSHARE_VIEW_CONTENTS);
        sURLMatcher.addURI(AUTHORITY, "view_contents/#", RSHARE_VIEW_CONTENTS_ID);
        sURLMatcher.addURI(AUTHORITY, "chunk", RSHARE_CHUNK_ALL);
        sURLMatcher.addURI(AUTHORITY, "chunk/#", RSHARE_CHUNK_ID);
        sURLMatcher.addURI(AUTHORITY, "content/#/chunk", RSHARE_CONTENT_CHUNK);
        sURLMatcher.addURI(AUTHORITY, "address", RSHARE_ADDRESS_ALL);
        sURLMatcher.addURI(AUTHORITY, "address/#", RSHARE_ADDRESS_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#/chunk", RSHARE_MEDIA_CHUNK);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/with_msisdn", RSHARE_MEDIA_INBOX_WITH_MSISDN);
        sURLMatcher.addURI(AUTHORITY, "media/test_insert", RSHARE_TEST_INSERT_MEDIA);
        sURLMatcher.addURI(AUTHORITY, "content/test_insert", RSHARE_TEST_INSERT_CONTENT);
        sURLMatcher.addURI(AUTHORITY, "group_info", RSHARE_GROUP_INFO_FOLDER_TOKEN);
        sURLMatcher.addURI(AUTHORITY, "group_info/group_id/#", RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID);
        sURLMatcher.addURI(AUTHORITY, "group_info/contents_token/*", RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN);
    }

}
