/*
 * Gives other apps global settings through ContentProvider.call. GET_global reads the string
 * stored under the key passed as the request argument and returns it under "value" in a Bundle.
 * Other method names get a null bundle, and the query, insert, update, delete and getType
 * overrides do no work.
 */
package com.samsung.android.coreapps.rshare.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.rshare.RSetting;
import com.samsung.android.coreapps.rshare.util.RLog;

public class RSettingProvider extends ContentProvider {
    private static final String TAG = RSettingProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        // Initializes the enhanced-features SDK when the provider is created, so RSetting can be
        // read once call arrives.
        SDKInterface.initEnhancedFeatures(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] select, String where, String[] whereArgs, String sort) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri url) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(@NonNull String method, String request, Bundle args) {
        Bundle bundle = null;

        if ("GET_global".equals(method)) {
            // request is the setting key; args is not used.
            String value = RSetting.Global.getString(request);

            bundle = new Bundle();
            bundle.putString("value", value);
        } else {
            RLog.Slog.w(TAG, "call() with invalid method: " + method);
        }

        // Null for any method other than GET_global, so callers must check it before reading
        // "value".
        return bundle;
    }
}
