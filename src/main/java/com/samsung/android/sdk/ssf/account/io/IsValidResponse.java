package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

/**
 * Reply to the validity check of a number: its status, its services, its child devices and the
 * packages it registered with.
 */
public class IsValidResponse {

	private int st;
	private String st_desc;
	private String device_type_value;
	private ServiceCondition[] svc;
	private ChildCondition[] child;
	private PackageInfo esu_pkg;
	private PackageInfo pkg;

	public IsValidResponse() {}

	public int getSt() {
		return st;
	}

	public String getStatusDescription() {
		return st_desc;
	}

	public String getDeviceTypeValue() {
		return device_type_value;
	}

	public ServiceCondition[] getSvc() {
		return svc;
	}

	public ChildCondition[] getChild() {
		return child;
	}

	public PackageInfo getEsuPkg() {
		return esu_pkg;
	}

	public PackageInfo getPkg() {
		return pkg;
	}

	@Override
	public String toString() {
		return "IsValidResponse [st=" + st + ", st_desc=" + st_desc + ", svc=" + Arrays.toString(svc)
				+ ", child=" + Arrays.toString(child) + ", esu_pkg=" + esu_pkg + ", pkg=" + pkg + "]";
	}
}
