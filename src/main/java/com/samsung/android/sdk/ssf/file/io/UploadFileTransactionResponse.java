/*
 * Holds the same public fields as UploadFileTransaction, except that size is a long rather than an
 * int, so sizes above 2,147,483,647 fit.
 */
package com.samsung.android.sdk.ssf.file.io;

public class UploadFileTransactionResponse {
    public String oid;
    public int revision;
    public long size;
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
        // The printed label is UploadFileTransaction{ and path is left out.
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
