/*
 * Lists presence states, each with an int code: 1001 to 1009 for the first nine and 2000 to 2012
 * for the manual ones. There are two lookups: fromInt indexes by declaration position, and
 * fromValue searches by code.
 */
package com.samsung.android.sdk.ssf.contact.io;

public enum PresenceInfo {
	PRESENCE_AVAILABLE(1001),
	PRESENCE_NOT_AVAILABLE(1002),
	PRESENCE_EMERGENCY_MODE(1003),
	PRESENCE_CAR_MODE(1004),
	PRESENCE_ROAMING(1005),
	PRESENCE_BLOCKING(1006),
	PRESENCE_SUPER_SAVE_MODE(1007),
	PRESENCE_LOW_BATTERY(1008),
	PRESENCE_WORKOUT_MODE(1009),
	PRESENCE_MANUAL_SET_AUTO(2000),
	PRESENCE_MANUAL_AVAILABLE(2001),
	PRESENCE_MANUAL_BUSY(2002),
	PRESENCE_MANUAL_ONJOURNEY(2003),
	PRESENCE_MANUAL_INCONFERENCE(2004),
	PRESENCE_MANUAL_INCLASS(2005),
	PRESENCE_MANUAL_ATCINEMA(2006),
	PRESENCE_MANUAL_INDRIVING(2007),
	PRESENCE_MANUAL_HAPPY(2008),
	PRESENCE_MANUAL_SAD(2009),
	PRESENCE_MANUAL_ANGRY(2010),
	PRESENCE_MANUAL_SICK(2011),
	PRESENCE_MANUAL_TIRED(2012)
	;

	
	/**
	 * Lazily filled copy of values(), so fromInt does not clone the enum array on every call.
	 */
	private static PresenceInfo[] values = null;
	private int value;
	
	
	private PresenceInfo(int value) {
		this.value = value;
	}

	/**
	 * i is a position, not a code: fromInt(0) gives PRESENCE_AVAILABLE and fromInt(9) gives
	 * PRESENCE_MANUAL_SET_AUTO, while any i below 0 or above 21 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static PresenceInfo fromInt(int i) {
		if (PresenceInfo.values == null) {
			PresenceInfo.values = PresenceInfo.values();
		}
		return PresenceInfo.values[i];
	}
	/**
	 * Linear search by code: fromValue(2002) gives PRESENCE_MANUAL_BUSY, and a code not listed,
	 * such as 1010, returns null, so callers must check for null.
	 */
	public static PresenceInfo fromValue(int i) {
		PresenceInfo ret = null;
		
		for (PresenceInfo info : values()) {
			if(info.value == i)
			{
				ret = info;
				break;
			}
		}

		return ret;
	}

	

	public int getValue() {
		return value;
	}
	public String getStringValue() {
		return String.valueOf(value);
	}


}
