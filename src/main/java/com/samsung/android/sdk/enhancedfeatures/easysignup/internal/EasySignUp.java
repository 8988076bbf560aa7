/*
 * Sets up sign-up support at start-up and hands out one shared database handler. init first
 * initialises preferences and logging, stores the context in a static field, and then checks
 * whether the push registration needs refreshing. That refresh starts only when the current SIM's
 * IMSI is authenticated and the app version code differs from the one saved under
 * gcm_registered_app_version. Both getESUDbHandler methods lazily open a single handler held in a
 * static field and reuse it afterwards.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHandler;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.UpdateTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class EasySignUp {


	private static final String TAG = "EasySignUp";
	private static EasySignUpDBHandler mEasySignUpDBHandler;
	private static Context mContext;

	public static void init(Context context) {
		EasySignUpLib.init(context);
		mContext = context;
		checkAppUpdated(context);
	}

	private static void checkAppUpdated(final Context context){
		String imsi = SimUtil.getIMSI();
		if(!EasySignUpInterface.isAuth(context, imsi)){
			return;
		}
		// An unset version reads as Integer.MIN_VALUE, which no normal version code equals. For
		// example, with nothing stored and a current code of 120, the two values differ and an
		// update starts.
		int gcm_app_version = CommonPref.getInt("gcm_registered_app_version", Integer.MIN_VALUE);
		int cur_app_version = PackageUtils.getAppVersionCode();

		if(gcm_app_version != cur_app_version) {
			ELog.i("App version changed.", TAG);
			// Only a SecurityException is caught and logged. The listener just logs success or
			// failure, and nothing here retries.
			try{
				Intent it = new Intent();
				it.putExtra(Constant.EXTRA_IMSI, imsi);
				UpdateTransaction updateTransaction = new UpdateTransaction();

				updateTransaction.updateGCMID(context, it, new EnhancedAccountListener() {
					@Override
					public void onSuccess(EnhancedAccountResponseInfo response) {
						ELog.d("checkAppUpdated. updateGCMID succeeded", TAG);
					}

					@Override
					public void onError(EnhancedAccountErrorResponse errorResponse) {
						ELog.d("checkAppUpdated. updateGCMID failed", TAG);
					}
				});
			}catch (SecurityException se){
				SDKLog.e("security exception at checkAppUpdated " + se.getMessage(), TAG);
			}
		}
	}


	/**
	 * This opens the handler with whatever mContext holds, so init must run first or the handler
	 * is opened with a null context.
	 */
	public static EasySignUpDBHandler getESUDbHandler() {
		if (mEasySignUpDBHandler == null) {
			mEasySignUpDBHandler = EasySignUpDBHandler.open(mContext);
		}

		return mEasySignUpDBHandler;
	}

	/**
	 * The argument is used only when no handler exists yet and no context was stored, and in that
	 * case its application context is kept. Once a handler exists, the argument is ignored.
	 */
	public static EasySignUpDBHandler getESUDbHandler(Context context) {
		if (mEasySignUpDBHandler == null) {
			if(null == mContext ) {
				mContext = context.getApplicationContext();
			}
			mEasySignUpDBHandler = EasySignUpDBHandler.open(mContext);
		}

		return mEasySignUpDBHandler;
	}
}
