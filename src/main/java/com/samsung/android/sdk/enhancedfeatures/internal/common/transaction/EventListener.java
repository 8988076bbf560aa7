package com.samsung.android.sdk.enhancedfeatures.internal.common.transaction;

import android.os.Bundle;
import android.os.Messenger;

/**
 * Event Listener<br>
 * onStart Operation when Transaction is Start.<br>
 * onProgress Operation when data transfer is progress.<br>
 * onSuccess Operation when data transfer is success.<br>
 * onError Operation when data transfer is fail.<br>
 * onStop Operation when data transfer is stopped.<br>
 */
public class EventListener{
	/**
	 * Every callback below is an empty default, so subclasses override only the ones they need.
	 * The reply target is null after the no-argument constructor; check it before replying.
	 */
	protected Messenger mReplyTo;
	/**
	 * Null unless passed to the two-argument constructor.
	 */
	protected Bundle mData;

	/**
	 * Socket(Messenger Class) 초기화 .<br>
	 * @param replyTo Socket
	 * @param data 문자열 리스트
	 */
	public EventListener(Messenger replyTo, Bundle data) {
		mReplyTo = replyTo;
		mData = data;
	}

	/**
	 * Socket(Messenger Class) 초기화 .<br>
	 * @param replyTo Socket
	 */
	public EventListener(Messenger replyTo) {
		mReplyTo = replyTo;
		mData = null;
	}

	/**
	 * Socket(Messenger Class)초기화 .<br>
	 */
	public EventListener() {
		mReplyTo = null;
		mData = null;
	}

	/**
	 * 데이터 전송이 진행 될 경우 사용 될 Operation .<br>
	 * @param data 문자열 리스트
	 */
	public void onProgress(Bundle data) {

	}

	/**
	 * 해당 function은 구현 되지 않았음.(Deprication)
	 * @param serviceId 
	 * @param extraData
	 */
	public void onStart(int serviceId, Bundle extraData) {

	}

	/**
	 * 데이터 전송이 시작 될 경우 사용 될 Operation .<br>
	 * @param tr Transaction 클래스
	 */
	public void onStart(Transaction tr) {

	}

	/**
	 * 해당 function은 구현 되지 않았음.(Deprication)
	 * @param serviceId 
	 */
	public void onError(long serviceId, Bundle data) {

	}

	/**
	 * 데이터 전송이 실패 했을 경우 사용 될 Operation .<br>
	 * @param result Result 실패한 결과
	 * @param message 실패한 메시지 문자열
	 */
	public void onError(int result, String message) {

	}

	/**
	 * 해당 function은 구현 되지 않았음.(Deprication)
	 * @param serviceId 
	 */
	public void onSuccess(long serviceId) {
	}

	/**
	 * 해당 function은 구현 되지 않았음.(Deprication)
	 * @param token 
	 * @param serviceId 
	 * @param data 
	 */
	public void onSuccess(int token, long serviceId, Bundle data) {
	}

	/**
	 * 데이터 전송이 성공 했을 경우 사용 될 Operation .<br>
	 * @param uid 성공한 Uid 
	 * @param bundle 문자열 리스트
	 */
	public void onSuccess(long uid, Bundle bundle) {
	}

	/**
	 * 데이터 전송이 중지 됐을 경우 사용 될 Operation .<br>
	 * @param tr Transaction 클래스
	 */
	public void onStop(Transaction tr) {

	}

}
