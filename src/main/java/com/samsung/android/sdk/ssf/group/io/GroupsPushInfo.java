package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/**
 * Class for getting Push data
 * 
 */
public class GroupsPushInfo {
    /**
     * Starts null, unlike the list fields in this package that start empty.
     */
    public List<PushInfo> push_info;
}
