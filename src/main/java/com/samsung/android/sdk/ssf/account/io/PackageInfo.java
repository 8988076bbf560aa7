package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/**
 * The calling application as the account server sees it: its app id, version name and code, and
 * the OS name and version. Sent in requests and returned in validity answers.
 */
public class PackageInfo extends CommonInfo {

	public String appid;
	public String pv;
	public String vc;
	public String os;
	public String osv;

	public PackageInfo() {}

	public PackageInfo(String appid, String versionName, String versionCode, String os, String osVersion) {
		this.appid = appid;
		this.pv = versionName;
		this.vc = versionCode;
		this.os = os;
		this.osv = osVersion;
	}

	@Override
	public String toString() {
		return "PackageInfo [appid=" + appid + ", pv=" + pv + ", vc=" + vc + ", os=" + os + ", osv=" + osv + "]";
	}
}
