package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for holding member data 
 * 
 */
public class Member {
    public String id;
    public String optional_id;
    /**
     * Plain ints that default to 0; no values are validated here.
     */
    public int status;
    public int permission;
}
