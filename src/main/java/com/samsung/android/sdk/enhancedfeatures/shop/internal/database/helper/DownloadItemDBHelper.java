/*
 * Builds CustomCPO operations against the contents_list table from downloaded item data, and
 * converts item extras to and from JSON text. The insert, update and delete builders only describe
 * a change; none of them touches the database itself. Rows are tracked through their install
 * column: updateInstallItem stamps it with a time, resetInstall sets it back to 0, and
 * removeUninstalledItem deletes every row still at 0.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper;

import android.content.ContentValues;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.ShopAgentContracts;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.ShopAgentContracts.ContentsListColumns;
import com.samsung.android.sdk.ssf.shop.io.ItemList;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItemDBHelper {

    private static final String TAG = DownloadItemDBHelper.class.getSimpleName();

    /**
     * Stores only the first title entry's value and records the insertion time as
     * display_startdate; content_type is not set, so the table default of 1 applies.
     */
    public static CustomCPO saveItemList(final ItemList entry) throws JSONException {
        ShopLog.i("saveItemList. ", TAG);

        ContentValues values = new ContentValues();
        CustomCPO.Builder builder = CustomCPO.newInsert(ShopAgentContracts.ContentsListTable.NEW_TABLE_NAME);

        values.put(ContentsListColumns.KEY_ITEMID, entry.itemid);

        values.put(ContentsListColumns.KEY_TITLE, entry.title.get(0).value);

        values.put(ContentsListColumns.KEY_PANEL_URL, entry.panelurl);

        values.put(ContentsListColumns.KEY_EXPIRYTIME, entry.expirytime);
        values.put(ContentsListColumns.KEY_START_DATE, System.currentTimeMillis());
        values.put(ContentsListColumns.KEY_LATEST_VERSION, entry.version);

        // The extras column holds the JSON text from encodeExtras, which decodeExtras later
        // parses.
        values.put(ContentsListColumns.KEY_EXTRAS, encodeExtras(entry).toString());

        return builder.withValues(values).build();
    }

    public static CustomCPO updateInstallItem(final ItemType category, final String itemid, final long expireddate,
            final long version) {
        ShopLog.i("updateInstallItem. ", TAG);

        ContentValues values = new ContentValues();
        // getTimeInMillis returns epoch milliseconds whatever the zone, so the UTC calendar gives
        // the same value as System.currentTimeMillis.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        CustomCPO.Builder builder = CustomCPO.newUpdate(ShopAgentContracts.ContentsListTable.NEW_TABLE_NAME);

        values.put(ContentsListColumns.KEY_CONTENT_TYPE, category.getValue());
        // Stored as text, but the column's INTEGER affinity turns numeric text into an integer, so
        // the row reads back with a nonzero install time.
        values.put(ContentsListColumns.KEY_INSTALL, String.valueOf(cal.getTimeInMillis()));
        values.put(ContentsListColumns.KEY_EXPIRYTIME, expireddate);
        values.put(ContentsListColumns.KEY_LOCAL_VERSION, version);

        // Matches on item_id alone, so every row with that id is updated, whatever its
        // content_type.
        String where = ContentsListColumns.KEY_ITEMID + "=?";
        String[] whereArgs = {itemid};

        return builder.withValues(values).withSelection(where, whereArgs).build();
    }

    public static CustomCPO updateInstallItemPanel(final ItemType category, final String itemid, final String filepath) {
        ShopLog.i("updateInstallItemPanel. ", TAG);

        ContentValues values = new ContentValues();
        CustomCPO.Builder builder = CustomCPO.newUpdate(ShopAgentContracts.ContentsListTable.NEW_TABLE_NAME);

        values.put(ContentsListColumns.KEY_CONTENT_TYPE, category.getValue());
        values.put(ContentsListColumns.KEY_FILE_PATH, filepath);

        String where = ContentsListColumns.KEY_ITEMID + "=?";
        String[] whereArgs = {itemid};

        return builder.withValues(values).withSelection(where, whereArgs).build();
    }

    public static CustomCPO resetInstall(final String itemid) {
        ShopLog.i("resetInstall. ", TAG);

        ContentValues values = new ContentValues();
        CustomCPO.Builder builder = CustomCPO.newUpdate(ShopAgentContracts.ContentsListTable.NEW_TABLE_NAME);

        // Setting install to 0 marks the item uninstalled, and setting the version to 1 restores
        // the column default; the row itself stays until removeUninstalledItem runs.
        values.put(ContentsListColumns.KEY_INSTALL, 0);
        values.put(ContentsListColumns.KEY_LOCAL_VERSION, 1);

        String where = ContentsListColumns.KEY_ITEMID + "=?";
        String[] whereArgs = {itemid};

        return builder.withValues(values).withSelection(where, whereArgs).build();
    }

    public static CustomCPO removeUninstalledItem() {
        ShopLog.i("removeUninstalledItem. ", TAG);

        String where = ContentsListColumns.KEY_INSTALL + "=?";
        // The text argument "0" still matches, because SQLite applies the column's INTEGER
        // affinity to the text before comparing.
        String[] whereArgs = {"0"};

        CustomCPO.Builder builder = CustomCPO.newDelete(ShopAgentContracts.ContentsListTable.NEW_TABLE_NAME);
        builder.withSelection(where, whereArgs);

        return builder.build();
    }

    /**
     * Holds the values that decodeExtras reads back from the extras JSON.
     */
    public static class ItemlistExtras {
        private String thumburl;
        private int count;

        public String getThumnurl() {
            return thumburl;
        }

        public int getCount() {
            return count;
        }

        public void setThumburl(String thumnurl) {
            this.thumburl = thumnurl;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * "count" is required, and a missing key throws JSONException. encodeExtras writes no
     * "thumbnurl" key, so thumburl stays null when it is missing.
     */
    public static ItemlistExtras decodeExtras(final String jsonString) throws JSONException {
        ItemlistExtras extra = new ItemlistExtras();
        JSONObject json = new JSONObject(jsonString);
        extra.setThumburl(json.optString("thumbnurl", null));
        extra.setCount(json.getInt("count"));
        return extra;
    }

    /**
     * decodeExtras reads back only count; filesize is written but ignored there, so
     * {"count":12,"filesize":3000} decodes to a count of 12 and a null thumburl.
     */
    public static JSONObject encodeExtras(final ItemList itemlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("count", itemlist.count);
        json.put("filesize", itemlist.filesize);
        return json;
    }

}
