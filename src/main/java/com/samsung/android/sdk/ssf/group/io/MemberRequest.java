package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for Members request data
 * 
 */
public class MemberRequest {
    public String id;
    public String optional_id;
    /**
     * Primitive int that defaults to 0 when not set.
     */
    public int permission;

}
