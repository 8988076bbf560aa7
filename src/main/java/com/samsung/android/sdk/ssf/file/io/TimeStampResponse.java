/*
 * Carries a server rcode and a server timestamp on top of the inherited SsfResult fields. Both are
 * boxed Longs, so either may be null.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Json Response class for TimeStampRequest API.
 */
public class TimeStampResponse extends SsfResult {
    public Long rcode;
    public Long serverTimestamp;

    @Override
    public String toString() {
        return "TimeStampResponse{" +
                "rcode=" + rcode +
                ", serverTimestamp=" + serverTimestamp +
                '}';
    }
}
