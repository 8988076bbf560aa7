/*
 * Carries either an int error code or a Bundle of data, depending on which constructor is used.
 * The other field stays at its default, 0 or null, until its setter runs.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.os.Bundle;

public class ChatError  {
	
	public static final int ERROR_CODE_BAD_ACCESS_TOKEN = -1;
	private int errorCode;
	private Bundle mData;
	
	public ChatError(Bundle data) {
		super();
		mData = data;
	}
	public ChatError() {
		super();
	}
	public ChatError(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public Bundle getData() {
		return mData;
	}
	
	public void setData(Bundle data) {
		mData = data;
	}
}
