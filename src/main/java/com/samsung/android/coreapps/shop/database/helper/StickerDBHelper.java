/*
 * Builds insert, update and delete operations for the sticker item table, whose rows pair an
 * item_id with a sticker_id, and runs queries on it. The operations are returned unapplied for the
 * caller to run. The query methods call the ContentResolver at once and hand back the Cursor,
 * which the caller owns and must close.
 */
package com.samsung.android.coreapps.shop.database.helper;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.samsung.android.coreapps.shop.database.ShopAgentContracts.StickerItemTable;
import com.samsung.android.coreapps.shop.utils.ShopLog;

public class StickerDBHelper {

    /**
     * Inserts one row per item and sticker pair straight at CONTENT_URI with no replace parameter,
     * so what happens on a duplicate pair is up to the provider.
     */
    public static ContentProviderOperation saveStickerItem(String itemId, long stickerId) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("sticker_id", stickerId);
        ShopLog.d("itemid = " + itemId + ", stickerid = " + stickerId, "saveStickerItem");
        return ContentProviderOperation.newInsert(StickerItemTable.CONTENT_URI).withValues(values).build();

    }

    /**
     * Queues an update of the pair's row with file_path; the provider finds the row by the
     * item_id and sticker_id values.
     */
    public static ContentProviderOperation updateStickerItem(String itemId, long stickerId, String filepath) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("sticker_id", stickerId);
        values.put("file_path", filepath);
        return ContentProviderOperation.newUpdate(StickerItemTable.CONTENT_URI).withValues(values).build();
    }

    /**
     * Removes every sticker row of the item in one operation, whatever its sticker_id.
     */
    public static ContentProviderOperation removeStickerItem(String itemId) {
        ShopLog.d("removeStickerItem", "itemid = " + itemId);
        return ContentProviderOperation.newDelete(StickerItemTable.CONTENT_URI).withSelection("item_id =? ", new String[]{itemId}).build();
    }

    /**
     * A null projection asks for all columns, and the URI alone does the filtering.
     * ContentResolver.query can return null, so callers must check before use.
     */
    public static Cursor getStickerByItemId(Context context, String itemId) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(StickerItemTable.buildUriByItemId(itemId), null, null, null, null);
    }

    /**
     * stickerId is a String here while saveStickerItem takes a long; the value goes into the URI
     * as given.
     */
    public static Cursor getStickerByStickerId(Context context, String stickerId) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(StickerItemTable.buildUriByStickerId(stickerId), null, null, null, null);
    }

    /**
     * Which rows come back and in what order is left to the provider's recent-sticker URI, since
     * no selection or sort order is passed.
     */
    public static Cursor getRecentUsedStickers(Context context) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(StickerItemTable.buildRecentSticker(), null, null, null, null);
    }
}
