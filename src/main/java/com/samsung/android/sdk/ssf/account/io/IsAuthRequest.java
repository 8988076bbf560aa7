/*
 * Write-only request body: values come in through setters and nothing here reads them back.
 * mo_msg_fmt_ver is an Integer rather than an int, so it too can stay null and be left out.
 */
package com.samsung.android.sdk.ssf.account.io;

/**
 * Body of the is-authenticated call. Fields left unset are not sent.
 */
public class IsAuthRequest {

	private String device_id;
	private String imsi;
	private String csc;
	private String mn;
	private Integer mo_msg_fmt_ver;
	private String type;

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public void setMn(String mn) {
		this.mn = mn;
	}

	public void setMoMsgFmtVer(Integer moMsgFmtVer) {
		this.mo_msg_fmt_ver = moMsgFmtVer;
	}

	public void setType(String type) {
		this.type = type;
	}
}
