/*
 * Lists privacy levels whose codes 0 to 4 equal their declaration positions, which lets both
 * lookups index the cached array directly by code.
 */
package com.samsung.android.sdk.ssf.contact.io;

public enum Privacy {
	PRIVACY_PUBLIC(0),
	PRIVACY_PRIVATE(1),
	PRIVACY_LIMITED_PUBLIC(2),
	PRIVACY_SELECTED(3),
	PRIVACY_FAVORITES(4);

	
	private static Privacy[] values = null;
	private int value;
	
	
	private Privacy(int value) {
		this.value = value;
	}

	/**
	 * i is a position; outside 0 to 4 it throws ArrayIndexOutOfBoundsException.
	 */
	public static Privacy fromInt(int i) {
		if (Privacy.values == null) {
			Privacy.values = Privacy.values();
		}
		return Privacy.values[i];
	}
	
	/**
	 * Parses a level string and falls back to PRIVACY_LIMITED_PUBLIC for null, non-numeric text or
	 * a number outside 0 to 4. For example, "3" gives PRIVACY_SELECTED, "7" is reset to 2, and
	 * "abc" goes through the catch.
	 */
	public static Privacy fromString(String level) {
		// The cache must be filled here because the numeric path indexes it directly at the end;
		// only the fallback paths go through fromInt.
		if (Privacy.values == null) {
			Privacy.values = Privacy.values();
		}
		
		if(level == null) {
			return fromInt(Privacy.PRIVACY_LIMITED_PUBLIC.getValue());
		}
		int levelInt;
		try {
			levelInt = Integer.valueOf(level);
			if( (levelInt < 0 ) ||  (levelInt > Privacy.PRIVACY_FAVORITES.getValue())) {
				levelInt = Privacy.PRIVACY_LIMITED_PUBLIC.getValue();
			}
		} catch(NumberFormatException e) {
			return fromInt(Privacy.PRIVACY_LIMITED_PUBLIC.getValue());
		}
		
		return Privacy.values[levelInt];
	}

	public int getValue() {
		return value;
	}
	public String getStringValue() {
		return String.valueOf(value);
	}


}
