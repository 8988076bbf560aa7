package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Counterpart of ContentDownloadCreator for uploads: turns the contents of an upload request into
 * ContentData entries (path, name, type, size) ready for the content table.
 */
public class ContentCreator {

    private static final String TAG = ContentCreator.class.getSimpleName();

    /**
     * Fills wrapper.mContents and wrapper.mTotalSize from the request's contents. A file that does
     * not exist or is empty, or a content uri that can't be read, counts in wrapper.mUnsupported
     * and is left out. Returns false when no content is left.
     */
    public static boolean createContents(Context context, UploadInfo wrapper) {
        wrapper.mContents = new ArrayList<ContentData>();
        ArrayList<ContentInfo> contents = wrapper.request.getContents();
        if (contents == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        for (ContentInfo info : contents) {
            Uri uri = info.contentUri;
            if (uri == null) {
                wrapper.mUnsupported++;
                continue;
            }
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(new File(uri.getPath()));
            }
            String name = info.fileName;
            String type = null;
            long size = -1;
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (file.isFile()) {
                    size = file.length();
                }
                if (TextUtils.isEmpty(name)) {
                    name = file.getName();
                }
            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                        null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        size = c.getLong(1);
                        if (TextUtils.isEmpty(name)) {
                            name = c.getString(0);
                        }
                    }
                    c.close();
                }
                type = resolver.getType(uri);
            }
            if (size <= 0 || TextUtils.isEmpty(name)) {
                RLog.i("unsupported content " + uri, TAG);
                wrapper.mUnsupported++;
                continue;
            }
            if (type == null) {
                type = RUtil.getMimeType(context, name);
            }
            wrapper.mContents.add(new ContentData(uri.toString(), name, type, size, info.contentTag,
                    info.contentUri.toString()));
            wrapper.mTotalSize += size;
        }
        return !wrapper.mContents.isEmpty();
    }
}
