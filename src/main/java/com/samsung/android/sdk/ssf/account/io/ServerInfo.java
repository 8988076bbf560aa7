package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/**
 * One entry of the server address list ("urls") the account server returns: the service type
 * (orca, ors, quota, msgproxy-primary, msgproxy-secondary) and where it is reached.
 */
public class ServerInfo extends CommonInfo {

	private String type;
	private String scheme;
	private String address;
	private int port;

	public ServerInfo() {}

	public String getType() {
		return type;
	}

	public String getScheme() {
		return scheme;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return "ServerInfo [type=" + type + ", scheme=" + scheme + ", address=" + address + ", port=" + port + "]";
	}
}
