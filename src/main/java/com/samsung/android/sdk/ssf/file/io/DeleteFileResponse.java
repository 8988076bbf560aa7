package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * All fields are read-only from outside.
 */
public class DeleteFileResponse extends SsfResult {
    protected String oid;
    protected String path;
    protected String revision;
    /**
     * size and timestamp are boxed and may be null; unboxing them into a long throws a
     * NullPointerException.
     */
    protected Long size;
    protected Long timestamp;
    protected String type;

    /**
     * Gets the oid.
     *
     * @return the oid
     */
    public String getOid() {
        return this.oid;
    }

    /**
     * Gets the file path.
     *
     * @return the path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Gets the current revision.
     *
     * @return the revision
     */
    public String getRevision() {
        return this.revision;
    }

    /**
     * Gets size of this object.
     *
     * @return the size
     */
    public Long getSize() {
        return this.size;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return this.type;
    }
}
