/*
 * Holds an update-check response: an overall result code and message, plus per-app StubUpdateCheck
 * entries in a list that starts empty.
 */
package com.samsung.android.coreapps.easysignup.entry;

import java.util.ArrayList;

public class StubUpdateCheckList extends Entry {
  	public String resultCode;
	public String resultMsg;
	@EntryField(type = StubUpdateCheck.class)
    public ArrayList<StubUpdateCheck> appInfo = new ArrayList<StubUpdateCheck>();
}
