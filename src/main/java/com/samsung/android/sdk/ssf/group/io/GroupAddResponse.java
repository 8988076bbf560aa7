package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;

/**
 * Class for Group add response data
 * 
 */
public class GroupAddResponse {
    public String id;
    public int count;
    /**
     * Stays null unless set, so callers must check it before iterating.
     */
    public ArrayList<GroupMembersId> non_members;

}
