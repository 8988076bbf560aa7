package com.samsung.android.sdk.ssf.file.io;

/**
 * Error body the file server sends with a failed request, e.g. {"rcode":32002,"rmsg":"..."}.
 */
public class FileServerError {
    public long rcode;
    public String rmsg;
}
