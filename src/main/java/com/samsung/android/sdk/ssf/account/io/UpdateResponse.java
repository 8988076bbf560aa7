/*
 * Wraps an array of ServiceInfo entries, stored and returned without copying.
 */
package com.samsung.android.sdk.ssf.account.io;

public class UpdateResponse {
	private ServiceInfo[] services;

	public ServiceInfo[] getServicesInfo() {
		return services;
	}

	public void setServices(ServiceInfo[] servicesInfo) {
		this.services = servicesInfo;
	}


}
