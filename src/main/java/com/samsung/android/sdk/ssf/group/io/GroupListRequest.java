/*
 * Carries a member list and a message; members is protected, is set only by a constructor or
 * setMembersList, and is left null by the no-argument constructor.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/**
 * Class for holding Group List request data
 * 
 */
public class GroupListRequest {

    protected List<MemberRequest> members;

    public String message;

    public GroupListRequest() {
        this(null);
    }

    public GroupListRequest(List<MemberRequest> mList) {
        members = mList;
    }

    public void setMembersList(List<MemberRequest> mList) {
        members = mList;
    }
}
