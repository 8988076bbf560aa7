/*
 * Reads sign-up, authentication and service-membership state from a content provider under one
 * authority, and asks that provider's package, or EnhancedAccount, to log in or switch services.
 * Most readers build a URI under BASE_CONTENT_URI, query it through the handler from
 * EasySignUp.getESUDbHandler, read the first row and close the cursor in a finally block; a
 * missing handler, null cursor or empty result leaves the default (false, SERVICE_OFF, null or 0).
 * Overloads that take an IMSI add it as a query parameter so the provider answers for that
 * subscriber. getData and isSDKServiceEnable instead query the ".public" authority through the
 * app's own ContentResolver. getServiceStatus, isJoined(Context, int), getJoinServices and
 * getSupportServices are synchronized on the class object, so those four calls never run at the
 * same time.
 */
package com.samsung.android.sdk.enhancedfeatures.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.EasySignUp;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHandler;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

import java.util.ArrayList;

public class EasySignUpInterface {

	/**
	 * Authority behind every provider URI in this class; login also resolves the provider's
	 * package from it so its broadcast reaches only that package.
	 */
	public static final String CONTENT_AUTHORITY = "com.samsung.android.coreapps.easysignup";
	
	/**
	 * Column names and URI segments; KEY_SIDS and KEY_JOIN_SIDS each serve as both the path
	 * segment and the column read back from it.
	 */
	private static final String KEY_SIDS = "sids";
	private static final String KEY_JOIN_SIDS = "join_sids";
	private static final String PATTERN_IS_AUTH = "is_auth";
	private static final String PATTERN_FEATURES = "features";
	private static final String KEY_IMSI = "imsi";
	private static final String KEY_DUID = "duid";
	private static final String KEY_MSISDN = "msisdn";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_SCHEME = "scheme";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_PORT = "port";
	
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	/**
	 * Same authority with ".public" appended; only getData and isSDKServiceEnable use it, and they
	 * query it through ContentResolver rather than the handler.
	 */
	public static final Uri BASE_CONTENT_URI_PUBLIC = Uri.parse("content://" + CONTENT_AUTHORITY + ".public");

	/**
	 * Source of the duid, access_token and msisdn columns; the IMSI overloads add an imsi query
	 * parameter to this URI.
	 */
	public static final Uri AUTH_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("auth").build();
	/**
	 * Queried by getUrl with a type selection; each row supplies scheme, address and port.
	 */
	public static final Uri GLD_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("gld").build();

	private static final String TAG = EasySignUpInterface.class.getSimpleName();

	// For service status on / off
	public static final int SERVICE_OFF = 0;
	/**
	 * Values returned by getServiceStatus; SERVICE_OFF is also the result whenever the provider
	 * cannot be read.
	 */
	public static final int SERVICE_ON = 1;

	// For result code
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_NOT_AUTHENTICATED = 2;

	// For service id
	public static final int SERVICE_ID_START = 0;
	public static final int SERVICE_ID_CONTACT = 0;
	public static final int SERVICE_ID_FREE_MESSAGE = 1;
	public static final int SERVICE_ID_RSHARE = 2;
	public static final int SERVICE_ID_SHOP = 3;
	public static final int SERVICE_ID_ESU = 4;
	public static final int SERVICE_ID_CIRCLE = 5;
	public static final int SERVICE_ID_MVOIP = 6;
	public static final int SERVICE_ID_SNOTE = 7;
	public static final int SERVICE_ID_STORM = 8;
	public static final int SERVICE_ID_SWIS = 9;
	public static final int SERVICE_ID_REMOTE_CONTROL = 12;
	public static final int SERVICE_ID_WEARABLE_COMMUNICATION = 13;
	public static final int SERVICE_ID_END = 13;
	public static final int SERVICE_ID_FAMILY_SQUARE = 16;
	
	/**
	 * Treats any row at all from the is_auth path as authenticated; a null handler, null cursor or
	 * zero rows give false, and no column is read.
	 */
	public static boolean isAuth(Context ctx) {
		boolean result = false;

		Uri uri = BASE_CONTENT_URI.buildUpon().appendPath(PATTERN_IS_AUTH).build();

		Cursor c = null;
		EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
		if (esuHandler != null) {
			c = esuHandler.query(uri, null, null, null, null);
		}

		try {
			if (c != null && c.getCount() > 0) {
				result = true;
			}
		} finally {
			// Runs even if getCount throws, and receives c even when no query was made.
			CommonUtils.closeSilently(c);
		}

		SDKLog.i("isAuth is " + result, TAG);
		return result;
	}
	
	/**
	 * Same row-count test as isAuth(Context), but the imsi query parameter asks the provider about
	 * that one subscriber.
	 */
	public static boolean isAuth(Context ctx, String reqImsi) {
		boolean result = false;
		
		Uri uri = BASE_CONTENT_URI.buildUpon().appendPath(PATTERN_IS_AUTH)
							.appendQueryParameter(KEY_IMSI, reqImsi).build();

		Cursor c = null;
		EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
		if (esuHandler != null) {
			c = esuHandler.query(uri, null, null, null, null);
		}

		try {
			if (c != null && c.getCount() > 0) {
				result = true;
			}
		} finally {
			CommonUtils.closeSilently(c);
		}

		SDKLog.i("isAuth with param is " + result, TAG);
		return result;		
	}
	
	
       /**
        * Reads the single sids value from the first row, converts it with
        * CommonUtils.convertToIntArray and returns SERVICE_ON if serviceId is among the results.
        * Example: if the value converts to {0, 4}, serviceId 4 gives SERVICE_ON and serviceId 5
        * gives SERVICE_OFF.
        */
       public static synchronized int getServiceStatus(Context ctx, int serviceId) {
		int[] result = null;
		int ret = SERVICE_OFF;
		
		Cursor c = null;
		Uri uri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_SIDS).build();
		
		try {
			EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
			if (esuHandler != null) {
				c = esuHandler.query(uri, new String[] {KEY_SIDS}, null, null, null);
			}

			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				String sids = c.getString(c.getColumnIndex(KEY_SIDS));
				// An empty or null string returns SERVICE_OFF straight away; the return sits
				// inside the try, so the finally block still closes the cursor.
				if (!TextUtils.isEmpty(sids)) {
					int cnt = 0; 
		            result = CommonUtils.convertToIntArray(sids);
		            if (result != null) {
		                // The loop has no break, so it scans every entry; a match anywhere still
		                // leaves ret at SERVICE_ON.
		                for (cnt = 0; cnt < result.length; cnt++) {
		                	if (serviceId == result[cnt]) {
		                		ret = SERVICE_ON;
		                	}       
		                }
		            }
				} else {
					Log.d(TAG, "getServiceStatus : serviceId ("+serviceId+") is OFF");
					return ret;
				}
			} 
		} finally {
			if (c != null) {
				c.close();
			}
		}

		if (ret == SERVICE_ON) {
			SDKLog.i("getServiceStatus : serviceId ("+serviceId+") is ON", TAG);
		} else {
			SDKLog.i("getServiceStatus : serviceId ("+serviceId+") is OFF", TAG);
		}
		return ret;
	}

	/**
	 * Checks authentication first, so an unauthenticated device returns false without querying
	 * join_sids at all; otherwise it looks for serviceId in the converted join_sids list and stops
	 * at the first match.
	 */
	public static synchronized boolean isJoined(Context ctx, int serviceId) {
		boolean result = false;
		if (!isAuth(ctx)) {
			Log.i(TAG, "auth : false, isJoined : " + serviceId);
			return result;
		}
		
		Cursor c = null;
		Uri uri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_JOIN_SIDS).build();
		try {
			EasySignUpDBHandler dbHandler = EasySignUp.getESUDbHandler();
			if (dbHandler != null) {
				c = dbHandler.query(uri, new String[] { KEY_JOIN_SIDS }, null, null, null);
			}

			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				String join_sids = c.getString(c.getColumnIndex(KEY_JOIN_SIDS));
				int[] results = CommonUtils.convertToIntArray(join_sids);

				// A null conversion result leaves result false.
				if (results != null) {
					for (int i = 0; i < results.length; i++) {
						if (serviceId == results[i]) {
							result = true;
							break;
						}
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;	
	}

	/**
	 * IMSI-scoped counterpart, not synchronized; it gates on isAuth for the same IMSI and passes a
	 * null projection, so the provider's default columns come back and join_sids is located by
	 * name.
	 */
	public static boolean isJoined(Context ctx, String reqImsi, int serviceId) {
		boolean result = false;
	
		if (!isAuth(ctx, reqImsi)) {
			Log.i(TAG, "auth : false, isJoined : " + serviceId);
			return result;
		}
		
		Uri uri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_JOIN_SIDS)
								.appendQueryParameter(KEY_IMSI, reqImsi).build();
		
		Cursor c = null;
		EasySignUpDBHandler dbHandler = EasySignUp.getESUDbHandler();
		if (dbHandler != null) {
			c = dbHandler.query(uri, null, null, null, null);
		}

		try {
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				String join_sids = c.getString(c.getColumnIndex(KEY_JOIN_SIDS));
				// Logs the raw join_sids string before conversion, which shows what the provider
				// returned for this IMSI.
				Log.i(TAG, "join : " + serviceId + ", sids : " + join_sids);

				int[] results = CommonUtils.convertToIntArray(join_sids);
				if (results != null) {
					for (int i = 0; i < results.length; i++) {
						if (serviceId == results[i]) {
							result = true;
							break;
						}
					}
				}
			}
		} finally {
			CommonUtils.closeSilently(c);
		}	
		
		return result;		
	}
	
	/**
	 * Returns the converted join_sids value without first checking authentication; the conversion
	 * runs after the cursor is closed, and when no row was read it receives null.
	 */
	public synchronized static int[] getJoinServices(Context ctx) {
		int[] result = null;
		String joinedServices = null;
				
		Cursor c = null;
		Uri uri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_JOIN_SIDS).build();
		
		try {
			EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler();
			if (esuhandler != null) {
				c = esuhandler.query(uri, new String[] { KEY_JOIN_SIDS }, null, null, null);
			}
			
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				joinedServices = c.getString(c.getColumnIndex(KEY_JOIN_SIDS));
			}	
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		// Whatever convertToIntArray returns for the string, or for null, goes straight back to
		// the caller.
		result = CommonUtils.convertToIntArray(joinedServices); 
		return result;
	}
	
	/**
	 * Reads the sids list the same way as getServiceStatus but returns all of it; a missing or
	 * empty value becomes a zero-length array rather than going through convertToIntArray.
	 */
	public synchronized static int[] getSupportServices(Context ctx) {
		int[] result = null;
		String supportServices = null;
				
		Cursor c = null;
		Uri uri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_SIDS).build();
		
		try {
			EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
			if (esuHandler != null) {
				c = esuHandler.query(uri, new String[] { KEY_SIDS }, null, null, null);
			}
			
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				supportServices = c.getString(c.getColumnIndex(KEY_SIDS));
			}	
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Covers both no row at all (supportServices still null) and a row whose value is an empty
		// string.
		if (TextUtils.isEmpty(supportServices)) {
			result = new int[0];
		} else {
			result = CommonUtils.convertToIntArray(supportServices); 	
		}

		return result;
	}

	/**
	 * Reads the integer features column for one service. Example: serviceId 7 builds
	 * BASE_CONTENT_URI/features/7 and returns that row's value; with no handler or no row the
	 * result stays 0.
	 */
	public static int getSupportedFeatures(Context ctx, int serviceId) {
		int feature = 0;
		Uri uri = Uri.withAppendedPath(BASE_CONTENT_URI, PATTERN_FEATURES);
		uri = Uri.withAppendedPath(uri, String.valueOf(serviceId));
		String requestedColumn = PATTERN_FEATURES;

		Cursor c = null;
		EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler();
		if (esuhandler != null) {
			c = esuhandler.query(uri, new String[] { requestedColumn }, null, null, null);
		}

		try {
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {			
				feature = c.getInt(c.getColumnIndex(requestedColumn));		
			} 
		} finally {
			if (c != null) {
				c.close();
			}
		}

		SDKLog.i("serviceId : "+serviceId+", features : "+feature, TAG);

		return feature;		
	}

	public static String getUrl(Context ctx, String type) {
		String result = null;
		Cursor c = null;
		EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler(ctx);

		if (esuhandler != null) {
			c = esuhandler.query(GLD_CONTENT_URI, null, "type = ?", new String[] { type }, null);
		}
		try {
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				String scheme = c.getString(c.getColumnIndex(KEY_SCHEME));
				String address = c.getString(c.getColumnIndex(KEY_ADDRESS));
				int port = c.getInt(c.getColumnIndex(KEY_PORT));
				// String.valueOf on the int port means a null port column comes back from getInt
				// as 0 rather than being left out.
				result = scheme + "://" + address + ":" + String.valueOf(port);
			}
		} finally {
			CommonUtils.closeSilently(c);
		}
		SDKLog.d("getUrl - type : " + type + ", url = " + result, TAG);
		return result;
	}

	/**
	 * Reads duid from the auth URI; SecurityException and NullPointerException raised while
	 * querying or reading are logged and leave the result null.
	 */
	public static String getDuid(Context ctx) {
		String result = null;
		Cursor c = null;
		
		try {

				EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler();
				if (esuhandler != null) {
				    c = esuhandler.query(AUTH_CONTENT_URI, new String[] { KEY_DUID }, null, null, null);
				}

			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex(KEY_DUID));
			}

		} catch (SecurityException se) {
			SDKLog.e("Exception: " + se.getMessage(), TAG);

		} catch (NullPointerException npe) {
			SDKLog.e("Exception: " + npe.getMessage(), TAG);

		} finally { 
			CommonUtils.closeSilently(c);
		}

		SDKLog.d("getDuid : " + result, TAG);
		return result;

	}

	/**
	 * IMSI-scoped duid lookup; here only SecurityException is caught, so other runtime exceptions
	 * from the query reach the caller after the cursor is closed.
	 */
	public static String getDuid(Context ctx, String reqImsi) {
		String result = null;
		
		Uri uri = AUTH_CONTENT_URI.buildUpon().appendQueryParameter(KEY_IMSI, reqImsi).build();
		
		Cursor c = null;
		try {
			EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler();
			if (esuhandler != null) {
			    c = esuhandler.query(uri, new String[] { KEY_DUID }, null, null, null);
			}

			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex(KEY_DUID));
			}			
		} catch (SecurityException se) {
			SDKLog.e("Exception: " + se.getMessage(), TAG);
		} finally {
			CommonUtils.closeSilently(c);
		}
		SDKLog.d("getDuid : " + result, TAG);
		return result;
	}

	/**
	 * Reads access_token from the auth URI; the handler is used without a null check, so a null
	 * handler raises NullPointerException inside the try, which is logged and leaves the result
	 * null.
	 */
	public static String getAccessToken(Context ctx) {
		String result = null;
		Cursor c = null;
		try {
				EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler(ctx);
				c = esuhandler.query(AUTH_CONTENT_URI, new String[] {KEY_ACCESS_TOKEN}, null, null, null);

			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex(KEY_ACCESS_TOKEN));
			}
		} catch (SecurityException se) {
			SDKLog.e("security exception at getAccessToken "+se.getMessage(), TAG);
		} catch (NullPointerException npe) {
			SDKLog.e("npe exception at getAccessToken "+npe.getMessage(), TAG);
		} finally {
			CommonUtils.closeSilently(c);
		}
		// Logs only whether a token was found, never its value.
		SDKLog.d("getAccessToken : " + (result != null ? "present" : "null"), TAG);
		return result;
	}

	/**
	 * serviceId is ignored; every service gets the same token from the auth URI.
	 */
	public static String getAccessToken(Context ctx, int serviceId) {
		return getAccessToken(ctx);
	}

	/**
	 * A null or empty imsi is replaced by SimUtil.getIMSI() before the URI is built, so the query
	 * answers for the current SIM; exceptions are handled as in getAccessToken(Context).
	 */
	public static String getAccessToken(Context ctx, String imsi) {
		String result = null;

		Cursor c = null;
		try {
			if(TextUtils.isEmpty(imsi)) {
	        		imsi = SimUtil.getIMSI();	
	        	} 
			
			EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler();
			Uri uri = AUTH_CONTENT_URI.buildUpon().appendQueryParameter(KEY_IMSI, imsi).build();
			c = esuhandler.query(uri, new String[] {KEY_ACCESS_TOKEN},  null, null, null);
			
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex(KEY_ACCESS_TOKEN));
			}
		} catch (SecurityException se) {
			SDKLog.e("security exception at getAccessToken "+se.getMessage(), TAG);
		} catch (NullPointerException npe) {
			SDKLog.e("npe exception at getAccessToken "+npe.getMessage(), TAG);
		} finally {
			CommonUtils.closeSilently(c);
		}
		// Logs the IMSI actually used, which is the SIM value when the caller passed none.
		SDKLog.d("getAccessToken("+imsi+") : " + (result != null ? "present" : "null"), TAG);
		return result;
	}

	/**
	 * serviceId is ignored; the token comes from the IMSI-scoped lookup.
	 */
	public static String getAccessToken(Context ctx, String imsi, int serviceId) {
		return getAccessToken(ctx, imsi);
	}
	
	/**
	 * buildUpon().build() without changes gives the same URI as AUTH_CONTENT_URI, so this reads
	 * msisdn for whatever the provider treats as the default subscriber.
	 */
	public static String getMsisdn(Context ctx) {
		String result = null;
	
		Cursor c = null;
		Uri uri = AUTH_CONTENT_URI.buildUpon().build();
		try {
			EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler();
			if (esuhandler != null) {
			    c = esuhandler.query(uri, new String[] { KEY_MSISDN }, null, null, null);
			}

			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex(KEY_MSISDN));
			}
		} catch (SecurityException se) {
			SDKLog.e("Exception: " + se.getMessage(), TAG);
		} catch (NullPointerException npe) {
			SDKLog.e("Exception: " + npe.getMessage(), TAG);
		} finally { 
			CommonUtils.closeSilently(c);
		}
		
		SDKLog.d("getMsisdn = " + result, TAG);
		return result;		
	}
	
	/**
	 * The query runs before the try, so an exception it throws reaches the caller; only reading
	 * and closing are inside try/finally.
	 */
	public static String getMsisdn(Context ctx, String reqImsi) {
		String result = null;
	
		Uri uri = AUTH_CONTENT_URI.buildUpon().appendQueryParameter(KEY_IMSI, reqImsi).build();
		
		Cursor c = null;
		EasySignUpDBHandler esuhandler = EasySignUp.getESUDbHandler();
		if (esuhandler != null) {
			c = esuhandler.query(uri, new String[] { KEY_MSISDN }, null, null, null);
		}
		try {
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex(KEY_MSISDN));
			}
		} finally {
			CommonUtils.closeSilently(c);
		}	
		SDKLog.d("getMsisdn("+reqImsi+") = " + result, TAG);
		return result;		
	}
	
	/**
	 * Broadcasts the login action carrying the service id and the token passed in; setPackage
	 * makes the intent explicit to the package that owns CONTENT_AUTHORITY, and when no provider
	 * resolves, nothing is sent.
	 */
	public static void login(Context ctx, int serviceId, String badAccessToken) {
		SDKLog.d("login :  serviceId = " + serviceId, TAG);

		Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
		intent.putExtra("service_id", serviceId);
		intent.putExtra("accessToken", badAccessToken);
		ProviderInfo providerInfo = ctx.getPackageManager().resolveContentProvider(CONTENT_AUTHORITY, 0);
		if (providerInfo == null) {
			SDKLog.e("login : easysignup package not found", TAG);
			return;
		}
		intent.setPackage(providerInfo.packageName);
		ctx.sendBroadcast(intent);	
	}
	
	/**
	 * Takes one of two paths: when isCoreAppsAgent is true it broadcasts ACTION_SERVICE_ON with
	 * the id and no target package; otherwise it obtains EnhancedFeatures from the application
	 * context and an EnhancedAccount, and calls enableService.
	 */
	public static void serviceOn(Context ctx, int serviceId) {
		SDKLog.d("serviceOn - serviceId : " + serviceId, TAG);

		if (EnhancedFeatures
				.isCoreAppsAgent(ctx)) {
			Intent intent = new Intent(
					"com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
			intent.putExtra("service_id", serviceId);
			ctx.sendBroadcast(intent);
		} else {
			EnhancedFeatures ef = EnhancedFeatures.getInstance(ctx
					.getApplicationContext());
			if (ef == null) {
				ELog.e("cannot get EnhancedFeatures instance. failed to service on", TAG);
				return;
			}

			EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(ef);
			if (enhancedAccount == null) {
				ELog.e("cannot get EnhancedAccount instance. failed to service on", TAG);
				return;
			}

			// The listener only logs; the method has already returned, so callers learn nothing of
			// success or failure.
			enhancedAccount
					.enableService(new EnhancedAccountListener() {

						@Override
						public void onSuccess(
								EnhancedAccountResponseInfo info) {
							ELog.i("service on succeeded", TAG);
						}

						@Override
						public void onError(
								EnhancedAccountErrorResponse info) {
							ELog.i("service on failed", TAG);
						}
					});
		}
	}

	/**
	 * List form of serviceOn; the ArrayList goes into the intent through putExtra's Serializable
	 * overload, so a receiver reads it back as a Serializable extra.
	 */
	public static void serviceOn(Context ctx, ArrayList<Integer> serviceIdList) {
		SDKLog.d("serviceOn - serviceIdList : " + serviceIdList, TAG);

		if (EnhancedFeatures.isCoreAppsAgent(ctx)) {
			Intent intent = new Intent(
					"com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
			intent.putExtra("service_id_list", serviceIdList);
			ctx.sendBroadcast(intent);
		} else {
			EnhancedFeatures ef = EnhancedFeatures.getInstance(ctx
					.getApplicationContext());
			if (ef == null) {
				ELog.e("cannot get EnhancedFeatures instance. "
						+ "failed to service on", TAG);
				return;
			}
			EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(ef);
			if (enhancedAccount == null) {
				ELog.e("cannot get EnhancedAccount instance. failed to service on", TAG);
				return;
			}

			enhancedAccount
					.enableService(new EnhancedAccountListener() {

						@Override
						public void onSuccess(
								EnhancedAccountResponseInfo info) {
							ELog.i("service on succeeded", TAG);
						}

						@Override
						public void onError(
								EnhancedAccountErrorResponse info) {
							ELog.i("service on failed", TAG);
						}
					});
		}
	}

	/**
	 * Mirror of serviceOn(Context, int) using ACTION_SERVICE_OFF on the agent path and
	 * disableService otherwise, with the same early returns when EnhancedFeatures or
	 * EnhancedAccount cannot be obtained.
	 */
	public static void serviceOff(Context ctx, int serviceId) {
		SDKLog.d("serviceOff - serviceId : " + serviceId, TAG);

		if (EnhancedFeatures.isCoreAppsAgent(ctx)) {
			Intent intent = new Intent(
					"com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
			intent.putExtra("service_id", serviceId);
			ctx.sendBroadcast(intent);
		} else {
			EnhancedFeatures ef = EnhancedFeatures.getInstance(ctx
					.getApplicationContext());
			if (ef == null) {
				ELog.e(
						"cannot get EnhancedFeatures instance. failed to service off",
						TAG);
				return;
			}
			EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(ef);
			if (enhancedAccount == null) {
				ELog.e(
						"cannot get EnhancedAccount instance. failed to service off",
						TAG);
				return;
			}

			enhancedAccount
					.disableService(new EnhancedAccountListener() {

						@Override
						public void onSuccess(
								EnhancedAccountResponseInfo info) {
							ELog.i("service off succeeded", TAG);
						}

						@Override
						public void onError(
								EnhancedAccountErrorResponse info) {
							ELog.i("service off failed", TAG);
						}
					});
		}
	}
	
	/**
	 * List form of serviceOff; when EnhancedFeatures.getInstance returns null it returns without
	 * logging, unlike the other three service methods.
	 */
	public static void serviceOff(Context ctx, ArrayList<Integer> serviceIdList) {
		SDKLog.d("serviceOff - serviceIdList : " + serviceIdList, TAG);

		if (EnhancedFeatures.isCoreAppsAgent(ctx)) {
			Intent intent = new Intent(
					"com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
			intent.putExtra("service_id_list", serviceIdList);
			ctx.sendBroadcast(intent);
		} else {
			EnhancedFeatures ef = EnhancedFeatures.getInstance(ctx
					.getApplicationContext());
			if (ef == null) {
				return;
			}
			EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(ef);
			if (enhancedAccount == null) {
				ELog.e("enhanced account was null.", TAG);
				return;
			}

			enhancedAccount
					.disableService(new EnhancedAccountListener() {

						@Override
						public void onSuccess(
								EnhancedAccountResponseInfo info) {
							ELog.i("service off succeeded", TAG);
						}

						@Override
						public void onError(
								EnhancedAccountErrorResponse info) {
							ELog.i("service off failed", TAG);
						}
					});
		}
	}

	/**
	 * True only when the provider stores the exact string "true" for contact_sync_agreement.
	 */
	public static boolean getContactSyncAgreement(Context ctx) {
		return getData(ctx, "contact_sync_agreement");
	}

	/**
	 * Uses the name as both the path segment and the data_name parameter. Example:
	 * "contact_sync_agreement" gives
	 * BASE_CONTENT_URI_PUBLIC/contact_sync_agreement?data_name=contact_sync_agreement; column 0 of
	 * the first row is the value.
	 */
	private static boolean getData(Context ctx, String name) {
		String cursorString = null;
		Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon()
				.appendPath(name)
				.appendQueryParameter("data_name", name)
				.build();
		Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				cursorString = c.getString(0);
			}
			c.close();
		}
		SDKLog.d("getData : " + name + " = " + cursorString, TAG);

		// Case-sensitive comparison: a null cursor, no row, "TRUE" or any other text all give
		// false.
		return "true".equals(cursorString);
	}

	/**
	 * Queries the sdk_sids path of the public authority for the given IMSI, converts column 0 of
	 * the first row to ints and returns true on the first entry equal to serviceId; a null cursor,
	 * no row or a null conversion result give false.
	 */
	public static boolean isSDKServiceEnable(Context ctx, String imsi, int serviceId ) {
		boolean result = false;
		Uri uri = BASE_CONTENT_URI_PUBLIC .buildUpon()
				.appendPath("sdk_sids")
				.appendQueryParameter(KEY_IMSI, imsi)
				.build();
		Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				String sidsList = c.getString(0);
				SDKLog.i("sdkService : " + serviceId + ", sidsList : "
						+ sidsList, TAG);

				int[] services = CommonUtils.convertToIntArray(sidsList);
				if (services != null) {
					for (int i = 0; i < services.length; i++) {
						if (serviceId == services[i]) {
							result = true;
							break;
						}
					}
				}
			}
			c.close();
		}

		SDKLog.d(TAG, "isSDKServiceEnable : serviceId (" + serviceId + ") is enabled " + result);
		
		return result;
	}

}
