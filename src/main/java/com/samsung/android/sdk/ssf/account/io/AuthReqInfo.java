package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/**
 * Authentication request. The shorter constructors leave the omitted fields null.
 */
public class AuthReqInfo extends CommonInfo {

	/**
	 * This constructor will create the AuthReqInfo object.
	 * 
	 * <code>
	* AuthReqInfo reqInfo = new AuthReqInfo("your_device_id", "your_imsi"); // create a AuthReqInfo object
	 * </code>
	 * 
	 * @param deviceId
	 *            Your device ID.
	 * @param imsi
	 *            IMSI of the SIM card you want to use.
	 * @param authType
	 *            You can get this from the response of basic policy's request method.
	 * @param authCode
	 *            Use the UI for the received authentication code.
	 */
	public AuthReqInfo(String deviceId, String imsi, String authType, String authCode, Integer moMsgVer,
			String msisdn) {
		// No argument is checked here. moMsgVer and msisdn may be null.
		this.device_id = deviceId;
		this.imsi = imsi;
		this.auth_type = authType;
		this.auth_code = authCode;
		this.mo_msg_fmt_ver = moMsgVer;
		this.msisdn = msisdn;
	}
	
	/**
	 * Every field stays null.
	 */
	public AuthReqInfo() {}


	/**
	 * mo_msg_fmt_ver and msisdn stay null.
	 */
	public AuthReqInfo(String deviceId, String imsi, String authType, String authCode) {
		this(deviceId, imsi, authType, authCode, null, null);
	}
	
	/**
	 * Only the device ID and IMSI are set. Auth type and auth code stay null.
	 */
	public AuthReqInfo(String deviceId, String imsi) {
		this(deviceId, imsi, null, null, null, null);		
	}
	
	protected String device_id;
	protected String imsi;
	protected String auth_type;
	protected String auth_code;
	protected Integer mo_msg_fmt_ver;
	protected String msisdn;

	public String getAuthType() {
		return auth_type;
	}
	
	public String getDeviceId() {
		return device_id;
	}
	
	public String getImsi() {
		return imsi;
	}

	@Override
	public String toString() {
		return "AuthReqInfo{" +
				"device_id='" + device_id + '\'' +
				", imsi='" + imsi + '\'' +
				", auth_type='" + auth_type + '\'' +
				", auth_code='" + auth_code + '\'' +
				", mo_msg_fmt_ver=" + mo_msg_fmt_ver +
				", msisdn='" + msisdn + '\'' +
				'}';
	}
}
