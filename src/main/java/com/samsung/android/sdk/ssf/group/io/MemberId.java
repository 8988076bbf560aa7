package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for holding member data 
 * 
 */
public class MemberId {
    /**
     * Single id holder; it is null until set.
     */
    public String id;
}
