/*
 * Describes one received push, as handed to EnhancedProfilePushListener.onPushReceive: an integer
 * push type, session info, app data and a timestamp.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * Push information for enhanced profile.
 */
public class ProfilePushInfo {

	protected int pushType;

	protected String sessionInfo;

	protected String appData;

	protected Long timeStamp;

	public ProfilePushInfo(int pushType, String sessionInfo, String appData,
	        Long timeStamp) {
		this.pushType = pushType;
		this.sessionInfo = sessionInfo;
		this.appData = appData;
		this.timeStamp = timeStamp;
	}

	public int getpushType() {
		return pushType;
	}

	public void setpushType(int pushType) {
		this.pushType = pushType;
	}

	public String getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(String sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public String getAppData() {
		return appData;
	}

	public void setAppData(String appData) {
		this.appData = appData;
	}

	/**
	 * Unboxes the Long field, so it throws NullPointerException when the object was built with a
	 * null timestamp.
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Autoboxes the primitive into the Long field.
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
