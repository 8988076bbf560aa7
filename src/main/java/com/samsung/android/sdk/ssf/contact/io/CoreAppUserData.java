/*
 * Describes one user's service entry by duid, type, service id and service status. Both shorter
 * constructors delegate to the four-argument one: the type form sets id and status to 0, and the
 * id-and-status form leaves type null.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class CoreAppUserData {
	protected String duid;
	protected int serviceID;
	protected int serviceStatus;
	protected String type;
	
	public CoreAppUserData(String duid, String type) {
		this(duid, type, 0, 0);
	}
	public CoreAppUserData(String duid, int serviceID, int serviceStatus) {
		this(duid, null, serviceID, serviceStatus);
	}
	
	/**
	 * Stores values as given, with no check on a null duid or on the int ranges.
	 */
	public CoreAppUserData(String duid, String type, int serviceID, int serviceStatus) {
		this.duid = duid;
		this.type = type;
		this.serviceID = serviceID;
		this.serviceStatus = serviceStatus;
	}
	
	public String getDuid() {
		return duid;
	}
	
	public String getType() {
		return type;
	}
	public int getServiceID() {
		return serviceID;
	}
	public int getServiceStatus() {
		return serviceStatus;
	}
	public void setDuid(String duid) {
		this.duid = duid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}
	public void setServiceStatus(int serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
}
