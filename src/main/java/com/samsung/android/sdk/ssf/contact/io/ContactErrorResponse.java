/*
 * Extends the shared error response with a readable string form and a mapping from an HTTP status,
 * plus the inherited rcode and rmsg, to a contact result code.
 */
package com.samsung.android.sdk.ssf.contact.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.account.io.ErrorResponse;
import com.samsung.android.sdk.ssf.contact.server.ContactServerResultCode;

public class ContactErrorResponse extends ErrorResponse {

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(); 
		sb.append("Error [rcode=").append(rcode)
		.append(", rmsg=").append(rmsg)
		.append("]");
		return sb.toString();
	}

	/**
	 * Only status 400 is checked. It yields CONTACT_BAD_ACCESS_TOKEN when rcode is 4000400112 or
	 * rmsg matches that exact text, and TextUtils.equals tolerates a null rmsg. Any other status,
	 * or a 400 with neither match, yields NETWORK_IO_ERROR.
	 */
	public int getStatusCode(int statusCode) {
		switch(statusCode){
			case 400:
				if ((rcode == 4000400112L) || TextUtils.equals(rmsg,"Invalid access_token.") ) {
					return ContactServerResultCode.CONTACT_BAD_ACCESS_TOKEN;
				}
				break;
		}
		return ContactServerResultCode.NETWORK_IO_ERROR;
	}
}
