/*
 * Reads and writes global share settings through EnhancedShareWrapper, turning numbers into
 * decimal strings and back.
 */
package com.samsung.android.coreapps.rshare;

import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;

/**
 * Global share settings, kept by the enhanced share SDK as name/value strings.
 */
public class RSetting {

	public static class Global {

		public static String getString(String name) {
			return EnhancedShareWrapper.getGlobalSetting(name);
		}

		public static long getLong(String name, long def) {
			String value = getString(name);
			// A missing setting, or one that is not a decimal long such as "abc", yields def
			// instead of throwing.
			if (value == null) {
				return def;
			}
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/**
		 * The value is stored as plain decimal text, so a value written with putInt reads back
		 * through getLong.
		 */
		public static boolean putInt(String name, int value) {
			return EnhancedShareWrapper.putGlobalSetting(name, Integer.toString(value));
		}

		public static boolean putLong(String name, long value) {
			return EnhancedShareWrapper.putGlobalSetting(name, Long.toString(value));
		}
	}
}
