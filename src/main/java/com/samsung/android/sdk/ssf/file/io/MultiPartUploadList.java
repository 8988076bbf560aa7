package com.samsung.android.sdk.ssf.file.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the multi channel upload start request. The list starts empty and is filled in place.
 */
public class MultiPartUploadList {
    private List<MultiPartUploadFile> mupload_list = new ArrayList<MultiPartUploadFile>();

    public List<MultiPartUploadFile> getMuploadList() {
        return mupload_list;
    }
}
