/*
 * Carries a numeric rcode and a text rmsg on top of the inherited SsfResult fields, and prints
 * both in toString.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class LockObjectResponse extends SsfResult {
    public Long rcode;
    public String rmsg;

    @Override
    public String toString() {
        return "TouchObjectResponse{" +
                "rcode=" + rcode +
                ", rmsg='" + rmsg + '\'' +
                '}';
    }
}
