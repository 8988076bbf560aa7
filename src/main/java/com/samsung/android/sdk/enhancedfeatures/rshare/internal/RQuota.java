package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQuotaDbHandler;

/**
 * Local upload quota, one row of the quota table in rshare.db. The bundle keys are the column
 * names: byte_usage, quota, byte_sending, timestamp (longs) and uploaded_file_count (int).
 */
public final class RQuota {

    /**
     * Opens the quota table and loads the stored row.
     */
    public static void init() {
        RShareApplication.getRQuotaDbHandler().get();
    }

    /**
     * Removes the stored row; get returns null until the next put.
     */
    public static void resetDb() {
        RShareApplication.getRQuotaDbHandler().delete();
    }

    /**
     * The stored row, or null when there is none.
     */
    public static Bundle get() {
        return RShareApplication.getRQuotaDbHandler().get();
    }

    /**
     * Stores the bytes used and the total quota; a null argument keeps the stored value.
     */
    public static void putQuota(Long byteUsage, Long quota) {
        RQuotaDbHandler handler = RShareApplication.getRQuotaDbHandler();
        Bundle data = handler.get();
        if (data == null) {
            data = new Bundle();
        }
        if (byteUsage != null) {
            data.putLong("byte_usage", byteUsage);
        }
        if (quota != null) {
            data.putLong("quota", quota);
        }
        data.putLong("timestamp", System.currentTimeMillis());
        handler.put(data);
    }
}
