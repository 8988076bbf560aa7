/*
 * Pairs a service id, kept in s, with an integer condition kept in c, using plain getters and
 * setters.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class ServiceCondition extends CommonInfo {

	private int s;
	private int c;

	/**
	 * The no-argument constructor leaves both s and c at 0.
	 */
	public ServiceCondition() {}
	public ServiceCondition(int serviceId, int condition) {
		super();
		this.s = serviceId;
		this.c = condition;
	}


	public int getServiceId() {
		return s;
	}


	public void setServiceId(int serviceId) {
		this.s = serviceId;
	}

	public int getcondition() {
		return c;
	}


	public void setcondition(int condition) {
		this.c = condition;
	}

	@Override
	public String toString() {
		return "ServiceCondition [s=" + s + ", c=" + c + "]";
	}


}
