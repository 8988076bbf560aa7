package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;

/**
 * Reads and writes the global name/value settings table in rshare.db, in process. Every write
 * notifies content://com.samsung.android.coreapps.rshare.setting/global/&lt;name&gt; for the
 * setting change listeners.
 */
public class RSettingDbHandler {
    private static final String TABLE_GLOBAL = "global";

    private final SQLiteDatabase mDb;

    private final Context mContext;

    private RSettingDbHandler(Context context) {
        mContext = context;
        mDb = DBHelper.getInstance(context).getWritableDatabase();
    }

    public static RSettingDbHandler open(Context context) {
        return new RSettingDbHandler(context);
    }

    /**
     * "GET_global" returns a bundle whose "value" is the setting (null when it is not stored);
     * "PUT_global" stores the "value" of args. Any other method returns null.
     */
    public Bundle call(String method, String name, Bundle args) {
        if (RSetting.CALL_METHOD_GET_GLOBAL.equals(method)) {
            Bundle result = new Bundle();
            Cursor c = mDb.query(TABLE_GLOBAL, new String[]{RSetting.NameValueTable.VALUE},
                    RSetting.NameValueTable.NAME + "=?", new String[]{name}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    result.putString("value", c.getString(0));
                }
            } finally {
                c.close();
            }
            return result;
        } else if (RSetting.CALL_METHOD_PUT_GLOBAL.equals(method)) {
            ContentValues values = new ContentValues();
            values.put(RSetting.NameValueTable.NAME, name);
            values.put(RSetting.NameValueTable.VALUE, args == null ? null : args.getString("value"));
            insert(RSetting.Global.CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Stores one name/value row, replacing the row of the same name.
     */
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE_GLOBAL, null, values);
        if (id < 0) {
            return null;
        }
        mContext.getContentResolver().notifyChange(
                Uri.withAppendedPath(RSetting.Global.CONTENT_URI, values.getAsString(RSetting.NameValueTable.NAME)), null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }
}
