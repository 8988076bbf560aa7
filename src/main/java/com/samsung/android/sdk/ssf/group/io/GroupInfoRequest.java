/*
 * Request body for creating a group; members starts as an empty list, so callers can add entries
 * straight away without creating it first.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

/**
 * class for request data of group create
 */
public class GroupInfoRequest {
    public String app_id;
    public int sid;
    public int option;
    public String type;
    public String group_name;
    public String owner_id;
    public String optional_id;
    public String message;
    public List<MemberRequest> members = new ArrayList<MemberRequest>();
}
