/*
 * Base state whose no-op enter, processMessage and exit hooks StateHandler calls; toString returns
 * the given name or, by default, the subclass's simple name.
 */
package com.samsung.android.sdk.ssf.common.transaction;

import android.os.Message;

public class HandlerState {

	private String mName = "EmptySt";

	protected HandlerState() {
		mName = this.getClass().getSimpleName();
	}

	protected HandlerState(String name) {
		mName = name;
	}

	protected void enter(Message message) {}
	
	protected void processMessage(Message message) {} 
	
	protected void exit(Message message) {}

	@Override
	public String toString() {
		return mName;
	}

}
