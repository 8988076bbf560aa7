package com.samsung.android.sdk.ssf.account.io.entry;

public class StubUpdateCheck extends Entry {
    public String appId;
    public String resultMsg;
    public String versionCode;
    public String versionName;
	public String resultCode;




}
