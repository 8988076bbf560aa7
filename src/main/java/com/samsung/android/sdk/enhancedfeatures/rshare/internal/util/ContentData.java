package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

/**
 * One file of an upload request, as stored in the content table: its path (a file: or content:
 * uri), name, mime type, size, the caller's tag and the uri the caller gave for it.
 */
public class ContentData {
    private final String path;
    private final String name;
    private final String type;
    private final long size;
    private final String contentTag;
    private final String fileContentUri;

    public ContentData(String path, String name, String type, long size, String contentTag, String fileContentUri) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.size = size;
        this.contentTag = contentTag;
        this.fileContentUri = fileContentUri;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getContentTag() {
        return contentTag;
    }

    public String getFileContentUri() {
        return fileContentUri;
    }
}
