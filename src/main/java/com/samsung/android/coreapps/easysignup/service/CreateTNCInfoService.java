/*
 * Sends the user's terms acceptance, with the marketing choice, to the server and passes the
 * outcome back to the caller. onStartCommand keeps the request intent and starts the create call
 * with a Messenger for HttpRespHandler. The handler turns the reply into a result Message through
 * notifyResult, which also stops the service.
 */
package com.samsung.android.coreapps.easysignup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

public class CreateTNCInfoService extends Service {

	private final String TAG = CreateTNCInfoService.class.getSimpleName();
	Messenger destMessenger = null;
	Intent reqIntent = null;
	HttpRespHandler httpRespHandler = new HttpRespHandler();
	private static final int TOKEN_CREATE_TNC_INFO = 100;
	private String mImsi = null;

	/**
	 * The caller gets arg1 0 on success and 1 on failure, with what set to the request's token
	 * extra, or -1 when that extra is absent. With no extra_cb_handler nothing is sent, and a send
	 * failure is only printed.
	 */
	private void notifyResult(boolean reult) {

		Messenger destMessenger = reqIntent.getParcelableExtra("extra_cb_handler");
		Message resultMsg = Message.obtain();

		if (reult) {
			resultMsg.arg1 = 0;
		} else {
			resultMsg.arg1 = 1;
		}
		resultMsg.what = reqIntent.getIntExtra("token", -1);

		if (destMessenger != null) {

			try {
				destMessenger.send(resultMsg);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		boolean bAgreeMarketing = false;
		
		if (intent != null) {
			reqIntent = intent;
			destMessenger = intent.getParcelableExtra("extra_cb_handler");
			mImsi = intent.getStringExtra("imsi");
			bAgreeMarketing = intent.getBooleanExtra("agree_marketing", false);
		}

		// The IMSI sent is always the current SIM's, replacing any imsi extra read above.
		mImsi = SimUtil.getIMSI();
		
		Intent it = new Intent();

		it.putExtra("token", TOKEN_CREATE_TNC_INFO);
		it.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
		it.putExtra("agreeMarketing", bAgreeMarketing);
		it.putExtra("imsi", mImsi);
		EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), it);

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class HttpRespHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Replies with any other what are ignored and leave the service running.
			if (msg.what == TOKEN_CREATE_TNC_INFO) {
				notifyResult(true);
				CreateTNCInfoService.this.stopSelf();
			} else if (msg.what == Constant.TOKEN_ERROR) {
				notifyResult(false);
				CreateTNCInfoService.this.stopSelf();
			}

		}

	}

}
