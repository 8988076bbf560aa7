/*
 * Holds a long duid and an int device_idx set once at construction; getDeviceIndex returns
 * device_idx unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class EnhancedAccount2FAConfirmInfo {

    private long duid;
    private int device_idx;

    public EnhancedAccount2FAConfirmInfo(long duid, int device_idx) {
        this.duid = duid;
        this.device_idx = device_idx;
    }

    public long getDuid() {
        return duid;
    }

    public int getDeviceIndex() {
        return device_idx;
    }

}
