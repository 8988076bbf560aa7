package com.samsung.android.coreapps.contact.sync;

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
