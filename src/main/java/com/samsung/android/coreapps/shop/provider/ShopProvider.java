/*
 * Serves the shop agent's downloaded-item and sticker tables, and the sticker image files on disk,
 * to other components through one content authority. A URI matcher turns each request path into a
 * route code. Each CRUD method switches on that code to pick the table and a fixed filter, runs
 * the statement through SQLBuilder inside a transaction and notifies observers of the URI. Some
 * paths create no rows: they return a MatrixCursor of file names, or they open a file descriptor.
 * When a sticker, panel or frame file is missing, the provider blocks while ShopManager downloads
 * it, then reads it from the directory that StickerHelper reports.
 */
package com.samsung.android.coreapps.shop.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.PermissionUtils;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.R;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.database.DataBaseHelper;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.SQLBuilder;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts.DownloadItemTable;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts.StickerItemTable;
import com.samsung.android.coreapps.shop.downloads.StickerHelper;
import com.samsung.android.coreapps.shop.network.entries.DownloadItemEntry;
import com.samsung.android.coreapps.shop.network.entries.DownloadStickerEntry;
import com.samsung.android.coreapps.shop.network.manager.ShopManager;
import com.samsung.android.coreapps.shop.utils.ShopAgentPref;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Every public entry point depends on mUriMatcher, so onCreate must have run before any query,
 * insert, update, delete or file open.
 */
public class ShopProvider extends BaseContentProvider {
    private static final String TAG = ShopProvider.class.getSimpleName();

    // Maximum number of recently used stickers returned
    private static final int LIMIT_COUNT = 50;

    /**
     * Query parameter to indicate the insert is done by replacing.
     */
    public static final String KEY_REPLACE_QUERY_PARAMETER = "replace";

    /**
     * Route codes that the matcher returns; each CRUD method handles only some of them, and any
     * route a method skips leaves its table unset so that method does nothing.
     */
    private static final int ITEM_LIST_BY_CATEGORY = 0;
    private static final int ITEM_BY_ITEMID = 1;
    private static final int STICKER_CODE = 2;
    private static final int STICKER_LIST_BY_ITEMID = 3;
    private static final int STICKER_BY_STICKERID = 4;
    private static final int RECENT_USED_STICKERS = 5;
    private static final int STICKER_FILE_DESCRIPTOR = 6;
    private static final int PANEL_FILE_DESCRIPTOR = 7;
    private static final int DOWNLOAD_DELETE_NOT_INSTALLED_ITEM = 8;
    private static final int STICKER_FILE_PATH = 9;
    private static final int STICKER_FRAME_DESCRIPTOR = 10;
    private static final int STICKER_FRAME_PATH = 11;
    private static final int DOWNLOAD_ITEM = 12;
    private static final int INSTALLED_PACKAGE = 13;
    private static final int STICKER_BY_ITEMID = 14;

    /**
     * Maps a sticker id, or a package id in panelRawMap, to a bundled raw resource id; an id with
     * no entry yields 0 from the lookup helpers, which means the file must come from storage.
     */
    private static Map<String, Integer> stickerRawMap = new HashMap<String, Integer>();
    private static Map<String, Integer> panelRawMap = new HashMap<String, Integer>();

    /**
     * Built once in onCreate and only read after that, so requests on other threads all share the
     * same matcher.
     */
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        // The matcher is filled before the base class initialises, so it is ready before the
        // provider can serve any call.
        initUriMatcher();
        return super.onCreate();
    }

    /**
     * Each "*" matches exactly one path segment, which the CRUD methods later read as
     * getPathSegments().get(2). For "sticker_item/item_id/42", segment 2 is "42". Literal paths
     * such as "download_item/installed_stickers" have only two segments, so they never match the
     * three-segment wildcard patterns.
     */
    private void initUriMatcher() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "download_item/category/*", ITEM_LIST_BY_CATEGORY);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "download_item/item_id/*", ITEM_BY_ITEMID);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "download_item/delete_not_installed_item", DOWNLOAD_DELETE_NOT_INSTALLED_ITEM);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "download_item/sticker_file_path", STICKER_FILE_PATH);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "download_item/installed_stickers", INSTALLED_PACKAGE);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/item_id/*", STICKER_LIST_BY_ITEMID);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/sticker_id/*", STICKER_BY_STICKERID);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/recent_used", RECENT_USED_STICKERS);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/sticker_file_des/*", STICKER_FILE_DESCRIPTOR);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/panel_file_des/*", PANEL_FILE_DESCRIPTOR);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/sticker_id_present", STICKER_BY_ITEMID);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/sticker_frame_file_des/*", STICKER_FRAME_DESCRIPTOR);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider",
                "sticker_item/sticker_frame_path/*", STICKER_FRAME_PATH);
        // The bare table paths come last; they are the routes that insert (STICKER_CODE) and
        // delete (STICKER_CODE, DOWNLOAD_ITEM) act on without a fixed id.
        mUriMatcher.addURI("com.sec.orca.shopagent.provider", "sticker_item",
                STICKER_CODE);
        mUriMatcher.addURI("com.sec.orca.shopagent.provider", "download_item",
                DOWNLOAD_ITEM);
    }

    /**
     * Only the category, single-item and sticker routes have a MIME type ("dir" for many rows,
     * "item" for one); file-path, descriptor and delete routes return null.
     */
    @Override
    public String getType(Uri uri) {
        String ret;
        switch (mUriMatcher.match(uri)) {
            case ITEM_LIST_BY_CATEGORY:
                ret = "vnd.shopagent.cursor.dir/vnd.shopagent.donwload.item";
                break;
            case ITEM_BY_ITEMID:
                ret = "vnd.shopagent.cursor.item/vnd.shopagent.donwload.item";
                break;
            case STICKER_LIST_BY_ITEMID:
            case RECENT_USED_STICKERS:
            case STICKER_CODE:
                ret = "vnd.shopagent.cursor.dir/vnd.shopagent.sticker.item";
                break;
            case STICKER_BY_STICKERID:
                ret = "vnd.shopagent.cursor.item/vnd.shopagent.sticker.item";
                break;
            default:
                ret = null;
                break;
        }
        return ret;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());
        int uriMatch = mUriMatcher.match(uri);
        Cursor cursor = null;
        String tables = null;
        String addedQuery = null; // SQL query that would be appended to the
                                  // selection
        String[] addedQueryArg = null; // argument of newly added selection
        Uri notificationUri = null;
        Context context = getContext();

        // The storage permission is checked before any route runs, including the routes that only
        // read the database.
        final String[] permissionsIfDenied = {
                "EXTERNAL_STORAGE"
        };

        // When the check reports a denial, a dialog activity is launched and the query returns
        // null rather than a cursor; FLAG_ACTIVITY_NEW_TASK is needed because a provider has no
        // activity task of its own.
        if (PermissionUtils.dialogCheckPermission(context, permissionsIfDenied)) {
            FLog.i("query. PERMISSION_DENIED ", TAG);
            Intent permissionIntent = new Intent(context, PermissionDialogActivity.class);
            permissionIntent.putExtra("permission", permissionsIfDenied);
            permissionIntent.putExtra("functionname",
                    context.getString(R.string.enhanced_messaging));
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(permissionIntent);
            return cursor;
        }

        switch (uriMatch) {
            case ITEM_LIST_BY_CATEGORY:
                tables = "download_item";
                // The third segment must be a decimal int, or parseInt throws
                // NumberFormatException; "download_item/category/2" gives itemType 2, and the same
                // string "2" is also bound as the SQL argument.
                int itemType = Integer.parseInt(uri.getPathSegments().get(2));
                ShopConstants.ItemType itemCategory = ShopConstants.ItemType.getItemType(itemType);
                addedQuery = "category=?";
                addedQueryArg = new String[] {
                    uri.getPathSegments().get(2)
                };
                // The caller's sortOrder is replaced here, so category lists always come back
                // ordered by display_startdate.
                sortOrder = "display_startdate";
                notificationUri = DownloadItemTable.buildUriByCategory(itemCategory);
                break;
            case ITEM_BY_ITEMID:
                tables = "download_item";
                addedQuery = "item_id =? ";
                addedQueryArg = new String[] {
                    uri.getPathSegments().get(2)
                };
                notificationUri = uri;
                break;
            case STICKER_LIST_BY_ITEMID:
                String itemID = uri.getPathSegments().get(2);
                // Before the sticker rows for an item are read, reConstructDb may start a
                // re-download when the item is installed but has no sticker rows.
                reConstructDb(itemID);
                tables = "sticker_item";
                addedQuery = "item_id =? ";
                addedQueryArg = new String[] {
                    uri.getPathSegments().get(2)
                };
                notificationUri = uri;
                break;
            case STICKER_BY_STICKERID:
                tables = "sticker_item";
                addedQuery = "sticker_id =? ";
                addedQueryArg = new String[] {
                    uri.getPathSegments().get(2)
                };
                notificationUri = uri;
                break;
            case RECENT_USED_STICKERS:
                tables = "sticker_item";
                addedQuery = "sent_time >?";
                addedQueryArg = new String[] {
                    "0"
                };
                // The LIMIT goes inside the ORDER BY text, so at most 50 rows come back, the most
                // recently sent first; only rows with sent_time above 0 qualify.
                sortOrder = "sent_time DESC LIMIT " + String.valueOf(LIMIT_COUNT);
                notificationUri = StickerItemTable.CONTENT_URI;
                break;
            // Returns a one-row cursor with the absolute path of the sticker root, or a null value
            // in that row when StickerHelper has no root directory; the database is not touched.
            case STICKER_FILE_PATH:
                MatrixCursor stickerPathCursor = new MatrixCursor(new String[] {
                        "path"
                });
                String stickerRootPath = null;
                if (StickerHelper.getStickerRootDirectory(getContext()) != null) {
                    stickerRootPath = StickerHelper.getStickerRootDirectory(getContext())
                            .getAbsolutePath();
                }
                stickerPathCursor.addRow(new Object[] {
                        stickerRootPath
                });
                return stickerPathCursor;
            case STICKER_FRAME_PATH:
                MatrixCursor frameNameCursor = new MatrixCursor(new String[] {
                        "fileNames"
                });
                String stickerId = uri.getPathSegments().get(2);
                // A sticker id that is empty, is "." or "..", or contains a separator or NUL gives
                // an empty cursor, so the id cannot point outside its sticker directory.
                if (!isPlainName(stickerId)) {
                    return frameNameCursor;
                }
                // Blocks while the sticker is downloaded if it is not cached, so that the listing
                // below can find its frames.
                getStickerPackageFromStickerID(context, stickerId);
                File[] fileNames = StickerHelper.getStickerDirectory(getContext(), stickerId).listFiles();

                // listFiles returns null when the directory is missing or unreadable; both
                // branches return the cursor, which in that case has no rows.
                if (fileNames != null) {
                    for (int i = 0; i < fileNames.length; i++) {
                        String oneImage = fileNames[i].getName();
                        frameNameCursor.addRow(new Object[] {
                            oneImage
                        });
                    }
                    return frameNameCursor;
                } else {
                    FLog.i("query. STICKER_FRAME_PATH files null ", TAG);
                    return frameNameCursor;
                }
            // These two routes add no filter of their own, so only the caller's selection
            // restricts the rows.
            case INSTALLED_PACKAGE:
                tables = "download_item";
                notificationUri = uri;
                break;
            case STICKER_BY_ITEMID:
                tables = "sticker_item";
                notificationUri = uri;
                break;
        }

        // Routes that set no table (including unmatched URIs) skip the database, and the method
        // returns null. Otherwise the caller's selection and the route's added clause are both
        // handed to the builder's where.
        if (!TextUtils.isEmpty(tables)) {
            SQLBuilder sqb = new SQLBuilder().table(tables)
                    .where(selection, selectionArgs);
            if (!TextUtils.isEmpty(addedQuery)) {
                sqb.where(addedQuery, addedQueryArg);
            }
            cursor = sqb.query(db, projection, sortOrder);
            // Registering the notification URI lets the notifyChange calls in insert, update and
            // delete refresh this cursor; the category route watches the category URI built from
            // the parsed type, not the request URI.
            if (cursor != null && notificationUri != null) {
                cursor.setNotificationUri(getContext().getContentResolver(),
                        notificationUri);
            }
        }

        return cursor;
    }

    /**
     * Only the category route and the bare sticker route insert anything; any other URI returns
     * null, and its transaction ends with nothing written.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        Uri result = null;
        SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());

        int uriMatch = mUriMatcher.match(uri);

        db.beginTransaction();
        try {
            switch (uriMatch) {
                case ITEM_LIST_BY_CATEGORY:
                case STICKER_CODE:
                    result = insertOrUpdate(db, uriMatch, uri, contentValues);
                    // The transaction is marked successful only after insertOrUpdate returns; if
                    // it throws, endTransaction in the finally block rolls back any row it wrote.
                    db.setTransactionSuccessful();
                    // Observers are told about the new row's URI (the item or sticker id appended
                    // to the request) except while a batch is being applied.
                    if (!applyingBatch() && result != null) {
                        getContext().getContentResolver().notifyChange(result,
                                null);
                    }
                    break;
                default:
                    break;
            }
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or 0 for a null URI or a route that has no update case.
     * For the four routes handled, the route's own clause replaces the caller's selection and
     * selectionArgs completely.
     */
    @Override
    public int update(final Uri uri, final ContentValues contentValues,
            final String selection, final String[] selectionArgs) {
        int rowCount = 0;

        if (uri == null) {
            return rowCount;
        }

        SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());
        int uriMatch = mUriMatcher.match(uri);

        String tables = null;
        String camptreeSelection = null;
        String[] camptreeSelectionArgs = null;
        String addedQuery = null;

        db.beginTransaction();
        try {
            String clause = selection;
            String[] args = selectionArgs;
            switch (uriMatch) {
                // The filter takes the category from the path and item_id from the values, so
                // contentValues must contain item_id; otherwise a null argument is bound.
                case ITEM_LIST_BY_CATEGORY:
                    tables = "download_item";
                    camptreeSelection = "category=? AND item_id =? ";
                    camptreeSelectionArgs = new String[] {
                            uri.getPathSegments().get(2),
                            contentValues.getAsString("item_id")
                    };
                    clause = camptreeSelection;
                    args = camptreeSelectionArgs;

                    break;
                case ITEM_BY_ITEMID:
                    tables = "download_item";
                    camptreeSelection = "item_id=?";
                    clause = camptreeSelection;
                    args = new String[] {
                            uri.getPathSegments().get(2)
                    };
                    break;
                // For the bare sticker route, the row to update is found by the item_id and
                // sticker_id inside the new values, not from the URI.
                case STICKER_CODE:
                    tables = "sticker_item";
                    camptreeSelection = "item_id =? AND sticker_id =? ";
                    camptreeSelectionArgs = new String[] {
                            contentValues.getAsString("item_id"),
                            contentValues.getAsString("sticker_id")
                    };
                    clause = camptreeSelection;
                    args = camptreeSelectionArgs;
                    break;
                case STICKER_BY_STICKERID:
                    tables = "sticker_item";
                    camptreeSelection = "sticker_id =? ";
                    clause = camptreeSelection;
                    args = new String[] {
                            uri.getPathSegments().get(2)
                    };
                    break;
            }

            if (!TextUtils.isEmpty(tables)) {
                SQLBuilder sqb = new SQLBuilder().table(tables)
                        .where(clause, args);
                if (!TextUtils.isEmpty(addedQuery)) {
                    sqb.where(addedQuery, null);
                }
                // The transaction is marked successful after the update statement returns, and the
                // change is announced on the request URI unless a batch is being applied.
                rowCount = sqb.update(db, contentValues);
                db.setTransactionSuccessful();

                if (!applyingBatch() && uri != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        } finally {
            db.endTransaction();
        }
        return rowCount;
    }

    /**
     * Called from insert inside its open transaction. It builds the URI of the affected row and
     * either inserts directly or, when the request asks to replace, updates first and inserts only
     * if nothing matched. The URI is returned even when the underlying insert fails.
     */
    private Uri insertOrUpdate(final SQLiteDatabase db, final int uriMatch,
            final Uri uri, final ContentValues contentValue) {
        Uri result = null;
        if (uri == null) {
            return result;
        }

        String tables = null;
        String camptreeSelection = null;
        String[] camptreeSelectionArgs = null;
        Uri insertUpdateUri = null;
        // Reads "replace" from the query string; for example "?replace=true" turns on the
        // update-first path, while a missing parameter or any value other than "true" (ignoring
        // case) leaves a plain insert.
        boolean replaceSelection = getBooleanQueryParameter(uri, KEY_REPLACE_QUERY_PARAMETER, false);

        switch (uriMatch) {
            case ITEM_LIST_BY_CATEGORY:
                insertUpdateUri = uri;
                tables = "download_item";
                camptreeSelection = "category=? AND item_id =? ";
                camptreeSelectionArgs = new String[] {
                        uri.getPathSegments().get(2),
                        contentValue.getAsString("item_id")
                };
                // The result URI is the request URI with the item id appended, for example
                // "download_item/category/2" plus item "A7" gives "download_item/category/2/A7".
                result = insertUpdateUri.buildUpon().appendPath(
                        contentValue.getAsString("item_id")).build();
                break;
            case STICKER_CODE:
                insertUpdateUri = uri;
                tables = "sticker_item";
                camptreeSelection = "item_id =? AND sticker_id =? ";
                camptreeSelectionArgs = new String[] {
                        contentValue.getAsString("item_id"),
                        contentValue.getAsString("sticker_id")
                };
                result = insertUpdateUri.buildUpon().appendPath(
                        contentValue.getAsString("sticker_id")).build();
                break;
        }

        if (!replaceSelection) {
            db.insert(tables, null, contentValue);
        } else {
            // This calls the public update, which opens a transaction nested in the one insert
            // holds and sends its own change notification. The passed selection is ignored there
            // because the route supplies the same clause again. If 0 rows match, the row is new
            // and is inserted.
            int effectedRowCnt = update(insertUpdateUri, contentValue, camptreeSelection,
                    camptreeSelectionArgs);
            if (effectedRowCnt == 0) {
                db.insert(tables, null, contentValue);
            }
        }
        return result;
    }

    /**
     * Returns the number of deleted rows, or 0 for a null URI or a route with no case below. The
     * not-installed and item-id routes override the caller's selection, while the two bare table
     * routes use the caller's selection unchanged.
     */
    @Override
    public int delete(final Uri uri, final String selection,
            final String[] selectionArgs) {
        int rowCount = 0;

        if (uri == null) {
            return rowCount;
        }

        SQLiteDatabase db = DataBaseHelper.getDbInstance(getContext());
        int uriMatch = mUriMatcher.match(uri);

        String tables = null;
        String camptreeSelection = null;
        String[] camptreeSelectionArgs = null;
        String addedQuery = null;

        db.beginTransaction();
        try {
            String clause = selection;
            String[] args = selectionArgs;

            switch (uriMatch) {
                // Removes every download_item row whose install column is 0.
                case DOWNLOAD_DELETE_NOT_INSTALLED_ITEM:
                    tables = "download_item";
                    camptreeSelection = "install =? ";
                    camptreeSelectionArgs = new String[] {
                            "0"
                    };
                    clause = camptreeSelection;
                    args = camptreeSelectionArgs;
                    break;
                // For the bare table routes the caller's selection and args go to the builder
                // unchanged, so any row filtering depends entirely on the caller.
                case DOWNLOAD_ITEM:
                    tables = "download_item";
                    break;
                case ITEM_BY_ITEMID:
                    tables = "download_item";
                    camptreeSelection = "item_id =? ";
                    clause = camptreeSelection;
                    args = new String[] {
                            uri.getPathSegments().get(2)
                    };
                    break;
                case STICKER_CODE:
                    tables = "sticker_item";
                    break;
            }

            if (!TextUtils.isEmpty(tables)) {
                SQLBuilder sqb = new SQLBuilder().table(tables)
                        .where(clause, args);
                if (!TextUtils.isEmpty(addedQuery)) {
                    sqb.where(addedQuery, null);
                }
                rowCount = sqb.delete(db);
                db.setTransactionSuccessful();
                // The whole request URI is notified, so any cursor registered on it re-queries.
                if (!applyingBatch()) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        } finally {
            db.endTransaction();
        }
        return rowCount;
    }

    /**
     * Returns defaultValue when the URI is null or the parameter is absent; otherwise
     * Boolean.parseBoolean decides, so "TRUE" gives true and "1" or "yes" give false.
     */
    private boolean getBooleanQueryParameter(Uri uri, String name, boolean defaultValue) {
        if (uri != null) {
            String flag = uri.getQueryParameter(name);
            return flag == null ? defaultValue : Boolean.parseBoolean(flag);
        }
        return defaultValue;
    }

    /**
     * Resolves a sticker, panel or frame to a read-only descriptor. Bundled raw resources come
     * first, then files on disk, downloading them first when missing. Any route that yields no
     * file, including unmatched URIs, is handed to the superclass.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter,
            final Bundle opts) throws FileNotFoundException {
        int uriMatch = mUriMatcher.match(uri);
        File file = null;
        AssetFileDescriptor assetFile = null;

        switch (uriMatch) {
            case STICKER_FILE_DESCRIPTOR:
                String stickerId = uri.getPathSegments().get(2);
                // Check if it is File from RAW. RawId > 0, means from RAW
                if (getStickerRawId(stickerId) > 0) {
                    return getContext().getResources().openRawResourceFd(
                            getStickerRawId(stickerId));
                }
                // Only a plain single-segment id is resolved to a file; any other id leaves file
                // null and falls through to the superclass.
                if (isPlainName(stickerId)) {
                    file = getStickerFile(stickerId);
                }
                break;
            case PANEL_FILE_DESCRIPTOR:
                String pkgId = uri.getPathSegments().get(2);
                if (getPanelRawId(pkgId) > 0) {
                    return getContext().getResources().openRawResourceFd(
                            getPanelRawId(pkgId));
                }
                if (isPlainName(pkgId)) {
                    file = getPanelFile(pkgId);
                }
                break;
            case STICKER_FRAME_DESCRIPTOR:
                String frameId = uri.getPathSegments().get(2);
                // Segment 2 is Base64 text of "stickerId:frameName"; for example, text encoding
                // "s1:f2.png" gives sticker "s1" and frame "f2.png". Only index 0 and 1 of the
                // split are used, so a frame name that contains ':' is cut at that colon.
                String decodedString = new String(Base64.decode(frameId, Base64.DEFAULT));
                String fileName[] = decodedString.split(":");
                String stickerID = fileName[0];
                String frame = fileName[1];
                if (isPlainName(stickerID)) {
                    file = getStickerFrames(getContext(), stickerID, frame);
                }
                break;
        }
        // getPanelFile and getStickerFile can return a File that still does not exist after a
        // failed download; ParcelFileDescriptor.open then throws FileNotFoundException to the
        // caller.
        if (file != null) {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            // Offset 0 with UNKNOWN_LENGTH exposes the whole file from its start without stating
            // its size.
            assetFile = new AssetFileDescriptor(pfd, 0L,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        } else {
            assetFile = super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        return assetFile;
    }

    /**
     * Restores the stickers of an installed item whose sticker rows are gone. It returns early
     * unless the installed-item query yields a cursor and the sticker table has no row for this
     * item id. Then the sticker directory is renamed and a fresh package download starts.
     */
    public void reConstructDb(final String itemId) {
        Cursor downloadItemCursor = null;
        Cursor stickerCursor = null;
        boolean isStickerEmpty = true;

        ContentResolver resolver = getContext().getContentResolver();
        Uri myPackageUri = DownloadItemTable.buildUriByInstalledFlag();

        try {
            String packageQuery = "install !=? AND item_id =? ";
            String packageQueryArg[] = new String[] {
                    "0", itemId
            };
            // The installed-item lookup calls this provider's query directly, so it also goes
            // through the storage permission check, which returns null when it reports a denial.
            downloadItemCursor = query(myPackageUri, null, packageQuery, packageQueryArg,
                  null);

            if (downloadItemCursor == null) {
                return;
            }

            Uri stickerUri = StickerItemTable.buildStickerUriByItemId();
            String stickerQuery = "item_id =?";
            String queryArg[] = new String[] {
                itemId
            };

            stickerCursor = resolver.query(stickerUri, null, stickerQuery, queryArg,
                    null);

            // Any existing sticker row for the item ends the method here; the finally block still
            // closes both cursors.
            if (stickerCursor == null || stickerCursor.getCount() == 0) {
                isStickerEmpty = true;
            } else {
                isStickerEmpty = false;
                return;
            }

            if (isStickerEmpty) {
                // The directory rename runs before the download starts, so the new download does
                // not write into the directory the old files were in.
                StickerHelper.renameStickerDirectory(getContext());

                ShopManager shopManager = ShopManager.buildShopManager(new Handler(Looper
                        .getMainLooper()));

                shopManager.downloadPackage(ShopConstants.ItemType.Sticker, itemId,
                        false, true);
            }
        } finally {
            if (stickerCursor != null) {
                stickerCursor.close();
            }

            if (downloadItemCursor != null) {
                downloadItemCursor.close();
            }
        }
    }

    /**
     * Returns the panel image for a package, downloading the package synchronously when the file
     * is missing. The calling thread is blocked until future.get returns. An interrupt or a failed
     * download is only logged, and the returned File may be null or still absent.
     */
    private File getPanelFile(final String pkgId) {
        File file = StickerHelper.getStickerPanelFile(getContext(), pkgId);
        if (file == null || !file.exists()) {
            try {
                ShopManager sm = ShopManager.buildShopManager(new Handler(Looper
                        .getMainLooper()));

                // A token is fetched synchronously only when neither the stored access token nor
                // the sign-up access token is set, so the download request below can be made.
                String currentToken = ShopAgentPref.getInstance().getString("access_token", "");
                if (TextUtils.isEmpty(currentToken)
                        && TextUtils.isEmpty(EasySignUpInterface.getAccessToken(CommonApplication.getContext()))) {
                    sm.getRefreshOrAccessTokenInSync();
                }

                // Waiting on the future makes the download finish before the file is looked up
                // again; the future's value itself is not used.
                RequestFuture<DownloadItemEntry> future = sm.downloadPackage(ShopConstants.ItemType.Sticker,
                        pkgId, true, false);
                future.get();
                file = StickerHelper.getStickerPanelFile(getContext(), pkgId);
            } catch (final InterruptedException e) {
                ShopLog.e(e, TAG);
            } catch (final ExecutionException e) {
                ShopLog.e(e, TAG);
            }
        }
        return file;
    }

    /**
     * Works like getPanelFile, but for a single sticker's shortcut image, and downloads only that
     * sticker instead of its whole package.
     */
    private File getStickerFile(final String stickerId) {
        File file = StickerHelper.getShortcutStickerFile(getContext(), stickerId);
        if (file == null || !file.exists()) {
            try {
                ShopManager sm = ShopManager.buildShopManager(new Handler(Looper
                        .getMainLooper()));

                String currentToken = ShopAgentPref.getInstance().getString("access_token", "");
                if (TextUtils.isEmpty(currentToken)
                        && TextUtils.isEmpty(EasySignUpInterface.getAccessToken(CommonApplication.getContext()))) {
                    sm.getRefreshOrAccessTokenInSync();
                }

                RequestFuture<DownloadStickerEntry> future = sm
                        .downloadSticker(stickerId);
                future.get();
                file = StickerHelper.getShortcutStickerFile(getContext(), stickerId);
            } catch (final InterruptedException e) {
                ShopLog.e(e, TAG);
            } catch (final ExecutionException e) {
                ShopLog.e(e, TAG);
            }
        }
        return file;
    }

    // Downloads the sticker when it is not cached yet
    private void getStickerPackageFromStickerID(Context context, String stickerId) {
        // Does nothing when the sticker is already cached; otherwise blocks until the download
        // ends. Failures are only logged, so callers must still cope with a missing directory.
        if (!StickerHelper.isStickerCached(context, stickerId)) {
            try {
                ShopManager shopManager = ShopManager.buildShopManager(new Handler(Looper
                        .getMainLooper()));
                String currentToken = ShopAgentPref.getInstance().getString("access_token", "");
                if (TextUtils.isEmpty(currentToken)
                        && TextUtils.isEmpty(EasySignUpInterface.getAccessToken(CommonApplication.getContext()))) {
                    shopManager.getRefreshOrAccessTokenInSync();
                }

                RequestFuture<DownloadStickerEntry> future = shopManager
                        .downloadSticker(stickerId);
                future.get();
            } catch (final ExecutionException e) {
                ShopLog.e(e, TAG);
            } catch (final InterruptedException e) {
                ShopLog.e(e, TAG);
            }
        }
    }

    /**
     * Returns the frame file only when a file with exactly that name is listed in the sticker's
     * directory; otherwise it returns null, and openTypedAssetFile falls back to the superclass.
     */
    private File getStickerFrames(Context context, String stickerID, String frame) {
        File frameFile = null;
        getStickerPackageFromStickerID(context, stickerID);
        File file = StickerHelper.getStickerDirectory(context, stickerID);
        if (file.isDirectory()) {
            File fileList[] = file.listFiles();
		    for (int i = 0; i < fileList.length; i++) {
		        // Matching the requested name against the real directory listing means a frame
		        // name that no file in this directory has, such as "../x", yields null.
		        if (fileList[i].getName().equals(frame)) {
		            frameFile = new File(StickerHelper.getStickerDirectory(context, stickerID), frame);
		            break;
		        }
		    }
        }
        return frameFile;
    }

    /**
     * True only for a non-empty name that is not "." or "..", contains neither '/' nor the
     * platform separator nor a NUL character, so it always names a single entry in one directory.
     */
    private static boolean isPlainName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Returns 0 for an unknown id; callers treat any value above 0 as a raw resource to open.
     */
    private static int getStickerRawId(String stickerId) {
        return (stickerRawMap != null && stickerRawMap.containsKey(stickerId)) ? stickerRawMap
                .get(stickerId) : 0;
    }

    private static int getPanelRawId(String packageId) {
        return (panelRawMap != null && panelRawMap.containsKey(packageId)) ? panelRawMap
                .get(packageId) : 0;
    }

    /**
     * Deletes the contents of f recursively, but does not descend into a subdirectory whose name
     * is in myPackageList. Such a directory gets a direct delete call, which java.io.File refuses
     * while it is non-empty, so its files stay. f itself is deleted only after listing succeeds,
     * and that too fails while anything remains in it.
     */
    private static void deleteFolder(File f, ArrayList<String> myPackageList) {
        ShopLog.d(
                "deleteForlder. file = " + f.getAbsolutePath(),
                TAG);
        if (f.exists())
        {
            File[] files = f.listFiles();
            if (files != null)
            {
                for(File file : files)
                {
                    if(file.isDirectory() && (!myPackageList.contains(file.getName())))
                    {
                        deleteFolder(file, myPackageList);
                    }
                    else
                    {
                        file.delete();
                    }
                }
                f.delete();
            }
        }
    }

    /**
     * Wipes sticker storage except the listed package directories, then deletes both tables
     * through the content resolver. The null selection and args add no filter beyond what the
     * matched URI route applies.
     */
    public static void clearLocalDB(Context context, final ArrayList<String> myPackageList) {
        deleteFolder(StickerHelper.getStickerRootDirectory(context), myPackageList);
        context.getContentResolver().delete(DownloadItemTable.CONTENT_URI,
                null, null);
        context.getContentResolver().delete(StickerItemTable.CONTENT_URI,
                null, null);
    }
}
