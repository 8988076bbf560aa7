package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

/**
 * Json Response class for the shared contents list API, in token order.
 */
public class GetSharedContentsListResponse {
    public ArrayList<ContentsTokenMeta> list;
}
