/*
 * Holds the file metadata returned for a file information request, read through getters, alongside
 * the inherited SsfResult status fields.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Json Response class for file information requests.
 */
public class FileInfomationResponse extends SsfResult {
    protected String oid;
    protected String path;
    protected String revision;
    protected Long timestamp;
    protected Long expired_time;
    protected String type;
    protected Long size;
    /**
     * Kept as text rather than a boolean; getDeleted interprets it.
     */
    protected String deleted;

    /**
     * Get oid.
     *
     * @return the oid
     */
    public String getOid() {
        return oid;
    }

    /**
     * Get Path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    public String getRevision() {
        return revision;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getExpired_Time() {
        return expired_time;
    }

    public String getType() {
        return type;
    }

    public Long getSize() {
        return size;
    }

    /**
     * Returns false only when deleted equals "false", ignoring case. For example, "FALSE" gives
     * false, while "true" or "yes" gives true.
     */
    public boolean getDeleted() {
        return !deleted.equalsIgnoreCase("false");
    }

    @Override
    public String toString() {
        return "FileInfomationResponse{" +
                "oid='" + oid + '\'' +
                ", path='" + path + '\'' +
                ", revision='" + revision + '\'' +
                ", timestamp=" + timestamp +
                ", expired_time=" + expired_time +
                ", type='" + type + '\'' +
                ", size=" + size +
                ", deleted='" + deleted + '\'' +
                '}';
    }
}
