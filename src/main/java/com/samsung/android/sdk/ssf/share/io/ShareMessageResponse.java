/*
 * Holds one PushStatusResponse list as a public field, with no logic.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

public class ShareMessageResponse {
    public ArrayList<PushStatusResponse> push_status;
}
