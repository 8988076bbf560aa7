/*
 * Holds one device's duid, index, array of ServiceCondition entries and type value, set through
 * the public constructor and read through getters. toString prints all four, expanding the array
 * with Arrays.toString.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

import java.util.Arrays;

public class ChildCondition extends CommonInfo {

	protected ChildCondition(){}
	
	public ChildCondition(String duid, int device_idx, ServiceCondition[] ssArray, String device_type_value) {
		super();
		this.duid = duid;
		this.device_idx = device_idx;
		this.svc = ssArray;
		this.device_type_value = device_type_value;
	}

	protected String duid;
	protected int device_idx;
	protected ServiceCondition[] svc;
	protected String device_type_value;

	public String getDuid() {
		return duid;
	}

	public int getDeviceIdx() {
		return device_idx;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller reach this object.
	 */
	public ServiceCondition[] getSvc() {
		return svc;
	}

	public String getDeviceTypeValue() {
		return device_type_value;
	}

	@Override
	public String toString() {
		return "Child [duid=" + duid + ", device_idx=" + device_idx + ", svc = "
				+ Arrays.toString(svc) + ", device_type_value=" + device_type_value + " ]";
	}
}
