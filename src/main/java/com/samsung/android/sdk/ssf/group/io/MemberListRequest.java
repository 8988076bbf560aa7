/*
 * Wraps a list of member ids for a request; the no-argument constructor passes null, so members
 * stays null until setMembersList or the other constructor supplies a list.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/**
 * Class for holding Member List data
 * 
 */
public class MemberListRequest {
    public List<MemberId> members;

    public MemberListRequest() {
        this(null);
    }

    public MemberListRequest(List<MemberId> mList) {
        members = mList;
    }

    public void setMembersList(List<MemberId> mList) {
        members = mList;
    }
}
