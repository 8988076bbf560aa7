/*
 * Builds CustomCPO insert, update and delete operations on the sticker_item table, keyed by item
 * id and sticker id. It also queries that table's rows for one item directly through ShopProvider.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.ShopAgentContracts;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.ShopAgentContracts.StickerItemColumns;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;

public class StickerDBHelper {

	/**
	 * file_path stays null and sent_time takes its default of 0; the (item_id, sticker_id) pair
	 * must be new because of the table's UNIQUE constraint.
	 */
	public static CustomCPO saveStickerItem(final String itemid, final long stickerid) {
		ContentValues values = new ContentValues();
		values.put(StickerItemColumns.KEY_ITEMID, itemid);
		values.put(StickerItemColumns.KEY_STICKERID, stickerid);

		CustomCPO.Builder builder = CustomCPO.newInsert(ShopAgentContracts.StickerItemTable.TABLE_NAME);
		return builder.withValues(values).build();
	}

	public static CustomCPO updateStickerItem(final String itemid, final long stickerid, final String filepath) {
		ContentValues values = new ContentValues();
		values.put(StickerItemColumns.KEY_ITEMID, itemid);
		values.put(StickerItemColumns.KEY_STICKERID, stickerid);
		values.put(StickerItemColumns.KEY_FILE_PATH, filepath);

		CustomCPO.Builder builder = CustomCPO.newUpdate(ShopAgentContracts.StickerItemTable.TABLE_NAME);
		// Both keys are needed to select one row; the sticker id is passed as its decimal string,
		// so 42 becomes "42".
		return builder.withSelection(StickerItemColumns.KEY_ITEMID + " =? AND " + StickerItemColumns.KEY_STICKERID + " =? ",
				new String[] {itemid, String.valueOf(stickerid)}).withValues(values)
				.build();
	}

	/**
	 * Deletes every sticker row of the item in one operation.
	 */
	public static CustomCPO removeStickerItem(final String itemid) {
		CustomCPO.Builder builder = CustomCPO.newDelete(ShopAgentContracts.StickerItemTable.TABLE_NAME);
		return builder.withSelection(StickerItemColumns.KEY_ITEMID + " =? ", new String[] {itemid}).build();
	}

	public static Cursor getStickersByItemId(final Context context, final String itemid) {
		String where = StickerItemColumns.KEY_ITEMID + "=?";
		String[] whereArgs = {itemid};
		// A null projection returns all columns; the caller owns the returned cursor and should
		// close it.
		Cursor cursor = (new ShopProvider(context)).query(ShopAgentContracts.StickerItemTable.TABLE_NAME, null, where,
				whereArgs, null);

		return cursor;
	}
}
