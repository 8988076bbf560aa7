package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

/**
 * class for response data of information of the synced groups
 * 
 */
public class GroupGuidInfoResponse {
    public int members_count;
    /**
     * Starts as an empty list, so it can be iterated without a null check unless replaced.
     */
    public List<GroupUserInfoResponse> all_groups = new ArrayList<GroupUserInfoResponse>();
}
