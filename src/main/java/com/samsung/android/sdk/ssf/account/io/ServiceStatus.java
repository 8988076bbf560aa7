package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

/**
 * Reply to a service on or off: the services of the device with their status.
 */
public class ServiceStatus {

	private ServiceInfo[] services;

	public ServiceStatus() {}

	public ServiceInfo[] getServices() {
		return services;
	}

	@Override
	public String toString() {
		return "ServiceStatus [services=" + Arrays.toString(services) + "]";
	}
}
