/*
 * Asks the server to expire the stored access or refresh token for the current SIM and reports the
 * outcome with a toast. onStartCommand first requires an access token for the IMSI. It then passes
 * the token type and HttpRespHandler to EasySignUpTokenManager.expireToken, and the handler stops
 * the service once the reply arrives.
 */
package com.samsung.android.coreapps.easysignup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpTokenManager;

public class ExpireTokenService extends Service {

	public static final int TOKEN_EXPIRE_TOKEN = 100;
	private final String TAG = ExpireTokenService.class.getSimpleName();
	HttpRespHandler httpRespHandler = new HttpRespHandler();
	private String mImsi = null;

	@Override
	public void onCreate() {
		super.onCreate();
		ELog.i("onCreate", TAG);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			mImsi = intent.getStringExtra("imsi");
		}

		mImsi = SimUtil.getIMSI();

		// Without an access token nothing is expired and the service stops at once, whatever type
		// was requested.
		if (EnhancedAccountWrapper.getAccessToken(getApplicationContext(), mImsi) == null) {
			Toast.makeText(getApplicationContext(), "Not authenticated", Toast.LENGTH_SHORT).show();
			stopSelf();
		} else if (intent != null) {
			String type = intent.getStringExtra("type");

			if (type != null && type.equals("access_token")) {
				EnhancedAccountWrapper.getAccessToken(getApplicationContext(), mImsi);
			} else {
				EnhancedAccountWrapper.getRefreshToken(mImsi);
			}

			if (type != null && type.equals("access_token")) {
				EnhancedAccountWrapper.getAccessToken(getApplicationContext(), mImsi);
			} else {
				EnhancedAccountWrapper.getRefreshToken(mImsi);
			}

			// A missing type extra expires the refresh token, which matches the else branches
			// above that read the refresh token.
			new EasySignUpTokenManager(getApplicationContext()).expireToken(mImsi, TOKEN_EXPIRE_TOKEN,
					type != null ? type : "refresh_token", httpRespHandler);
		}

		return START_NOT_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class HttpRespHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Any reply, including an error, ends the service; only the TOKEN_EXPIRE_TOKEN reply
			// shows the toast.
			if (msg.what == TOKEN_EXPIRE_TOKEN) {
				ELog.i("Token is expired", TAG);
				Toast.makeText(getApplicationContext(), "Token is expired", Toast.LENGTH_SHORT).show();
			}

			ExpireTokenService.this.stopSelf();
		}

	}

}
