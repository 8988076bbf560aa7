package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for Group join request data
 * 
 */
public class GroupMemberRequest {

    /**
     * Plain request holder; both fields stay null until set.
     */
    public String member_id;
    public String type;

}
