/*
 * One entry of an upload transaction, with public fields for object id, revision, size, timestamp,
 * type, public URL, auth code, public token, tag, order and path. UploadStartResponse holds an
 * array of these and prints each one through toString.
 */
package com.samsung.android.sdk.ssf.file.io;

public class UploadFileTransaction {
    public String oid;
    public int revision;
    public int size;
    public long timestamp;
    public String type;
    public String public_url;
    public String auth_code;
    public String public_token;
    public String tag;
    public int order;
    public String path;

    @Override
    public String toString() {
        // path is not part of the printed text.
        return "UploadFileTransaction{"
                + "oid=" + oid
                + ", revision=" + revision
                + ", size=" + size
                + ", timestamp=" + timestamp
                + ", type=" + type
                + ", public_url=" + public_url
                + ", auth_code=" + auth_code
                + ", public_token=" + public_token
                + ", tag=" + tag
                + ", order=" + order
                + '}';
    }
}
