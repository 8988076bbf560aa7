package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/**
 * Class for holding Group Members Response data 
 * 
 */
public class GroupMemberResponse {
    public String id;
    public int total;

    public int offset;
    public int display;
    public int pages_remain;

    /**
     * count and total are stored independently of members; members and member stay null until set.
     */
    public int count;
    public List<Member> members;
    public Member member;
}
