/*
 * Bundles a payload type code, its bytes and a request ID; the constructor keeps the given array
 * reference.
 */
package com.samsung.android.coreapps.chat.model.chat;

public class PayloadWrite {
	int type;
	byte[] payload;
	long reqId;
	
	public PayloadWrite(int type, byte[] payload, long reqId){
		this.type = type;
		this.payload = payload;
		this.reqId = reqId;
	}
}
