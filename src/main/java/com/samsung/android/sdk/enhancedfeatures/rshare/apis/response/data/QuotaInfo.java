package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/**
 * Local upload quota: bytes used and total bytes (the SDK fills in no time stamp).
 */
public class QuotaInfo {
    private long byteUsage;
    private long totalQuota;
    private long timeStamp;

    public long getByteUsage() {
        return byteUsage;
    }

    public void setByteUsage(long byteUsage) {
        this.byteUsage = byteUsage;
    }

    public long getTotalQuota() {
        return totalQuota;
    }

    public void setTotalQuota(long totalQuota) {
        this.totalQuota = totalQuota;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
