package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

/**
 * class for response data of information of the synced groups
 * 
 */
public class GroupInfoResponse {
    public int groups_count;

    /**
     * Starts empty; groups_count is stored separately and is not derived from this list.
     */
    public List<GroupInfoDetails> groups = new ArrayList<GroupInfoDetails>();
}
