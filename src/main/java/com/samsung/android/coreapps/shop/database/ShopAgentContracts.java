package com.samsung.android.coreapps.shop.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.samsung.android.coreapps.shop.constant.ShopConstants;

public class ShopAgentContracts {

    public static final String CONTENT_AUTHORITY = "com.sec.orca.shopagent.provider";
    public static final Uri BASE_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // DownloadItem
    public interface DownloadItemColumns extends BaseColumns {
        String KEY_CATEGORY = "category";
        String KEY_ITEMID = "item_id";
        String KEY_FILE_PATH = "file_path";
        String KEY_TITLE = "title";
        String KEY_CHAR_NAME = "char_name";
        String KEY_PANEL_URL = "panel_url";
        String KEY_INSTALL = "install";
        String KEY_EXPIRATIONDATE = "expiration_date";
        String KEY_START_DATE = "display_startdate";
        String KEY_END_DATE = "display_enddate";
        String KEY_LOCAL_VERSION = "local_version";
        String KEY_LATEST_VERSION = "latest_version";
        String KEY_EXTRAS = "extras";
    }

    public static class DownloadItemTable implements DownloadItemColumns {

        public static final String TABLE_NAME = "download_item";
        public static final Uri CONTENT_URI = ShopAgentContracts.BASE_URI.buildUpon()
                .appendPath(TABLE_NAME).build();

        /**
         * The two MIME strings are the type for a set of rows (dir) and the type for a single row
         * (item).
         */
        public static final String CONTENT_TYPE = "vnd.shopagent.cursor.dir" +
                        "/vnd.shopagent.donwload.item";
        public static final String CONTENT_ITEM_TYPE = "vnd.shopagent.cursor.item" +
                        "/vnd.shopagent.donwload.item";

        /**
         * These are path segments that can follow a table URI, not column names.
         */
        public static final String INSTALLED_STICKERS = "installed_stickers";
        public static final String PATH_STICKER_FILE = "sticker_file_path";
        public static final String PATH_DELETE_NOT_INSATLLED_ITEM = "delete_not_installed_item";

        /**
         * Uses the enum's int code, not its name. Sticker gives .../download_item/category/1 and
         * Unknown gives .../download_item/category/99.
         */
        public static Uri buildUriByCategory(ShopConstants.ItemType category) {
            return CONTENT_URI.buildUpon()
                    .appendPath(KEY_CATEGORY)
                    .appendPath(String.valueOf(category.getValue()))
                    .build();
        }

        /**
         * For example, "5" gives .../download_item/item_id/5. appendPath encodes the segment, so a
         * slash inside itemId does not add another path level.
         */
        public static Uri buildUriByItemId(String itemId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(KEY_ITEMID)
                    .appendPath(itemId)
                    .build();
        }

        public static Uri buildUriByInstalledFlag() {
            return CONTENT_URI.buildUpon().appendPath(INSTALLED_STICKERS).build();
        }
    }

    public interface StickerItemColumns extends BaseColumns {
        /**
         * KEY_ITEMID and KEY_FILE_PATH are the same strings as the download table's columns of the
         * same names.
         */
        String KEY_ITEMID = "item_id";
        String KEY_STICKERID = "sticker_id";
        String KEY_FILE_PATH = "file_path";
        String KEY_SENTTIME = "sent_time";
    }

    public static class StickerItemTable implements StickerItemColumns {
        public static final String TABLE_NAME = "sticker_item";
        public static final String STICKER_ID_PRESENT = "sticker_id_present";
        public static final String PATH_RECENT_USED = "recent_used";
        public static final Uri CONTENT_URI = ShopAgentContracts.BASE_URI.buildUpon()
                .appendPath(TABLE_NAME).build();

        public static final String CONTENT_TYPE = "vnd.shopagent.cursor.dir" +
                        "/vnd.shopagent.sticker.item";
        public static final String CONTENT_ITEM_TYPE = "vnd.shopagent.cursor.item" +
                        "/vnd.shopagent.sticker.item";
        public static final String PATH_STICKER_FRAME_FILE_DES = "sticker_frame_file_des";
        public static final String PATH_STICKER_FRAME_PATH = "sticker_frame_path";
        public static final String PATH_PANEL_FILE_DES = "panel_file_des";
        public static final String PATH_STICKER_FILE_DES = "sticker_file_des";

        /**
         * Same shape as the download table's builder, but under sticker_item. For example, "5"
         * gives .../sticker_item/item_id/5.
         */
        public static Uri buildUriByItemId(String itemId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(KEY_ITEMID)
                    .appendPath(itemId)
                    .build();
        }

        /**
         * For example, "7" gives .../sticker_item/sticker_id/7.
         */
        public static Uri buildUriByStickerId(String stickerId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(KEY_STICKERID)
                    .appendPath(stickerId)
                    .build();
        }

        /**
         * Takes no id and returns .../sticker_item/sticker_id_present.
         */
        public static Uri buildStickerUriByItemId() {
            return CONTENT_URI.buildUpon().appendPath(STICKER_ID_PRESENT).build();
        }

        /**
         * Returns .../sticker_item/recent_used.
         */
        public static Uri buildRecentSticker() {
            return CONTENT_URI.buildUpon().appendPath(PATH_RECENT_USED).build();
        }
    }
}
