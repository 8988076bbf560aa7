/*
 * Gives other apps the share quota through ContentProvider.call. The GET_quota method returns the
 * stored byte usage, timestamp and total quota in a Bundle. Before that, it writes the fixed
 * default quota when none is stored or when the stored total is -1. Other method names get a null
 * bundle, and the query, insert, update, delete and getType overrides do no work.
 */
package com.samsung.android.coreapps.rshare.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.rshare.RQuota;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.QuotaInfo;

public class RQuotaProvider extends ContentProvider {
    private static final String TAG = RQuotaProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        // Initializes the enhanced-features SDK when the provider is created, before call can be
        // served. Returning true marks the provider as loaded.
        SDKInterface.initEnhancedFeatures(getContext());
        return true;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return Uri.EMPTY;
    }

    @Override
    public Bundle call(@NonNull String method, String request, Bundle args) {
        Bundle bundle = null;

        if ("GET_quota".equals(method)) {
            RLog.Slog.v(TAG, "call quota:" + method);
            QuotaInfo quotaInfo = RQuota.get();

            // Fall back to the default quota when none is stored or the total is unset
            if (quotaInfo == null) {
                RQuota.putQuota(2147483648L);
                // Only when nothing is stored is the quota also reset. When just the total is -1,
                // the stored usage and timestamp are kept.
                RQuota.resetQuota(getContext());
                quotaInfo = RQuota.get();
            } else if (quotaInfo.getTotalQuota() == -1L) {
                RQuota.putQuota(2147483648L);
                quotaInfo = RQuota.get();
            }

            // The bundle keys byte_usage, timestamp and quota are what callers read, so renaming
            // one breaks those readers.
            bundle = new Bundle();
            bundle.putLong("byte_usage", quotaInfo.getByteUsage());
            bundle.putLong("timestamp", quotaInfo.getTimeStamp());
            bundle.putLong("quota", quotaInfo.getTotalQuota());
        } else {
            RLog.Slog.w(TAG, "call() with invalid method: " + method);
        }

        // Null for any method other than GET_quota, so callers must check the result before
        // reading it.
        return bundle;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues cv, String selection, String[] selectionArgs) {
        return 0;
    }
}
