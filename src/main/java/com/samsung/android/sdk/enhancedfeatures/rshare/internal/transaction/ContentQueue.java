/*
 * Keeps an ordered list of ContentToSend records, each describing one item to send with its chunk
 * and progress counters. Lookups and removals match on contentId and scan from the head. next()
 * peeks at the head without removing it. clear(int) drops the matching entry together with
 * everything queued after it.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.io.File;
import java.util.ArrayList;

class ContentQueue {

    private static final String TAG = ContentQueue.class.getSimpleName();

    private ArrayList<ContentToSend> mList;

    /**
     * Returns the live backing list, so any change a caller makes through it changes the queue.
     */
    public ArrayList<ContentToSend> getList() {
        return mList;
    }

    /**
     * A mutable record with public fields; nothing in this class checks or keeps them consistent.
     */
    public static class ContentToSend {
        public String fileUrlStr;
        public File file;
        public String uploadKey;
        public int chunkSize;
        public int pendingChunkCount;
        public int contentId;
        public String filename; 
        public long fileLength;
        public String remoteUri;
        public int chunkCnt;
        public String contentType;
        public long progressReal;
        
        public long progressInflight;

        public String contentData; 
        public String tag; 
        public String thumb; 
        public int status; 
        
        public boolean callEnd;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ContentToSend{");
            sb.append("fileUrlStr='").append(fileUrlStr).append('\'');
            sb.append(", file=").append(file);
            sb.append(", uploadKey='").append(uploadKey).append('\'');
            sb.append(", chunkSize=").append(chunkSize);
            sb.append(", pendingChunkCount=").append(pendingChunkCount);
            sb.append(", contentId=").append(contentId);
            sb.append(", filename='").append(filename).append('\'');
            sb.append(", fileLength=").append(fileLength);
            sb.append(", remoteUri='").append(remoteUri).append('\'');
            sb.append(", chunkCnt=").append(chunkCnt);
            sb.append(", contentType='").append(contentType).append('\'');
            sb.append(", progressReal=").append(progressReal);
            sb.append(", progressInflight=").append(progressInflight);
            sb.append(", contentData='").append(contentData).append('\'');
            sb.append(", status=").append(status);
            sb.append(", tag=").append(tag);
            sb.append(", thumb=").append(thumb);
            sb.append('}');
            return sb.toString();
        }

    }

    
    public ContentQueue() {
        mList = new ArrayList<ContentToSend>();
    }

    
    public void add(ContentToSend cts) {
        mList.add(cts);
    }
    
    /**
     * Returns the first entry whose contentId matches, or null if none does; null slots are
     * skipped.
     */
    public ContentToSend get(int contentId) {
        ContentToSend ret = null;
        final int n = mList.size();
        ContentToSend c;
        for (int i = 0; i < n; i++) {
            c = mList.get(i);
            if (c == null) {
                continue;
            }

            if (c.contentId == contentId) {
                ret = c;
                break;
            }
        }
        return ret;
    }

   
    public void dump() {
        final int n = mList.size();
        ContentToSend c;
        for (int i = 0; i < n; i++) {
            c = mList.get(i);
            RLog.i(c.toString(), TAG);
        }
    }

   
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    
    /**
     * Peeks at the head without removing it, so repeated calls return the same entry until it is
     * removed.
     */
    public ContentToSend next() {
        return mList.isEmpty() ? null : mList.get(0);
    }

   
    public int size() {
        return mList.size();
    }

   
    /**
     * Removes and returns only the first match, or null if none matches; later entries with the
     * same contentId stay queued.
     */
    public ContentToSend poll(int contentId) {
        ContentToSend ret = null;
        final int n = mList.size();
        ContentToSend c;
        for (int i = 0; i < n; i++) {
            c = mList.get(i);
            if (c.contentId == contentId) {
                ret = mList.remove(i);
                break;
            }
        }
        return ret;
    }

   
    /**
     * ContentToSend does not override equals, so this removes the first occurrence of this exact
     * object.
     */
    public void remove(ContentToSend cts) {
        mList.remove(cts);
    }

    
    // Removes the entry with the given contentId and every entry after it.
    public void clear(int contentId) {
        boolean start = false;
        int n = mList.size();
        ContentToSend cts;

        for (int i = 0; i < n; i++) {
            cts = mList.get(i);

            if (cts.contentId == contentId) {
                start = true;
            }

            // After a removal the next entry shifts down into index i, so i and n both step back.
            // For contentIds [1, 2, 3, 4], clear(2) leaves [1]; an id that is not present leaves
            // the list unchanged.
            if (start) {
                mList.remove(i);
                i--;
                n--;
            }
        }
    }

    
    public void clear() {
        mList.clear();
    }
}
