/*
 * Shares one media item by delegating all work to an UploadTransaction, built in the constructor
 * with the same context, media id, listener, data, busy map and wake lock plus a final true.
 * start, pause and cancel just forward to it.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;

/**
 * To share media items.
 */
public class FileShareTransaction extends Transaction {
    private final Bundle mMediaData;
    
    private static final String TAG = FileShareTransaction.class.getSimpleName();

    private UploadShareContentsListener mListener;
    
    /**
     * Built once per instance, so repeated start() calls reuse the same upload.
     */
    private Transaction upload;
    
    public FileShareTransaction(Context context, long mediaId, UploadShareContentsListener listener,
            Bundle mediaData, TransactionMap trBusyMap, PowerManager.WakeLock wakeLock) {
        super(context, mediaId);
        mContext = context;
        mListener = listener; 
        mMediaData = mediaData;
        
        upload = new UploadTransaction(context, mediaId, mListener, mediaData, trBusyMap, wakeLock, true);
      
    }
    
    @Override
    public void start() {
        // The base start() is not called here, so only the inner upload runs.
        upload.start();
    }

    
    @Override
    public void pause(int result) {
        upload.pause(result);
    }
    
    @Override
    public void cancel(int result) {
        upload.cancel(result);
    }
    
   
}
