package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

/**
 * The class for deleting member response data
 * 
 */
public class DeleteMemberResponse extends SsfResult {
    /**
     * Stored independently of deleted_groups; nothing here keeps the count and the list size
     * equal.
     */
    public int groups_count;
    public ArrayList<MemberId> deleted_groups;
}
