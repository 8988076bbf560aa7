package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Json Response class for the file server policy API: the file extensions it accepts.
 */
public class GetOrsPolicyResponse extends SsfResult {
    public String[] allowedExtensions;
}
