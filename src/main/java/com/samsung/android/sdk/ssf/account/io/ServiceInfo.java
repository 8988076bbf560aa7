/*
 * Holds a service's id, application id and integer status, each read and written directly through
 * a getter and a setter.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class ServiceInfo extends CommonInfo {

	private int sid; //service id
	private String appid; //application id
	private int status; //service status

	public ServiceInfo() {}
	/**
	 * appid is not set here and stays null until setAppid is called.
	 */
	public ServiceInfo(int serviceId, int status) {
		super();
		this.sid = serviceId;
		this.status = status;
	}

	public String getAppid() {
		return appid;
	}

	public int getServiceId() {
		return sid;
	}

	public void setServiceId(int serviceId) {
		this.sid = serviceId;
	}


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@Override
	public String toString() {
		return "ServiceInfo [appid=" + appid + ", sid=" + sid + ", status="
				+ status + "]";
	}


}
