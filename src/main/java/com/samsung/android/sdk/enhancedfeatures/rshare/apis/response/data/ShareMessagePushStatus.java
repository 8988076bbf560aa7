/*
 * Mutable holder for one recipient's push result, filled through its setters and read back
 * unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/**
 * Push result of a message share for one recipient.
 */
public class ShareMessagePushStatus {
    private String receiverMsisdn;
    /**
     * Both flags default to false and pushFailedReason to 0, so an object whose setters were never
     * called reads as not pushable with reason 0.
     */
    private boolean pushable;
    private boolean needToSms;
    private int pushFailedReason;

    public String getReceiverMsisdn() {
        return receiverMsisdn;
    }

    public void setReceiverMsisdn(String receiverMsisdn) {
        this.receiverMsisdn = receiverMsisdn;
    }

    public boolean isPushable() {
        return pushable;
    }

    public void setPushable(boolean pushable) {
        this.pushable = pushable;
    }

    public boolean isNeedToSms() {
        return needToSms;
    }

    public void setNeedToSms(boolean needToSms) {
        this.needToSms = needToSms;
    }

    public int getPushFailedReason() {
        return pushFailedReason;
    }

    public void setPushFailedReason(int pushFailedReason) {
        this.pushFailedReason = pushFailedReason;
    }
}
