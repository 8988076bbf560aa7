/*
 * Two push priority levels, HIGH and NORMAL, each holding the lowercase string that getPriority
 * returns.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public enum GcmType {

    HIGH("high"), NORMAL("normal");

    private String priority;

    private GcmType(String priority) {
        this.priority = priority;
    }

    public String getPriority() {
        return priority;
    }

    public GcmType getGcmType() {
        return this;
    }
}
