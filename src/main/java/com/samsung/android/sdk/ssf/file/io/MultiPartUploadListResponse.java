package com.samsung.android.sdk.ssf.file.io;

import java.util.List;

/**
 * Json Response class for the multi channel upload start API: one upload key per requested file,
 * matched to it by tag.
 */
public class MultiPartUploadListResponse {
    public List<MultiPartUploadResponse> resultList;
}
