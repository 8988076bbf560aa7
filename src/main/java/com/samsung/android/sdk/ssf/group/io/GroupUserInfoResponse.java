package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

/**
 * class for response data of information of the synced user groups
 *
 */
public class GroupUserInfoResponse {
    public String id;
    public int groups_count;
    /**
     * Starts empty; groups_count is kept separately from this list.
     */
    public List<GroupUserInfoDetails> groups = new ArrayList<GroupUserInfoDetails>();

}
