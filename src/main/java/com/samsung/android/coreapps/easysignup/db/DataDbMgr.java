/*
 * Static helpers over the data table, which holds name/value pairs. One stores the contact sync
 * agreement as the string true or false; the other deletes all data rows directly through the
 * database helper.
 */
package com.samsung.android.coreapps.easysignup.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.easysignup.util.ELog;

public class DataDbMgr {
    public static final String TAG = DataDbMgr.class.getSimpleName();
    
    public static void setContactSyncAgreement(boolean on) {
        ELog.i("setContactSyncAgreement : " + on, TAG);
        Context ctx = CommonApplication.getContext();
        // The data_name parameter tells the provider which row to update. The provider only
        // updates data rows and never inserts them, so nothing is written if the agreement row is
        // absent.
        Uri uri = EasySignUpDBHelper.DataTable.CONTENT_URI.buildUpon().appendQueryParameter(
                EasySignUpDBHelper.DataColumns.KEY_DATA_NAME,
                EasySignUpDBHelper.DATA_CONTACT_SYNC_AGREEMENT).build();
        ContentValues value = new ContentValues();
        if (on) {
            value.put(EasySignUpDBHelper.DataColumns.KEY_DATA_VALUE, EasySignUpDBHelper.STR_ON);
        } else {
            value.put(EasySignUpDBHelper.DataColumns.KEY_DATA_VALUE, EasySignUpDBHelper.STR_OFF);
        }
        ctx.getContentResolver().update(uri, value, null, null);
    }
    
    public static void clearTable() {
        Context ctx = CommonApplication.getContext();
        EasySignUpDBHelper.getInstance(ctx).clearTable(EasySignUpDBHelper.Tables.TABLE_DATA);
    }
    
}
