/*
 * Describes one directory entry through public fields. children holds nested entries of the same
 * type, so a listing can form a tree.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * JSON response class for directory listing.
 */
public class ListDirectoryResponse extends SsfResult {
    public String oid;
    public String path;
    public String revision;
    public Long timestamp;
    public Long user_expiry_time;
    public Long expired_time;
    public String type;
    public String next;
    public String tag;
    public Boolean deleted;
    public Long size;
    /**
     * A primitive, so it reads false when not set. deleted, by contrast, is a Boolean and can stay
     * null.
     */
    public boolean lock;
    /**
     * Each child is itself a ListDirectoryResponse and may have children of its own.
     */
    public ListDirectoryResponse[] children;

    @Override
    public String toString() {
        return "ListDirectoryResponse{" +
                "oid='" + oid + '\'' +
                ", path='" + path + '\'' +
                ", revision='" + revision + '\'' +
                ", timestamp=" + timestamp +
                ", user_expiry_time=" + user_expiry_time +
                ", expired_time=" + expired_time +
                ", type='" + type + '\'' +
                ", next='" + next + '\'' +
                ", tag='" + tag + '\'' +
                ", deleted=" + deleted +
                ", size=" + size +
                ", lock=" + lock +
                ", children=" + children +
                '}';
    }
}
