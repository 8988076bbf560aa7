/*
 * Carries a single public groupId string, with no checks or behavior.
 */
package com.samsung.android.sdk.ssf.share.io;

public class PushORSData {
    public String groupId;

}
