/*
 * A public-field holder for a recipient number, two flags and a failure code.
 */
package com.samsung.android.sdk.ssf.share.io;

public class PushStatusResponse {
    public boolean need_to_sms;
    public boolean pushable;
    public int push_failed_reason;
    public String to_msisdn;
}
