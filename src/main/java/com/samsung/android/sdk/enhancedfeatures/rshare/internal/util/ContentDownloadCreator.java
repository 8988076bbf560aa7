/*
 * Creates one inbox row for a download request, then one content row per file under it, and
 * returns the inbox row id or -1. createContents stores the request metadata and the summed file
 * size through the inbox URI. insertContents then builds one insert per content URL against the
 * inbox URI's "content" sub-path and applies them all in a single batch, with storeContent shaping
 * each row. The request's URL, name, size and server-path lists are read by the same index, so
 * each must have at least as many entries as there are content URLs.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;

import java.util.ArrayList;

public class ContentDownloadCreator {

    private static final String TAG = ContentDownloadCreator.class.getSimpleName();

    /**
     * Returns -1 when the inbox insert yields no URI or the content batch fails; this method does
     * not remove the inbox row when the batch fails.
     */
    public static long createContents(Context context, DownloadContentsRequest req) {
        long inboxId = -1;
        ContentValues cv = new ContentValues();
        cv.put("contents_token", System.nanoTime());
        cv.put("content_count", req.getContentUrls().size());
        cv.put("app", "remoteshare");
        long totalMediaSize = 0;
        ArrayList<Long> fileSizes = req.getFileSizes();
        // Sizes are summed by unboxing each Long, so sizes 100 and 250 store size 350; a null
        // element throws NullPointerException.
        for (Long s : fileSizes) {
            totalMediaSize += s;
        }
        cv.put("size", totalMediaSize);
        cv.put("to_list", req.getGroupId());
        cv.put("description", req.getFolderToken());
        cv.put("dir", req.getDownloadPath());
        cv.put("thumb", req.getThumb());
        cv.put("req_token", req.getRequestToken());
        Uri uri = RShareApplication.getRShareDbHandler().insert(RShare.Media.Inbox.CONTENT_URI, cv);
        if (uri != null) {
            boolean r = insertContents(uri, req);
            if (r) {
                // parseId reads the trailing numeric path segment, so a returned URI ending in /17
                // gives inbox id 17.
                inboxId = ContentUris.parseId(uri);
            }
        }

        return inboxId;
    }

    private static boolean insertContents(Uri baseUri, DownloadContentsRequest req) {
        boolean r = true;
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        ContentUris.parseId(baseUri);
        Uri cUri = Uri.withAppendedPath(baseUri, "content");
        // Whether a thumb is present picks one chunk_forced value that is applied to every content
        // row of this request.
        boolean isThumb = false;
        if (req.getThumb() != null) {
            isThumb = true;
        }
        int size = req.getContentUrls().size();
        // Name, size and server-path lists are indexed with the same i as the URL list, so a
        // shorter list throws IndexOutOfBoundsException before any row is written.
        for (int i = 0; i < size; i++) {
            ContentProviderOperation op = storeContent(req.getContentUrls().get(i),
                    req.getFileNames().get(i),
                    req.getFileSizes().get(i),
                    req.getFilePathOnServer().get(i), cUri, i, isThumb);
            ops.add(op);
        }

        // Only OperationApplicationException is turned into false; an IllegalArgumentException
        // from storeContent has already propagated before the batch is built.
        try {
            RShareApplication.getRShareDbHandler().applyBatch(ops);
        } catch (OperationApplicationException e) {
            RLog.e(Log.getStackTraceString(e), TAG);
            r = false;
        }

        return r;
    }

    private static ContentProviderOperation storeContent(String contentUri,
            String name, long mSize, String path,
            Uri uri, int i, boolean isthumb) {
        ContentValues cv = new ContentValues();
        // A non-null content URL wins over the server path; when both are null the request is
        // rejected with IllegalArgumentException.
        if (contentUri != null) {
            cv.put("public_url", contentUri);
        } else if (path != null) {
            cv.put("public_url", path);
        } else {
            throw new IllegalArgumentException("originalUri and path both cann"
                    + "ot be null,pass either one of them");
        }
        cv.put("filename", name);
        cv.put("file_size", mSize);
        cv.put("content_type", "image/jpeg");
        // chunk_forced is "thumbnail" when the request carries a thumb and "true" otherwise.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(isthumb ? uri.buildUpon()
                .appendQueryParameter("chunk_forced", "thumbnail").build()
                : uri.buildUpon().appendQueryParameter("chunk_forced", "true").build());
        builder.withValues(cv);
        ContentProviderOperation cpo = builder.build();
        return cpo;
    }

}
