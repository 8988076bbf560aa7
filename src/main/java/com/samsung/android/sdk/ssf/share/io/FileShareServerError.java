package com.samsung.android.sdk.ssf.share.io;

/**
 * Error body the share server sends with a failed request, e.g. {"rcode":4000201016,"rmsg":"..."}.
 */
public class FileShareServerError {
    public long rcode;
    public String rmsg;
}
