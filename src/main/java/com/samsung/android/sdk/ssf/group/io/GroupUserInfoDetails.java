/*
 * Plain holder for a group as listed for one user, with an added status; created_at is a boxed
 * Long and may be null.
 */
package com.samsung.android.sdk.ssf.group.io;

/**
 * class for user info details
 * 
 */
public class GroupUserInfoDetails {
    public String id;
    public String app_id;
    public int sid;
    public int option;
    public String type;
    public String group_name;
    public int status;
    public String owner_id;
    public Long created_at;
    public int members_count;
}
