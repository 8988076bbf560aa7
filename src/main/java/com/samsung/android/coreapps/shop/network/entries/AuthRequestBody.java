/*
 * Request body holding the device id and IMSI; the field names become the JSON keys.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class AuthRequestBody extends Entry
{
	public String	device_id;
	public String	imsi;

	public AuthRequestBody(String deviceID, String imsi)
	{
		device_id = deviceID;
		this.imsi = imsi;
	}

}
