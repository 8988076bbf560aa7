package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

/**
 * Authentication result. No field gets a default value here, so arrays and nested objects are null
 * unless set.
 */
public class AuthResponse {

	
	private int auth_status;
	private AuthInfo auth_info;
	private String msisdn;

	/**
	 * Read through getSupportedServices and written through setSs.
	 */
	private PolicyResponse.SupportedService[] ss;
	/**
	 * tfa_status and app_status have getters but no setters in this class.
	 */
	private TwoFAAuth[] tfa_status;
	private AppStatus[] app_status;

	private int device_idx;
	/**
	 * duid is a long here, while JoinResponse and ChildCondition keep it as a String.
	 */
	private long duid;
	private String device_type_value;

	/**
	 * This method gets the device index.
	 * 
	 * @return The device index.
	 */
	public int getDeviceIdx() {
		return device_idx;
	}

	
	/**
	 * This method sets the device index.
	 * 
	 * @param deviceIdx
	 *            The device index.
	 */
	public void setDeviceIdx(int deviceIdx) {
		this.device_idx = deviceIdx;
	}

	/**
	 * This method gets the Device Unique ID (DUID).
	 * 
	 * @return The DUID.
	 */
	public long getDuid() {
		return duid;
	}

	
	/**
	 * This method sets the DUID.
	 * 
	 * @param duid
	 *            The DUID.
	 */
	public void setDuid(long duid) {
		this.duid = duid;
	}

	/**
	 * This method gets authentication status info.
	 * 
	 * @return The Auth status.
	 */
	public int getAuthStatus() {
		return auth_status;
	}

	/**
	 * This method sets authentication status info.
	 * 
	 * @param authStatus
	 *            The authentication status.
	 */
	public void setAuthStatus(int authStatus) {
		this.auth_status = authStatus;
	}

	/**
	 * This method gets authentication info.
	 * 
	 * @return AuthInfo object.
	 */
	public AuthInfo getAuthInfo() {
		return auth_info;
	}

	/**
	 * This method sets authentication info.
	 * 
	 * @param authInfo
	 *            The authentication info.
	 */
	public void setAuthInfo(AuthInfo authInfo) {
		this.auth_info = authInfo;
	}

	
	/**
	 * This method gets the MSISDN.
	 * 
	 * @return The MSISDN.
	 */
	public String getMsisdn() {
		return msisdn;
	}

	/**
	 * This method sets the MSISDN.
	 * 
	 * @param msisdn
	 *            The MSISDN.
	 */
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * This method gets the device type value.
	 * 
	 * @return Whether is is a primary device or secondary device.
	 */
	public String getDeviceTypeValue() {
		return device_type_value;
	}

	/**
	 * This method sets the device type value.
	 * 
	 * @param deviceTypeValue
	 *            Whether is is a primary device or secondary device.
	 */
	public void setDeviceTypeValue(String deviceTypeValue) {
		this.device_type_value = deviceTypeValue;
	}

	/**
	 * Returns the stored array itself, not a copy. It is null until set.
	 */
	public PolicyResponse.SupportedService[] getSupportedServices() {
		return ss;
	}

	
	public void setSs(PolicyResponse.SupportedService[] ss) {
		this.ss = ss;
	}

	
	/**
	 * Returns the stored array itself. It is null if nothing was set.
	 */
	public AppStatus[] getAppStatus() {
		return app_status;
	}

	
	/**
	 * Two-factor entries, each pairing an MSISDN with a status. The array is returned as stored
	 * and is null if unset.
	 */
	public TwoFAAuth[] getTwofaAuth() {
		return tfa_status;
	}

	
	@Override
	public String toString() {
		// device_idx and duid are not included in this output.
		return "AuthResponse [auth_status=" + auth_status + ", auth_info=" + auth_info + ", msisdn=" + msisdn
				+ ", device_type_value=" + device_type_value + ", ss=" + Arrays.toString(ss) + ", tfa_status="
				+ Arrays.toString(tfa_status) + ", app_status=" + Arrays.toString(app_status) + "]";
	}

	
	/**
	 * Phone number details held inside AuthInfo: the country code, the national and international
	 * forms, and a prefix.
	 */
	public static class MoAuth {

		private String ccc;
		private String national_phone_number;
		private String international_phone_number;
		private String prefix;

		
		/**
		 * This method gets the country code of the phone number.
		 * 
		 * @return The country code of the phone number.
		 */
		public String getCountryCode() {
			return ccc;
		}

		
		/**
		 * This method sets the country code of the phone number.
		 * 
		 * @param ccc
		 *            The country code of the phone number.
		 */
		public void setCountryCode(String ccc) {
			this.ccc = ccc;
		}

		
		/**
		 * This method gets the phone number without the country code.
		 * 
		 * @return The phone number without the country code.
		 */
		public String getNationalPhoneNumber() {
			return national_phone_number;
		}

		
		/**
		 * This method sets the phone number without the country code.
		 * 
		 * @param phoneNum
		 *            The phone number without the country code.
		 */
		public void setNational_phone_number(String phoneNum) {
			this.national_phone_number = phoneNum;
		}

		
		/**
		 * This method gets the phone number with the country code.
		 * 
		 * @return The phone number with the country code.
		 */
		public String getInternationalPhoneNumber() {
			return international_phone_number;
		}

		/**
		 * This method sets the phone number with the country code.
		 * 
		 * @param phoneNum
		 *            The phone number with the country code.
		 */
		public void setInternationalPhoneNumber(String phoneNum) {
			this.international_phone_number = phoneNum;
		}

		
		/**
		 * This method gets the prefix.
		 * 
		 * @return The prefix.
		 */
		public String getPrefix() {
			return prefix;
		}

		
		/**
		 * This method sets the prefix.
		 * 
		 * @param prefix
		 *            The prefix
		 */
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("MoAuth [ccc=").append(ccc).append(", national_phone_number=").append(
					national_phone_number).append(", international_phone_number=").append(international_phone_number)
					.append(", prefix=").append(prefix).append("]");
			return builder.toString();
		}
	}

	
	/**
	 * Holds only the MoAuth, kept in the field MO.
	 */
	public static class AuthInfo {

		private MoAuth MO;

		
		/**
		 * This method gets a MoAuth object.
		 * 
		 * @return The MoAuth object.
		 */
		public MoAuth getMoAuth() {
			return MO;
		}

		
		/**
		 * This method sets the MoAuth object.
		 * 
		 * @param mo
		 *            The MoAuth object.
		 */
		public void setMoAuth(MoAuth mo) {
			this.MO = mo;
		}

		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("AuthInfo [MO=").append(MO).append("]");
			return builder.toString();
		}
	}

	
	/**
	 * Status of one app, given as its app ID and the status of each of its services.
	 */
	public static class AppStatus {

		protected String appid;
		protected Services[] services;

		
		/**
		 * This method gets the app ID.
		 * 
		 * @return The app ID.
		 */
		public String getAppid() {
			return appid;
		}

		
		/**
		 * This method gets services by the app ID.
		 * 
		 * @return An array of the services.
		 */
		public Services[] getServices() {
			return services;
		}

		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("AppStatus [ appid=").append(appid).append(", Services=").append(Arrays.toString(services))
					.append("]");
			return builder.toString();
		}
	}

	
	/**
	 * ID and status code of a single service.
	 */
	public static class Services {

		protected int sid;
		protected int status;

		
		/**
		 * This method gets service ID.
		 * 
		 * @return The service ID.
		 */
		public int getSid() {
			return sid;
		}

		
		/**
		 * This method gets services status.
		 * 
		 * @return The service status.
		 */
		public int getStatus() {
			return status;
		}

		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Services [ sid= ").append(sid).append(", status=").append(status).append("]");
			return builder.toString();
		}
	}

	
	/**
	 * Two-factor authentication status for one MSISDN.
	 */
	public static class TwoFAAuth {

		private String msisdn;
		private int st;

		
		/**
		 * This method gets the MSISDN.
		 * 
		 * @return The MSISDN.
		 */
		public String getMsisdn() {
			return msisdn;
		}

		
		/**
		 * This method sets the MSISDN.
		 * 
		 * @param msisdn
		 *            The MSISDN.
		 */
		public void setMsisdn(String msisdn) {
			this.msisdn = msisdn;
		}

		
		/**
		 * This method gets the two-factor authentication status.
		 * 
		 * @return The status.
		 */
		public int getStatus() {
			return st;
		}

		
		/**
		 * This method sets the two-factor authentication status.
		 * 
		 * @param st
		 *            The two-factor authentication status.
		 */
		public void setStatus(int st) {
			this.st = st;
		}

		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("TwoFAAuth [msisdn=").append(msisdn).append(", st=").append(st).append("]");
			return builder.toString();
		}
	}
}
