package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/**
 * Class for holding Response of Member data 
 * 
 */
public class MemberResponseList {
    /**
     * Stays null until set; there is no empty default.
     */
    public List<Member> members;
}
