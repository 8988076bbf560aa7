package com.samsung.android.sdk.ssf.share.io;

/**
 * Body of a share push: c0 is the contents token, c1 the event ("1"/"6" new, "5" deleted, "9"
 * updated).
 */
public class PushBasicData {
    public String c0;
    public String c1;
}
