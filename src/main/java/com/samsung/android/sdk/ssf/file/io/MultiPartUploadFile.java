package com.samsung.android.sdk.ssf.file.io;

/**
 * One file of a multi channel upload start request: its server path, size, number of chunks,
 * content type and the tag the server echoes back with its upload key.
 */
public class MultiPartUploadFile {
    private String path;
    private long size;
    private int chunk_count;
    private String content_type;
    private String tag;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setChunk_count(int chunk_count) {
        this.chunk_count = chunk_count;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
