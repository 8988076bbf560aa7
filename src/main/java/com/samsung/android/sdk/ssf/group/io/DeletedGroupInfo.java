package com.samsung.android.sdk.ssf.group.io;

/**
 * Class for one group in the delete my groups response
 * 
 */
public class DeletedGroupInfo {
    public String id;
    public boolean deleted;

    public String getId() {
        return id;
    }

    public boolean getDeleted() {
        return deleted;
    }
}
