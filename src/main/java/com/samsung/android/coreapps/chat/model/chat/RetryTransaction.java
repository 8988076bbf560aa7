/*
 * Re-sends a failed asynchronous end-chat request, either at once through startService or after
 * ten minutes through TimerUtils, keyed by this transaction's request ID. A count kept in the
 * Intent's extra_retry_count drops by one on each attempt. Delayed attempts save the Intent and
 * Context so that networkChangeRetry can schedule another attempt when the network changes.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.util.FLog;

public class RetryTransaction {
	private static final String TAG = RetryTransaction.class.getSimpleName();
	/**
	 * This is the default when extra_result_code is missing; a retry proceeds only if the value
	 * equals ResultCode.GENERAL_TIMEOUT or NET_ERROR.
	 */
	private static final int INITIAL_VAL = -10000;
	private long mReqId = -1;
	private Intent mIntent = null;
	private Context mContext = null;

	RetryTransaction(long reqId){
		mReqId = reqId;
	}

	boolean retry(Context context, Intent intent, boolean immediately){
		boolean result = false;
		// Each failed check breaks out of the do { } while (false) block and leaves result false;
		// only a full pass sets it to true.
		do{
			if(intent == null){
				FLog.e("DoRetry. no intent", TAG);
				break;
			}

			String action = intent.getAction();

			if(TextUtils.equals(action, "com.samsung.android.coreapps.chat.intent.v2.ACTION_ASYNC_END_CHAT_REPLY") || TextUtils.equals(action, "com.samsung.android.coreapps.chat.intent.ACTION_ASYNC_END_CHAT_REQUEST")){
				// A reply action is turned back into the request action so that the re-sent Intent
				// asks again; setAction changes this Intent and returns it.
				intent = intent.setAction("com.samsung.android.coreapps.chat.intent.ACTION_ASYNC_END_CHAT_REQUEST");
			} else {
				FLog.i("retry. no retry action: " + action, TAG);
				break;
			}

			int resultCode = intent.getIntExtra("extra_result_code", INITIAL_VAL);

			// only these result codes are retried
			if(resultCode == ResultCode.GENERAL_TIMEOUT ||
					resultCode == ResultCode.NET_ERROR) {
				// continue
			} else {
				FLog.i("retry. no retry resultCode: " + resultCode, TAG);
				break;
			}

			// A missing count reads as -1, so an Intent that never carried a count is not retried.
			// Example: a count of 2 is sent as 1, then as 0, and the next call stops here.
			int retryCnt = intent.getIntExtra("extra_retry_count", -1);
			FLog.i("retry. retry retryCnt: " + retryCnt + ", action: " + action, TAG);
			if(retryCnt <= 0){
				FLog.i("retry. no retry retryCnt: " + retryCnt + ", action: " + action, TAG);
				break;
			}

			// decrease the retry count
			retryCnt = retryCnt -1;

			// The lower count is written into the same Intent that gets saved, so each
			// networkChangeRetry uses up one attempt.
			intent.putExtra("extra_retry_count", retryCnt);
			Bundle bundle = intent.getExtras();
			for(String key : bundle.keySet()) {
				FLog.i("key: " + key + " : " + bundle.get(key).toString(), TAG);
			}

			if(immediately){
				context.startService(intent);
				FLog.i("retry. retry immediately retryCnt: " + retryCnt + ", action: " + action, TAG);
			} else {
				// 600000 ms is ten minutes, and the timer is keyed by mReqId.
				TimerUtils.setTimer(context, intent, mReqId, 600000L);
				FLog.i("retry. retry after 600000 mil, retryCnt: " + retryCnt + ", action: " + action, TAG);

				// backup intent and context
				mIntent = intent;
				mContext = context;
			}

			result = true;
		} while (false);

		return result;
	}

	/**
	 * Returns true whenever an Intent and a Context were saved, even if the inner retry declined;
	 * RetryTransactionManager deletes the transactions for which this returns false.
	 */
	boolean networkChangeRetry() {
		boolean result = false;
		do {
			if(mIntent != null && mContext != null) {
				retry(mContext, mIntent, false);
				FLog.i("networkChangeRetry, mRetryId: " + mReqId, TAG);
				result = true;
			} else {
				FLog.i("networkChangeRetry, mRetryId: " + mReqId + " but mIntent: " + mIntent + ", mContext: " + mContext, TAG);
			}
		} while (false);
		return result;
	}

	long getReqId(){
		return mReqId;
	}
}
