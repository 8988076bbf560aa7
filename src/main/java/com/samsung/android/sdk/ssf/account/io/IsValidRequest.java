package com.samsung.android.sdk.ssf.account.io;

/**
 * Body of the validity check of a number: the number, the service id (or "all") and whether child
 * devices and package details are left out ("1") or not ("0").
 */
public class IsValidRequest {

	private String msisdn;
	private String sid;
	private String exc_child_yn;
	private String exc_pkg_yn;

	public IsValidRequest(String msisdn, String sid, String exc_child_yn, String exc_pkg_yn) {
		this.msisdn = msisdn;
		this.sid = sid;
		this.exc_child_yn = exc_child_yn;
		this.exc_pkg_yn = exc_pkg_yn;
	}
}
