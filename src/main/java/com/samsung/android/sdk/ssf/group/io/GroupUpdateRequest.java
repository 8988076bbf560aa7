package com.samsung.android.sdk.ssf.group.io;

/**
 * class for Group update request
 * 
 */
public class GroupUpdateRequest {
    public String app_id;
    public String owner_id;
    public String group_name;
    /**
     * Primitive int, so an unset option reads 0 and cannot mean "not provided".
     */
    public int option;
}
