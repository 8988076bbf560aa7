package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for joining group response data
 * 
 */
public class GroupAction {
    /**
     * Primitive int, so it reads 0 when unset; no range is checked here.
     */
    public int action;
}
