/*
 * Builds ContentProviderOperations for the download item table without running them, so callers
 * collect and apply them, for example as a batch through a ContentResolver. saveItemList inserts a
 * row from a server ItemList. The update methods mark an item installed, attach its panel file, or
 * reset its install fields. removeUninstalledItem issues a delete on a URI with the path segment
 * delete_not_installed_item. The extras column holds JSON text written by encodeExtras and read
 * back by decodeExtras.
 */
package com.samsung.android.coreapps.shop.database.helper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.samsung.android.coreapps.shop.constant.ShopConstants.ItemType;
import com.samsung.android.coreapps.shop.database.DataBaseUtils;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts.DownloadItemTable;
import com.samsung.android.coreapps.shop.network.entries.ItemList;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItemDBHelper {
    public static final String TAG = "DownloadItemDBHelper";

    /**
     * The target URI is chosen by category: categoryid maps to an ItemType, which picks the table
     * URI, and that URI then passes through appendReplaceQueryParameter. JSONException can only
     * come from encodeExtras.
     */
    public static ContentProviderOperation saveItemList(ItemList ilist) throws JSONException {

        ShopLog.d("ContentProviderOperation", "saveItemList" + ilist.itemid, TAG);
        ContentValues values = new ContentValues();
        values.put("category", ilist.categoryid);
        values.put("item_id", ilist.itemid);
        values.put("char_name", ilist.character);
        values.put("panel_url", ilist.panelurl);
        values.put("display_startdate", ilist.startdate);
        values.put("display_enddate", ilist.enddate);
        values.put("latest_version", ilist.version);
        // The stored value is JSON text, so an item with count 12 and filesize 3048 gives an
        // object with exactly those two keys.
        values.put("extras", encodeExtras(ilist).toString());
        return ContentProviderOperation.newInsert(DataBaseUtils.appendReplaceQueryParameter(DownloadItemTable.buildUriByCategory(ItemType.getItemType(ilist.categoryid)))).withValues(values).build();
    }

    /**
     * Targets the row twice over, by the item-specific URI and by the item_id selection. The
     * install column gets the current time as a string of epoch milliseconds, not a flag.
     */
    public static ContentProviderOperation updateInstallItem(ItemType category, String itemId, long expireDate, int version) {
        ContentValues values = new ContentValues();
        ShopLog.d("ContentProviderOperation", "updateInstallItem" + itemId, TAG);
        // getTimeInMillis is counted from the epoch, so the UTC zone does not change the stored
        // number; it only fixes the calendar fields.
        Calendar targetCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        values.put("category", category.getValue());
        values.put("install", String.valueOf(targetCalendar.getTimeInMillis()));
        values.put("expiration_date", expireDate);
        values.put("local_version", version);

        String selection = "item_id=?";
        String[] selectionArgs = new String[]{itemId};

        return ContentProviderOperation.newUpdate(DataBaseUtils.appendReplaceQueryParameter(DownloadItemTable.buildUriByItemId(itemId))).withValues(values).withSelection(selection, selectionArgs).build();
    }

    /**
     * Unlike updateInstallItem, this sets no selection, so matching the row rests on the item URI
     * alone.
     */
    public static ContentProviderOperation updateInstallItemPanel(ItemType category, String itemId, String filePath) {
        ShopLog.d("ContentProviderOperation", "updateInstallItemPanel" + itemId, TAG);
        ContentValues values = new ContentValues();
        values.put("category", category.getValue());
        values.put("file_path", filePath);

        return ContentProviderOperation.newUpdate(DataBaseUtils.appendReplaceQueryParameter(DownloadItemTable.buildUriByItemId(itemId))).withValues(values).build();
    }

    /**
     * Sets install to 0 and local_version to 1 for the item's row; expiration_date and file_path
     * are not among the values, so this update leaves them unchanged.
     */
    public static ContentProviderOperation resetInstall(String itemId) {
        ShopLog.d("ContentProviderOperation", "resetInstall" + itemId, TAG);
        ContentValues values = new ContentValues();
        values.put("install", 0);
        values.put("local_version", 1);

        Uri updateItemUri = DownloadItemTable.buildUriByItemId(itemId);
        return ContentProviderOperation.newUpdate(DataBaseUtils.appendReplaceQueryParameter(updateItemUri)).withValues(values).build();
    }

    public static ContentProviderOperation removeUninstalledItem() {
        ShopLog.d("ContentProviderOperation", "removeUninstalledItem", TAG);
        // Carries no selection and no replace parameter, so which rows go is decided by the
        // provider from the path segment alone.
        return ContentProviderOperation.newDelete(DownloadItemTable.CONTENT_URI.buildUpon().appendPath("delete_not_installed_item").build()).build();
    }

    /**
     * getInt throws JSONException when "count" is missing or cannot be converted. thumburl stays
     * null when "thumbnurl" is missing.
     */
    public static ItemlistExtras decodeExtras(String extras) throws JSONException {
        ItemlistExtras ib = new ItemlistExtras();

        // The constructor throws JSONException when the text does not parse as a JSON object.
        JSONObject jObj = new JSONObject(extras);
        ib.setThumburl(jObj.optString("thumbnurl", null));
        ib.setCount(jObj.getInt("count"));
        return ib;
    }

    /**
     * The returned object holds exactly two keys, count and filesize, taken from the entry.
     */
    public static JSONObject encodeExtras(ItemList entry) throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("count", entry.count);
        jObj.put("filesize", entry.filesize);
        return jObj;
    }

    /**
     * Holder for decoded extras; count stays 0 and thumburl stays null until their setters are
     * called.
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

        public void setThumburl(String url) {
            this.thumburl = url;
        }

        public void setCount(int cnt) {
            this.count = cnt;
        }


    }

}
