/*
 * Plain holder for one push entry about a group; requested_at is a boxed Long and may be null.
 */
package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for getting Push data
 * 
 */
public class PushInfo {
    public String requester_id;
    public String group_name;
    public String id;
    public String optional_id;
    public int device_2fa;
    public String push_type;
    public String message;
    public Long requested_at;
}
