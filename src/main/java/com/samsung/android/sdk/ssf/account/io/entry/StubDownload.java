package com.samsung.android.sdk.ssf.account.io.entry;

public class StubDownload extends Entry {
    public String appId;
    public String productId;
    public String productName;
    public String contentSize;
    public String versionCode;
    public String versionName;
    public String downloadURI;
    public String gSignatureDownloadURL;
    public String signature;
	public String resultCode;
	public String resultMsg;
}
