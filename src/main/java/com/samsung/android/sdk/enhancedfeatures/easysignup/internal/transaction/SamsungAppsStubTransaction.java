/*
 * Asks a server, through EasySignUpUserManager, whether this app's own package needs an update,
 * and reports a yes or no answer to one EnhancedAccountStubCheckListener. stubUpdateCheck stores
 * the listener and sends request fields taken from the intent extras, along with a main-looper
 * handler and a Volley error listener. The reply comes back as a TOKEN_STUB_CHECK message, and
 * checkSelfUpgradeResponse scans its XmlResponse for an update flag. Transport errors reach
 * onError with code -1, while a missing reply object or an unknown message counts as "no update".
 * Both callbacks read the same listener field, so a second call replaces the first call's
 * listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountStubCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.coreapps.easysignup.entry.StubUpdateCheckList;
import com.samsung.android.coreapps.easysignup.entry.StubUpdateCheck;
import com.samsung.android.sdk.ssf.account.io.xml.XmlResponse;

public class SamsungAppsStubTransaction {
	private static final String TAG = SamsungAppsStubTransaction.class.getSimpleName();
	
	/**
	 * The request is tagged with this value so that handleMessage can recognise the reply by
	 * message.what.
	 */
	private static final int TOKEN_STUB_CHECK = 1;
	
	private EnhancedAccountStubCheckListener mUpgradeCheckListener;
	
	/**
	 * Bound to the main looper, so every listener callback from this handler runs on the UI
	 * thread.
	 */
	private Handler mStubHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message message) {
			if(mUpgradeCheckListener == null) {
				ELog.d("Listener was null", TAG);
				return;
			}
			
			// An empty reply is reported as "no update needed" through onSuccess(false), not as an
			// error.
			if (message == null || message.obj == null) {
				ELog.d("message object was null.", TAG);
				mUpgradeCheckListener.onSuccess(false);
				return;
			}

			switch (message.what) {

			case TOKEN_STUB_CHECK:
				boolean bNeedToUpdate = checkSelfUpgradeResponse((XmlResponse) message.obj);
				ELog.d("Need to update: " + bNeedToUpdate, TAG);
				mUpgradeCheckListener.onSuccess(bNeedToUpdate);
				break;

			default:
				ELog.d("Something wrong. Its getting unknown message: " + message.what, TAG);
				mUpgradeCheckListener.onSuccess(false);
				break;
			}
		}
	};


	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(mUpgradeCheckListener != null) {
				// Volley failures carry no server code here, so -1 is used and only the error's
				// message text is passed on.
				EnhancedAccountErrorResponse errorResponse = new EnhancedAccountErrorResponse(-1, error.getMessage());
				mUpgradeCheckListener.onError(errorResponse);
			} else {
				ELog.d("listener was null.", TAG);
			}
		}
	};


	public void stubUpdateCheck(@NonNull Intent intent, @NonNull EnhancedAccountStubCheckListener upgradeCheckListener)
	{
		// The listener is stored before the intent is checked, so with a null intent nothing is
		// sent and the listener is never called.
		mUpgradeCheckListener = upgradeCheckListener;
		
		if (intent != null) {
	    	String   imsi = intent.getStringExtra("imsi");
	    	String app_package = intent.getStringExtra("app_package");
	    	String device_id = intent.getStringExtra("device_id");
	    	String mcc = intent.getStringExtra("mcc_samsung_apps_api");
	    	String mnc = intent.getStringExtra("mnc_samsung_apps_api");
	    	String csc = intent.getStringExtra("csc_samsung_apps_api");
	    	String pd = intent.getStringExtra("pd_samsung_apps_api");
			
	    	EasySignUpUserManager mgr = new EasySignUpUserManager(CommonApplication.getContext());
	    	// TOKEN_STUB_CHECK is passed as the request token so that the reply reaches the
	    	// TOKEN_STUB_CHECK case in mStHandler.
	    	mgr.stubUpdateCheck(imsi, TOKEN_STUB_CHECK, app_package, device_id, null, mcc, mnc, csc, pd, mStubHandler, mErrorListener);
	    }
	}
	
	/**
	 * Returns true if any entry, after trimming, has result code "2" and an appId equal to this
	 * app's package. Entries with an empty code or appId are skipped. For example, with package
	 * com.x, the entries {" com.x ", "2"} and {"com.y", "2"} give true, and {"com.x", "1"} alone
	 * gives false.
	 */
	private boolean checkSelfUpgradeResponse(XmlResponse resp) {
		boolean result = false;

		if (resp != null) {
			StubUpdateCheckList respList = (StubUpdateCheckList) resp
					.getHttpResultObject();
			
			if (respList != null && respList.appInfo != null) {
				String appPackageName = PackageUtils.getAppPackageName();
				for (StubUpdateCheck check : respList.appInfo) {
					if (TextUtils.isEmpty(check.resultCode)
							|| TextUtils.isEmpty(check.appId)) {
						continue;
					}

					ELog.i("checkSelfUpgradeResponse " + check.appId + " "
							+ check.resultCode, TAG);

					// Trimming keeps surrounding whitespace in the server fields from breaking the
					// exact string comparisons below.
					String code = check.resultCode.trim();
					String pkg = check.appId.trim();

					if (code != null 
							&& code.equals("2")
							&& pkg != null 
							&& pkg.equals(appPackageName)) {
						result = true; 
					}
				}
			} else {
				ELog.e("some thing wrong in resp", TAG);
			}
		}

		return result;
	}
}
