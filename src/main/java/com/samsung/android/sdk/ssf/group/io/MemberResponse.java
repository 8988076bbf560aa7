package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Class for holding Response of Member data 
 * 
 */
public class MemberResponse extends SsfResult {
    public String duid;
    /**
     * Primitive count that defaults to 0; it is stored alongside duid without any check.
     */
    public int groups_count;
}
