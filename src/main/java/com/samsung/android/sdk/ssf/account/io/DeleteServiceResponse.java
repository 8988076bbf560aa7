package com.samsung.android.sdk.ssf.account.io;

/**
 * Reply to a user delete: how many apps still use the account and the services left.
 */
public class DeleteServiceResponse {

	public int app_count;
	public ServiceInfo[] services;

	public DeleteServiceResponse() {}
}
