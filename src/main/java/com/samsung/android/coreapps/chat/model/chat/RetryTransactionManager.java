/*
 * Keeps a single registry that maps request IDs to RetryTransaction objects, which getRT creates
 * on first lookup and deleteRT removes. retryAll asks each transaction to retry after a network
 * change and drops those with no saved delayed retry.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.support.v4.util.LongSparseArray;

import com.samsung.android.coreapps.common.util.FLog;

public class RetryTransactionManager {
	private static final String TAG = RetryTransactionManager.class.getSimpleName();
	private static RetryTransactionManager sInstance;
	private final LongSparseArray mSArray = new LongSparseArray();

	private RetryTransactionManager() {
	}

	public static RetryTransactionManager getInstance() {
		// The instance is created on the first call, and the lock is taken only while no instance
		// exists.
		if (sInstance == null) {
			synchronized (RetryTransactionManager.class) {
				if (sInstance == null) {
					sInstance = new RetryTransactionManager();
				}
			}
		}
		return sInstance;
	}

	public RetryTransaction getRT(long retryId) {
		RetryTransaction rt = (RetryTransaction) mSArray.get(retryId);
		if (rt == null) {
			rt = new RetryTransaction(retryId);
			mSArray.append(retryId, rt);
		}
		return rt;
	}

	public void deleteRT(long retryId) {
		FLog.i("deleteRT retryId: " + retryId, TAG);
		mSArray.delete(retryId);
	}

	public void retryAll() {
		FLog.i("retryAll.", TAG);
		// Iterates from the end, so deleting the current entry does not shift the indices still to
		// be visited.
		for(int i=mSArray.size()-1; i>=0; i--){
			long retryId = mSArray.keyAt(i);
			RetryTransaction rt = (RetryTransaction) mSArray.get(retryId);
			if(rt != null && !rt.networkChangeRetry()){
				deleteRT(rt.getReqId());
			}
		}
	}
}
