/*
 * Names the tables and columns of the shop database, which are shared by the schema builder and
 * the row helpers.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database;

import android.provider.BaseColumns;

public class ShopAgentContracts {

	/**
	 * Implements the column interface so the column names can also be reached through the table
	 * class.
	 */
	public static class ContentsListTable implements ContentsListColumns {
		public static final String NEW_TABLE_NAME = "contents_list";
	}

	/**
	 * Not every key here is a created column: char_name, category, expiration_date and
	 * display_enddate are absent from the contents_list CREATE statement.
	 */
	public interface ContentsListColumns extends BaseColumns {
		String KEY_CONTENT_TYPE = "content_type";
		String KEY_ITEMID = "item_id";
		String KEY_CHAR_NAME = "char_name";
		String KEY_TITLE = "title";
		String KEY_PANEL_URL = "panel_url";
		String KEY_CATEGORY = "category";
		String KEY_FILE_PATH = "file_path";  // only installed sticker item has a path
		String KEY_INSTALL = "install";
		String KEY_EXPIRATION_DATE = "expiration_date";
		String KEY_EXPIRYTIME = "expirytime";
		String KEY_START_DATE = "display_startdate";
		String KEY_END_DATE = "display_enddate";
		String KEY_LOCAL_VERSION = "local_version";
		String KEY_LATEST_VERSION = "latest_version";
		String KEY_EXTRAS = "extras";
	}

	public static class StickerItemTable implements StickerItemColumns {
		public static final String TABLE_NAME = "sticker_item";
	}

	public interface StickerItemColumns extends BaseColumns {
		String KEY_ITEMID = "item_id";
		String KEY_STICKERID = "sticker_id";
		String KEY_FILE_PATH = "file_path";
		String KEY_SENTTIME = "sent_time";
	}

}
