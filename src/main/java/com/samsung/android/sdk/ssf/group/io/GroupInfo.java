/*
 * Plain holder for one group's attributes; created_at is a boxed Long and may be null, unlike the
 * int fields.
 */
package com.samsung.android.sdk.ssf.group.io;

public class GroupInfo {
    public String id;
    public String app_id;
    public int sid;
    public int option;
    public String type;
    public String group_name;
    public String owner_id;
    public Long created_at;
    public String message;
    public int members_count;
}
