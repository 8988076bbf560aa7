package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for holding deny join group request data
 * 
 */
public class DenyJoinGroupRequest {

    /**
     * Plain request holder; every field stays null until the caller sets it.
     */
    public String requester_id;
    public String member_id;
    public String message;

}
