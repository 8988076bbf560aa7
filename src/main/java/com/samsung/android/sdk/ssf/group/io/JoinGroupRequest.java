package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for holding join group data
 * 
 */
public class JoinGroupRequest {
    /**
     * Plain request holder; every field stays null until set.
     */
    public String requester_id;
    public String optional_id;
    public String member_id;
    public String type;
    public String message;

}
