/*
 * Keeps a local table of server entries keyed by type, written through the handler returned by
 * EasySignUp.getESUDbHandler(). setGldData upserts each entry, using containsKey to choose between
 * insert and update, and clearGldData empties the table. When no handler is available each method
 * does nothing, and containsKey then reports false.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.EasySignUp;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.account.io.ServerInfo;

public class GldDBMgr {
    private static final String TAG = "GldDBMgr";

    /**
     * to store the given gld server entries, inserting new types and updating known ones
     *
     * @param gldsList - server entries to store
     */
    public static synchronized void setGldData(ServerInfo[] gldsList) {
        CommonApplication.getContext();
        Uri uri = EasySignUpDBHelper.GldTable.CONTENT_URI.buildUpon().build();
        ELog.i("setGldData ", TAG);

        // One ContentValues is reused across the loop; each pass overwrites all four keys, so no
        // value from an earlier entry is carried into the next write.
        ContentValues values = new ContentValues();

        for (ServerInfo serverInfo : gldsList) {
            values.put("type", serverInfo.getType());
            values.put("address", serverInfo.getAddress());
            values.put("scheme", serverInfo.getScheme());
            values.put("port", serverInfo.getPort());
            ELog.d("GLD Data : " + values, TAG);
            EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
            if (esuHandler != null) {
                // Upsert on type: a type not yet stored is inserted, and a known one has its row
                // updated in place, so repeated calls with the same list add no new rows for types
                // already present. Example: storing a known type again replaces its address,
                // scheme and port.
                if (!containsKey(serverInfo.getType())) {
                    esuHandler.insert(uri, values);
                } else {
                    esuHandler.update(uri, values,
                            "type = ?", new String[]{serverInfo.getType()});
                }
            }
        }

    }

    /**
     * to delete the stored gld table
     */
    public static void clearGldData() {
        CommonApplication.getContext();
        Uri uri = EasySignUpDBHelper.GldTable.CONTENT_URI.buildUpon().build();

        ELog.i("clearGldData", TAG);
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            // Null selection and null arguments delete every row of the table.
            esuHandler.delete(uri, null, null);
        }
    }

    /**
     * to check the gld is present in DB
     *
     * @param type - type of the gld server entry
     */
    private static boolean containsKey(String type) {
        boolean contains = false;

        Cursor cursor = null;
        try {
            String[] selectionArgs = {type};
            EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
            if (esuHandler != null) {
                // Counts the rows whose type equals the argument; any count above zero means
                // present, and the cursor is closed in finally even if counting throws.
                cursor = esuHandler.query(EasySignUpDBHelper.GldTable.CONTENT_URI, null,
                        "type = ?", selectionArgs, null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    contains = true;
                } else {
                    contains = false;
                }
                ELog.i("containsKey cursor not null ", TAG);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ELog.i("containsKey " + type + " = " + contains, TAG);
        return contains;
    }
}
