package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;

/**
 * To update an existing shared media item.
 */
public class FileUpdateTransaction extends Transaction {
    /**
     * Updates a shared item through an UploadTransaction built in start() from these stored
     * arguments.
     */
    private Bundle mMediaData;
    
    private UploadShareContentsListener mListener;
    
    private final TransactionMap mTrBusyMap;
    
    private final PowerManager.WakeLock mWakeLock;

    private Transaction mUploadTransaction;

    public FileUpdateTransaction(Context context, UploadShareContentsListener listener,
            long mediaId, Bundle mediaData, TransactionMap trBusyMap, PowerManager.WakeLock wakeLock) {
        super(context, mediaId);
        mMediaData = mediaData;
        mTrBusyMap = trBusyMap;
        mWakeLock = wakeLock;
        mListener = listener; 
    }

    
    
    /**
     * Each call runs the base start(), then builds and starts a fresh UploadTransaction. A
     * reference to it is kept so cancel and pause can reach it.
     */
    @Override
    public void start() {
        super.start(); 
        Transaction tr = new UploadTransaction(mContext, mMediaId, mListener, mMediaData, mTrBusyMap,
                mWakeLock, true);
        mUploadTransaction = tr;
        tr.start();
    }
    
    
    /**
     * Goes to the base Transaction, then to the UploadTransaction created in start(), if any.
     */
    @Override
    public void cancel(int result) {
        super.cancel(result);
        if (mUploadTransaction != null) {
            mUploadTransaction.cancel(result);
        }
    }
    
    @Override
    public void pause(int result) {
        super.pause(result);
        if (mUploadTransaction != null) {
            mUploadTransaction.pause(result);
        }
    }
}
