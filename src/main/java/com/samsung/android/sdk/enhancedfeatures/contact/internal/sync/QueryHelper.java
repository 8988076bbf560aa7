package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.database.Cursor;

/**
 * Base of the query helpers: closes the cursors they open.
 */
public class QueryHelper {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
