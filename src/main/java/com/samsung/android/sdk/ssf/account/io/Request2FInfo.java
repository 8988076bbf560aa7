/*
 * Public-field holder for one 2FA request entry: device type value, mn, auth code and request
 * time.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class Request2FInfo extends CommonInfo {

    public String device_type_value;
 	public String mn;
	public String auth_code;
	public long request_time;

}
