package com.samsung.android.coreapps.chat.model.file;

import com.samsung.android.sdk.ssf.message.io.MessageMedia;

/**
 * One file of a media chat message (url, type, name, size), the same entry the SDK's MessageMedia
 * carries.
 */
public class FileContent extends MessageMedia.FileContent {

    public FileContent(String url, String type, String name, long size) {
        super(url, type, name, size);
    }
}
