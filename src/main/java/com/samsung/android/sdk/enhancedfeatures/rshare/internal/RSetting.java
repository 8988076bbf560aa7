/*
 * Stores and reads rShare global settings as name-value strings through the application's settings
 * database handler, and reports changes to them. Reads and writes in Global go through one shared
 * NameValueCache, which sends the GET or PUT call command to the handler, and the typed getters
 * and putters convert between strings and int or long. Listeners are wrapped in weakly referencing
 * content observers and registered on the global content URI with a handler on the caller's
 * looper. Those observers are also tracked in the cache's list, where unregistering finds them and
 * removes them from both the list and the resolver.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.AndroidException;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RSettingDbHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class RSetting {
	public static final String AUTHORITY = "com.samsung.android.coreapps.rshare.setting";
	
	/**@hide*/
	public static final String CALL_METHOD_GET_GLOBAL	= "GET_global";
	/**@hide*/
	public static final String CALL_METHOD_PUT_GLOBAL	= "PUT_global";
	
	private static final String TAG = "RLog";
	
	public static final class Global extends NameValueTable {
		/**@hide*/
		public static final String RSHARE_PROP_SETTING_VERSION = "rshare.setting_global_version";
		public static final String DOWNLOAD_FOLDER = "setting_download_folder";
		public static final String NOTI_TIMESTAMP = "setting_noti_timestamp";
		public static final String NOTI_SCREEN_ON = "setting_file_noti_screen_on";
		public static final String NOTI_SCREEN_OFF = "setting_file_noti_screen_off";
		public static final int NOTI_SCREEN_NONE = 0;
		public static final int NOTI_SCREEN_STATUS_BAR = 1;
		public static final int NOTI_SCREEN_POPUP = 2;
		public static final int NOTI_SCREEN_POPUP_WITH_PREVIEW = 3;
		public static final String NOTI_VIBRATE = "setting_rshare_noti_vibrate";
		public static final String NOTI_SOUND = "setting_rshare_noti_sound";
		public static final String NOTI_LED = "setting_rshare_noti_led";
		public static final String NOTI_SOUND_WHISTLE = "Whistle";
		/**@hide*/
		public static final String CHUNK_SIZE = "chunk_size";
		/**@hide*/
		public static final String MULTI_UPLOAD_SIZE = "multi_upload_size";
		/**@hide*/
		public static final String FEATURE_TDK_LOG_ENABLED = "feature_tdk_log_enabled";
		/**@hide*/
		public static final String FEATURE_DEBUG_MODE = "feature_debug_mode";
		/**@hide*/
		public static final String FEATURE_SETTING_PERMISSION_CHECK = "feature_setting_permission_check";
		/**@hide*/
		public static final String FEATURE_MULTI_DOWNLOAD = "feature_multi_download";
		/**@hide*/
		public static final String FEATURE_USE_MY_ORS = "feature_use_my_ors";
		/**@hide*/
		public static final String FEATURE_FIRST_CHUNK_ENABLED = "feature_first_chunk_enabled";
		/**@hide*/
		public static final String SERVER_ORS = "server_ors";
		/**@hide*/
		public static final String SEND_VIA_MMS = "setting_send_via_mms";
		
		/**
		 * Observers register on this URI and every URI below it, and the key passed to listeners
		 * is the changed URI's last path segment, so a change at .../global/chunk_size is reported
		 * as chunk_size.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/global");

		/**
		 * One cache is shared by every Global read, write and listener registration, and its
		 * observer list is the only record used to find a listener again.
		 */
		private static NameValueCache sNameValueCache = new NameValueCache(CONTENT_URI, CALL_METHOD_GET_GLOBAL,
				CALL_METHOD_PUT_GLOBAL);

		/**
		 * Returns an empty string when the handler's GET call yields no bundle, and otherwise
		 * whatever the bundle holds under "value", which can be null.
		 */
		public static final String getString(ContentResolver cr, String name) {
			return sNameValueCache.getString(cr, name);
		}

		/**
		 * Falls back to def for null and for text that does not parse, including the empty string
		 * from a missing bundle: "42" gives 42, while "" or "4x" gives def.
		 */
		public static int getInt(ContentResolver cr, String name, int def) {
			String v = getString(cr, name);
			int result = def;
			if (v != null) {
				try {
					result = Integer.parseInt(v);
				} catch (NumberFormatException e) {
					result = def;
				}
			}
			return result;
		}
		/**
		 * A missing value also lands in the catch, because Integer.parseInt(null) throws
		 * NumberFormatException, so null, empty and non-numeric values all raise
		 * SettingNotFoundException with the setting name.
		 */
		public static int getInt(ContentResolver cr, String name) throws SettingNotFoundException {
			String v = getString(cr, name);
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw new SettingNotFoundException(name);
			}
		}
		/**
		 * Same fallback rules as the int variant, but values beyond the int range, such as
		 * "5000000000", parse here.
		 */
		public static long getLong(ContentResolver cr, String name, long def) {
			String valString = getString(cr, name);
			long value;
			try {
				value = valString != null ? Long.parseLong(valString) : def;
			} catch (NumberFormatException e) {
				value = def;
			}
			return value;
		}

		public static long getLong(ContentResolver cr, String name) throws SettingNotFoundException {
			String v = getString(cr, name);
			try {
				return Long.parseLong(v);
			} catch (NumberFormatException e) {
				throw new SettingNotFoundException(name);
			}
		}
		/**
		 * Delegates to the shared cache, which sends the value under the "value" key with the PUT
		 * command and the setting name as argument.
		 */
		public static boolean putString(ContentResolver resolver, String name, String value) {
			return sNameValueCache.putString(resolver, name, value);
		}

		/**
		 * Values are stored as decimal text, e.g. -3 becomes "-3", so getInt or getLong can read
		 * them back.
		 */
		public static boolean putInt(ContentResolver cr, String name, int value) {
			return putString(cr, name, Integer.toString(value));
		}

		public static boolean putLong(ContentResolver cr, String name, long value) {
			return putString(cr, name, Long.toString(value));
		}

		/**
		 * Must run on a thread with a Looper, because onChange is delivered through a Handler on
		 * that looper and the listener runs on the registering thread. Registering one listener
		 * twice creates two observers, and each change is then reported twice.
		 */
		public static void registerSettingChangeListener(final ContentResolver cr, final OnSettingChangeListener listener) {
			Looper looper = Looper.myLooper();
			
			if(looper==null) {
				throw new IllegalStateException("No looper in this thread");
			} else {
				Handler handler = new Handler(looper);
				
				SettingContentObserver ob = new SettingContentObserver(cr, listener, handler) {
					@Override
					public void onChange(boolean selfChange, Uri uri) {
						super.onChange(selfChange, uri);
						
						// Both references are weak, so the observer never keeps the resolver or
						// listener alive. Once either is collected, the observer removes itself
						// from the list and unregisters from the resolver if it is still reachable.
						ContentResolver cr = mCr.get();
						OnSettingChangeListener listener = mListener.get();
						
						if(cr!=null && listener!=null) {
							String key = uri.getLastPathSegment();
							// The value is read again from the settings handler rather than taken
							// from the notification, so the listener gets what is stored now.
							String newValue = getString(cr, key);
							
							Log.d(TAG, "[Setting] onChange key = " + key + " value = " + newValue);
							
							listener.onSettingChange(key, newValue);
						} else {
							Log.d(TAG, "[Setting] no context to notify setting change");
							// Removing the observer here keeps observers whose listener is gone
							// from piling up in the shared list.
							sNameValueCache.observers.remove(this);
							if(cr!=null) {
								cr.unregisterContentObserver(this);
							}
						}
					}
				};
				cr.registerContentObserver(CONTENT_URI, true, ob);
				
				sNameValueCache.observers.add(ob);

			}
		}
		
		public static void unregisterSettingChangeListener(final OnSettingChangeListener listener) {
			// Only the first observer whose listener equals the argument is removed.
			for(SettingContentObserver ob: sNameValueCache.observers) {
				WeakReference<OnSettingChangeListener> ref = ob.mListener;
				OnSettingChangeListener l = ref.get();
				
				if(l!=null && l.equals(listener)) {
					sNameValueCache.observers.remove(ob);
					
					WeakReference<ContentResolver> crRef = ob.mCr;
					ContentResolver cr = crRef.get();
					if(cr!=null) {
						cr.unregisterContentObserver(ob);
					}
					
					// Leaving the loop right after the removal avoids the
					// ConcurrentModificationException the for-each iterator would throw on its
					// next step.
					break;
				}
			}
		}

	}

	/**
	 * Holds the resolver and listener weakly, so registration alone keeps neither reachable; the
	 * subclass in registerSettingChangeListener reads these fields to notify or to clean up.
	 */
	private static class SettingContentObserver extends ContentObserver {
		final WeakReference<ContentResolver> mCr;
		final WeakReference<OnSettingChangeListener> mListener;
		
		public SettingContentObserver(ContentResolver cr, OnSettingChangeListener listener, Handler handler) {
			super(handler);
			mCr = new WeakReference<ContentResolver>(cr);
			mListener = new WeakReference<OnSettingChangeListener>(listener);
		}
		
	}
	
	public static class NameValueTable implements BaseColumns {
		public static final String NAME = "name";
		public static final String VALUE = "value";

		/**
		 * Inserts a name/value row at uri through the handler and returns false if the insert
		 * throws SQLException. Global's own putString has a different signature and goes through
		 * the call path instead.
		 */
		protected static boolean putString(ContentResolver cr, Uri uri, String name, String value) {
			try {
				RSettingDbHandler settingHandler = RShareApplication.getRSettingDbHandler();
	    		ContentValues values = new ContentValues();
	            values.put(NAME, name);
	            values.put(VALUE, value);
	            settingHandler.insert(uri, values);
	            return true;
			} catch (SQLException e) {
			}
			return false;
		}
	}
	/**
	 * Keeps no values: each read and write goes straight to the settings handler, and this class
	 * only holds the call commands and the observer list.
	 */
	private static class NameValueCache {
		
		private final Uri mUri;
		private final String mCallGetCommand;
		private final String mCallSetCommand;
		
		private final ArrayList<RSetting.SettingContentObserver> observers;

		public NameValueCache(Uri uri, String getCommand, String setCommand) {
			observers = new ArrayList<RSetting.SettingContentObserver>();
			
			mUri = uri;
			mCallGetCommand = getCommand;
			mCallSetCommand = setCommand;
		}

		private String getString(ContentResolver cr, String name) {
			RSettingDbHandler quotaDbHandler = RShareApplication.getRSettingDbHandler();
			Bundle b = quotaDbHandler.call(mCallGetCommand, name, null);
			// Starting with "" makes a missing bundle yield an empty string rather than null; a
			// bundle without "value" still yields null.
			String value = "";
			if(b != null) {
				value = b.getString("value");
			}

			return value;
		}

		public boolean putString(ContentResolver cr, String name, String value) {
			Bundle arg = new Bundle();
			arg.putString("value", value);
			RSettingDbHandler settingDbHandler = RShareApplication.getRSettingDbHandler();
			if (settingDbHandler != null) {
				settingDbHandler.call(mCallSetCommand, name, arg);
			} else {
				return false;
			}
			// This reports true whenever a handler is available, and the result of the handler call is not inspected.
			return true;
		}
	}
	public static class SettingNotFoundException extends AndroidException {
		public SettingNotFoundException(String msg) {
			super(msg);
		}
	}
	
	/**
	 * Setting change callback listener.
	 */
	public interface OnSettingChangeListener {
		/**
		 * Runs on the registering thread's looper and receives the key with its freshly read
		 * value, which may be null or empty.
		 */
		public boolean onSettingChange(String key, String value);
	}

}
