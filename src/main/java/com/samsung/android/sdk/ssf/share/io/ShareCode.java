package com.samsung.android.sdk.ssf.share.io;

/**
 * A share code and its expiry in UTC ms.
 */
public class ShareCode {
    public String share_code;
    public long expired_time;
}
