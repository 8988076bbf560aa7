package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.account.io.entry.EntryField;
import com.samsung.android.sdk.ssf.account.io.entry.StubUpdateCheck;

import java.util.ArrayList;

public class StubUpdateCheckList extends Entry {
  	public String resultCode;
	public String resultMsg;
	@EntryField(type = StubUpdateCheck.class)
    public ArrayList<StubUpdateCheck> appInfo = new ArrayList<StubUpdateCheck>();
}
