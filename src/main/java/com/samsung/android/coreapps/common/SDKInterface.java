/*
 * Holds one process-wide EnhancedFeatures object and hands out service objects built from it.
 * initEnhancedFeatures must run before getEnhancedAccount, getEnhancedShare, getEnhancedProfile or
 * getEnhancedShop, because each of these passes whatever mEnhancedFeatures holds at that moment.
 * The first three then keep the object built on their first call for the rest of the process.
 * processReceivedPush runs the initialization itself before forwarding the push.
 */
package com.samsung.android.coreapps.common;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountEx;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountManager;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShare;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.Dimensions;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShop;

public class SDKInterface {

	private static EnhancedFeatures mEnhancedFeatures;
	private static EnhancedAccount mEnhancedAccount;
	private static EnhancedAccountEx mEnhancedAccountEx;
	private static EnhancedAccountManager mEnhancedAccountManager;
	private static EnhancedShare mEnhancedShare;
	private static EnhancedProfile mEnhancedProfile;
	
	private static final String TAG = SDKInterface.class.getSimpleName();
	/**
	 * Read only when getEnhancedProfile first builds its instance, so a new value set through
	 * setEnhancedProfileApiVersion after that first call does not reach the cached profile.
	 */
	private static int mEnhancedProfileAPIVersion = 1;

	public static EnhancedFeatures getEnhancedFeatures() {
		return mEnhancedFeatures;
	}

	public static EnhancedAccount getEnhancedAccount() {

		if (mEnhancedAccount == null) {
			mEnhancedAccount = EnhancedAccount.getInstance(mEnhancedFeatures);
		}

		return mEnhancedAccount;
	}
	
	public static EnhancedAccountEx getEnhancedAccountEx() {

		if (mEnhancedAccountEx == null) {
			// Unlike the other accessors, this one does not take mEnhancedFeatures, so it does not
			// depend on initEnhancedFeatures having run.
			mEnhancedAccountEx = EnhancedAccountEx.getInstance();
		}

		return mEnhancedAccountEx;
	}
	
	public static EnhancedAccountManager getEnhancedAccountManager() {

		if (mEnhancedAccountManager == null) {
			mEnhancedAccountManager = new EnhancedAccountManager();
		}

		return mEnhancedAccountManager;
	}	

	/**
	 * Initialize the SamsungEnhancedFeaturesSDK object so we can send accessors for any API's.
	 */
	static public void initEnhancedFeatures(Context context) {

		CommonLog.d("initializing EnhancedFeatures", TAG);

		// Builds the object only once; later calls, including those from processReceivedPush,
		// reuse it and ignore their context argument.
		if (mEnhancedFeatures == null) {

			mEnhancedFeatures = new EnhancedFeatures.Builder(context)
										.addAppId("YOUR_APP_ID")
										.addAppSecret("YOUR_APP_SECRET")
										.addCid("YOUR_CID")
										.addSppId("YOUR_SPP_ID")
										.addGcmId("YOUR_GCM_SENDER_ID")
										.build();
		}
	}
	
	public static EnhancedShare getEnhancedShare() {

		if (mEnhancedShare == null) {
			mEnhancedShare = EnhancedShare.getInstance(mEnhancedFeatures);
		}

		return mEnhancedShare;
	}

	public static EnhancedProfile getEnhancedProfile() {

		if (mEnhancedProfile == null) {
			mEnhancedProfile = EnhancedProfile.getInstance(mEnhancedFeatures, mEnhancedProfileAPIVersion);
		}

		return mEnhancedProfile;
	}
	
	public static EnhancedShop getEnhancedShop(String htmlPlaceholder) {
		
		// A new Dimensions and a new EnhancedShop are made on every call, with nothing cached, so
		// callers that need one instance must keep the result.
		Dimensions dimensions = new Dimensions(240, 240, 68, 68, 120, 120, 640, 640);
		return EnhancedShop.getInstance(mEnhancedFeatures, htmlPlaceholder,   dimensions);
		
	}

	public static void processReceivedPush(Context context, Intent intent, int PushAppID) {
		// Ensures mEnhancedFeatures is built before it is dereferenced below, since this may be
		// the first call into the class; if it is already built, this only logs.
		initEnhancedFeatures(context);
		mEnhancedFeatures.processReceivedPush(context, intent, PushAppID);

	}

	public static void setEnhancedProfileApiVersion( int enhancedprofileapiversion ) {
		mEnhancedProfileAPIVersion = enhancedprofileapiversion;
	}

	public static int getEnhancedProfileApiVersion() {
		return mEnhancedProfileAPIVersion;
	}
	

}
