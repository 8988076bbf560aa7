/*
 * Result holding a public list of presence entries, which the constructor creates empty so it is
 * never null right after construction.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class GetPresenceResponseInfo extends SsfResult{
	public ArrayList<PresenceList> prscList;

	public GetPresenceResponseInfo() {
		super();
		prscList = new ArrayList<PresenceList>();
	}
}
