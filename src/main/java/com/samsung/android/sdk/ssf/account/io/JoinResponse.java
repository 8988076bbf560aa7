package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.Arrays;

/**
 * Result of a join request: device ID, refresh and access tokens, server URLs, services and
 * package info. Status fields come from SsfResult.
 */
public class JoinResponse extends SsfResult {

	
	private String duid;
	private String refresh_token;
	private ServerInfo[] urls;
	private String access_token;
	private ServiceInfo[] services;
	private PackageInfo pkg;

	/**
	 * This method gets the device unique ID.
	 * 
	 * @return The device unique ID.
	 */
	public String getDeviceUniqueId() {
		return duid;
	}

	
	/**
	 * This method sets the device unique ID.
	 * 
	 * @param duid
	 *            The device unique ID.
	 */
	public void setDeviceUniqueId(String duid) {
		this.duid = duid;
	}

	/**
	 * This method gets the refresh token.
	 * 
	 * @return The refresh token.
	 */
	public String getRefreshToken() {
		return refresh_token;
	}

	
	/**
	 * This method sets the refresh token.
	 * 
	 * @param refreshToken
	 *            The refresh token.
	 */
	public void setRefreshToken(String refreshToken) {
		this.refresh_token = refreshToken;
	}

	
	/**
	 * Server URLs as stored, with no copy. Null if none were set.
	 */
	public ServerInfo[] getServerUrls() {
		return urls;
	}

	
	/**
	 * Stores the array as passed, not copied.
	 */
	public void setServerUrls(ServerInfo[] serverUrls) {
		this.urls = serverUrls;
	}

	/**
	 * This method gets the access token.
	 * 
	 * @return The access token.
	 */
	public String getAccessToken() {
		return access_token;
	}

	
	/**
	 * This method sets the access token.
	 * 
	 * @param accessToken
	 *            The access token.
	 */
	public void setAccessToken(String accessToken) {
		this.access_token = accessToken;
	}

	
	/**
	 * This method gets supported services.
	 * 
	 * @return The supported services.
	 */
	public ServiceInfo[] getServicesInfo() {
		return services;
	}

	
	/**
	 * This method sets supported services.
	 * 
	 * @param services
	 *            The supported services.
	 */
	public void setServices(ServiceInfo[] services) {
		this.services = services;
	}

	
	/**
	 * Package info from the join result. Null if none was set.
	 */
	public PackageInfo getPkg() {
		return pkg;
	}

	/**
	 * This method sets the package info.
	 * 
	 * @param pkg
	 *            The package info.
	 */
	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}

	
	/**
	 * Package info is printed after the closing bracket, not inside it.
	 */
	@Override
	public String toString() {
		return "JoinResponse [duid=" + duid + ", refresh_token=" + refresh_token + ", urls=" + Arrays.toString(urls)
				+ ", access_token=" + access_token + ", services=" + Arrays.toString(services) + "], " + pkg;
	}
}
