package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for holding Added Group Members data 
 * 
 */
public class GroupMembersId {
    /**
     * Single id holder; it is null until set.
     */
    public String id;
}
