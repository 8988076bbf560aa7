package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;

/**
 * class for response data of information of the synced group
 */
public class GroupInfoDetails {
    public String id;
    public String app_id;
    public int sid;
    public int option;
    public String type;
    public String group_name;
    public String owner_id;
    /**
     * Boxed Long; it may be null, so check it before unboxing.
     */
    public Long created_at;
    /**
     * Stays null unless set, unlike the list fields that start empty.
     */
    public ArrayList<GroupMembersId> non_members;
    public int members_count;
}
