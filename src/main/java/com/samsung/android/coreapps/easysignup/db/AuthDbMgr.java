/*
 * Static helpers that read or write one service-list column of a given IMSI's auth row through the
 * easy-signup content provider, plus a direct wipe of the auth table. The IMSI travels as a query
 * parameter on the auth content URI, so the provider picks the row. The caller's type argument
 * names the column.
 */
package com.samsung.android.coreapps.easysignup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.easysignup.util.ELog;

public class AuthDbMgr {
	
	private static final String TAG = AuthDbMgr.class.getSimpleName();
	
	
	public static void updateService(String imsi, String type, String serviceList) {
		Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", imsi).build();
		ContentValues values = new ContentValues();
		values.put(type, serviceList);
		Context ctx = CommonApplication.getContext();
		// A result of zero means no row was changed, which is only logged. The provider creates a
		// missing row only when the IMSI matches the account's.
		int id = ctx.getContentResolver().update(uri, values, null, null);
		if (id <= 0) {
			ELog.d("Service not updated..." + type + " value: " + serviceList, TAG);
		}
	}
	
	public static String getService(String imsi, String type) {
		String serviceList = null;
		Uri uri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().appendQueryParameter("imsi", imsi).build();
		Context ctx = CommonApplication.getContext();
		
		Cursor cursor = ctx.getContentResolver().query(uri, new String[] {type}, null, null, null);
		try {
			// A null or empty cursor leaves the result null, so callers must expect null for an
			// unknown IMSI or an unset column.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					serviceList = cursor.getString(0);
				}
				
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ELog.d("getService : type: " + type + " , serviceList " + serviceList, TAG);
		return serviceList;
	}
	
	public static void clearTable() {
		Context ctx = CommonApplication.getContext();
		// Skips the provider and deletes every auth row directly through the shared helper.
		EasySignUpDBHelper.getInstance(ctx).clearTable(EasySignUpDBHelper.Tables.TABLE_AUTH);
	}
}
