/*
 * Starts a ThumbnailTransaction for one media item per start command, after checking the intent's
 * action and extras. The media id is taken from "extra_media_uri" when that key exists, overriding
 * any "media_id" extra; otherwise it comes from the "media_id" long. The command is sticky only
 * when the transaction's start() returns true.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.FLog;

/**
 * This service is dedicated to download thumbnails of media messages.
 */
public class ThumbnailService extends Service {
	private static final String TAG = ThumbnailService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean isValid = false;
		if(intent == null) {
			FLog.e("onStartCommand. Invalid intent.", TAG);
		} else {
			String action = intent.getAction();
			Bundle requestData = intent.getExtras();

			if(!TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_DOWNLOAD_THUMBNAIL", action)) {
				FLog.e("onStartCommand. Invalid action: " + action, TAG);
			} else if(requestData == null) {
				FLog.e("onStartCommand. Invalid requestData.", TAG);
			} else {

				if(requestData.containsKey("extra_media_uri")) {
					Uri mediaUri = (Uri) requestData.getParcelable("extra_media_uri");
					if(mediaUri == null) {
						FLog.e("onStartCommand. Invalid extra_media_uri", TAG);
						return START_NOT_STICKY;
					} else {
						// ContentUris.parseId reads the last path segment, so a uri ending in /42
						// stores 42 under media_id and replaces any id the caller sent.
						requestData.putLong("media_id", ContentUris.parseId(mediaUri));
						FLog.i("onStartCommand. media_id is set from extra_media_uri", TAG);
					}
				}

				// A missing media_id defaults to -1, so it is rejected by the same negative check
				// as a bad value.
				long inputMediaId = requestData.getLong("media_id", -1);
				if(inputMediaId < 0) {
					FLog.e("onStartCommand. Invalid media_id", TAG);
				} else {
					ThumbnailTransaction thumbnailTransaction = new ThumbnailTransaction(this, inputMediaId, requestData);
					boolean result = thumbnailTransaction.start();
					if(result) {
						isValid = true;
					}
				}

			}
		}
		// With START_STICKY the system may restart the service after a kill and pass a null
		// intent, which the first branch logs and treats as not sticky.
		return isValid ? START_STICKY : START_NOT_STICKY;
	}

}
