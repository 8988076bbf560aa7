/*
 * Holds one upload's state as public fields: its listener, request, share URI, contents and
 * recipients. Its counters and total size start at zero and the preferred IMSI starts empty.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.BasicListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.BasicUploadRequest;

import java.util.ArrayList;

public class UploadInfo {
    public BasicListener listener;
    public BasicUploadRequest request;
    public ArrayList<String> regImsi;
    public Uri mShareUri;
    public ArrayList<ContentData> mContents;
    public int mUnsupported = 0;
    public long mTotalSize = 0;
    public int mPausedBy = 0;
    public ContactList mRecipients;
    public String mPreferredImsi = "";
};
