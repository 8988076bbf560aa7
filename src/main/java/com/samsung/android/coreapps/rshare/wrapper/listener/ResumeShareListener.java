/*
 * Continues an upload for the single media row named by the intent's media id. start() queries the
 * outbox row for that id. When the row's share_id is positive, the upload is resumed through
 * EnhancedShareWrapper.callAPI with this object as the listener; otherwise a plain upload is
 * started through EnhancedShareWrapper.upload with just the media id. The SDK callbacks then
 * report start, progress, upload completion, share success and errors to the EventListener. They
 * also write each state to the media provider through the inner QueryHandler. Success also sends
 * an SMS request for recipients that cannot receive a push.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.sms.SmsData;
import com.samsung.android.coreapps.rshare.sms.SmsUtil;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;

import java.util.ArrayList;

public class ResumeShareListener extends Constants implements UploadShareContentsListener {
	private static String TAG = "ResumeShareListener";

	private Context mContext;
	/**
	 * Set to -1 when the intent has no extra_media_id; queryForUpload then issues no query and no
	 * event is ever sent.
	 */
	private long mMediaId;
	private EventListener mEventListener;
	private QueryHandler mQueryHandler;
	/**
	 * Points at this instance so the inner QueryHandler can pass it to callAPI as the listener for
	 * the resumed upload.
	 */
	private ResumeShareListener mResumeShareListener;
	private Bundle mUserData;
	/**
	 * Read from extra_media_data2 in the user data, or -1 when there is none. onSuccess writes it
	 * back into media_data_int2, the same column onError sets to 1 or 2.
	 */
	private int mPausedBy;

	/**
	 * Only reads the intent and builds the handler; nothing is queried until start() is called.
	 */
	public ResumeShareListener(Context context, Intent intent, EventListener eventListener) {
		mContext = context;
		mEventListener = eventListener;

		mMediaId = intent.getLongExtra("extra_media_id", -1L);
		mQueryHandler = new QueryHandler(mContext.getContentResolver());
		mResumeShareListener = this;
		mUserData = intent.getBundleExtra("extra_data");
		mPausedBy = mUserData != null ? mUserData.getInt("extra_media_data2", -1) : -1;
	}

	public void start() {
		queryForUpload(mUserData);
	}

	@Override
	public void onPreparingShare(ShareResponse preparingShareResponse) {
		RLog.i("onPreparingShare....Preparing share..requestToken ::" + preparingShareResponse.getRequestToken(), TAG);

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Update the outbox content status
		Uri contentOutboxContent = RShare.Media.Content.getOutboxContentUri(mMediaId);
		ContentProviderOperation op = ContentProviderOperation.newUpdate(contentOutboxContent)
				.withValue("status", 1).build();
		ops.add(op);

		// Update the status of the media row for the request token
		Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, preparingShareResponse.getRequestToken());

		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri).withValue(
				"status", 0);

		op = builder.build();
		ops.add(op);

		mQueryHandler.startApplyBatch(TOKEN_MEDIA_STATUS_UPDATE, null, "com.samsung.android.coreapps.rshare", ops);
	}

	@Override
	public void onShareStarted(ShareResponse shareStartedResponse) {
		RLog.i("onShareStarted....Share started...requestToken ::" + shareStartedResponse.getRequestToken(), TAG);

		Bundle mediaData = new Bundle();
		mediaData.putLong("media_id", mMediaId);
		mEventListener.onEvent(RShare.RESULT_START, mediaData);

		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(100));
		values.put("share_id", shareStartedResponse.getShareId());

		mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null,
				ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareStartedResponse.getRequestToken()), values,
				null, null);
	}

	@Override
	public void onUploadCompleted(ShareResponse uploadCompletedResponse) {
		RLog.i("onUploadCompleted....Upload Completed...requestToken ::" + uploadCompletedResponse.getRequestToken(),
				TAG);
		Bundle mediaData = new Bundle();
		mediaData.putLong("media_id", mMediaId);
		mEventListener.onEvent(RShare.RESULT_OK, mediaData);

		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(101));

		mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null,
				ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId), values, null, null);
	}

	@Override
	public void onProgress(ProgressResponse progress) {
		long done = progress.getOverallProgressBytes();
		progress.getCurrentProgressBytes();

		RLog.i("onProgress.... Uploaded Bytes:" + done + "   requestToken : " + progress.getRequestToken(), TAG);

		// Listeners get the per-file details from postProgress, while the database only receives
		// the overall byte count.
		mEventListener.onEvent(RShare.RESULT_PROGRESS, postProgress(progress));

		ContentValues values = new ContentValues();
		// Both progress columns receive the same overall uploaded byte count, and status is
		// written as 100 again on every progress callback.
		values.put("media_progress_real", Long.valueOf(done));
		values.put("media_progress", Long.valueOf(done));
		values.put("status", Integer.valueOf(100));

		mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null,
				ContentUris.withAppendedId(RShare.Media.CONTENT_URI, progress.getRequestToken()), values, null, null);
	}

	@Override
	public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
		RLog.i("onFileUploaded.. Uploaded file ::" + fileUploadedResponse.getPath(), TAG);
	}

	@Override
	public void onError(EnhancedShareErrorResponse error) {
		RLog.i("onError.... Error while sharing...Error Code :" + error.getErrorMessage(), TAG);

		// The SDK error code is mapped to an RShare code first, so the event and the stored error
		// column use the same mapped value.
		int errorCode = convertToRShareErrorCode(error.getErrorCode());

		Bundle mediaData = new Bundle();
		mediaData.putLong("media_id", mMediaId);
		if (error.getErrorDetail() != null) {
			mediaData.putString("extra_error_detail", error.getErrorDetail());
		}
		mEventListener.onEvent(errorCode, mediaData);

		ContentValues values = new ContentValues();
		values.put("error", Integer.valueOf(errorCode));

		// For example, a mapped code of -10 stores status 300 with media_data_int2 = 1, a code of
		// 4 stores status 300 with media_data_int2 = 2, and any other code such as 7 stores only
		// status 401 alongside the error.
		if (errorCode == -10) {
			values.put("status", Integer.valueOf(300));
			values.put("media_data_int2", Integer.valueOf(1));
		} else if (errorCode == 4) {
			values.put("status", Integer.valueOf(300));
			values.put("media_data_int2", Integer.valueOf(2));
		} else {
			values.put("status", Integer.valueOf(401));
		}

		// The row is addressed by the error's request token, not by mMediaId.
		mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null,
				ContentUris.withAppendedId(RShare.Media.CONTENT_URI, error.getRequestToken()), values, null, null);
		RLog.i("errorCode" + errorCode, TAG);
	}

	@Override
	public void onSuccess(UploadShareContentsResponse response) {
		long reqToken = response.getRequestToken();
		RLog.i("onSuccess.... Share success.....requestToken ::" + reqToken, TAG);

		Bundle mediaData = new Bundle();
		mediaData.putLong("media_id", mMediaId);
		mediaData.putLong("expire_time", response.expiry);

		mEventListener.onEvent(RShare.RESULT_SHARE_OK, mediaData);

		String[] recep = response.getNonPushableList();
		ArrayList<String> smsRecepients = new ArrayList<String>();

		// The non-pushable recipients are copied into a list because SmsData takes an ArrayList.
		for (String recipient : recep) {
			smsRecepients.add(recipient);
		}

		// An SMS is requested only when at least one recipient cannot be reached by push. For
		// example, two such numbers produce one service intent covering both, with the share URL,
		// expiry and item count.
		if (smsRecepients.isEmpty()) {
			RLog.i("No recipients to need SMS", TAG);
		} else {

			String webUrl = response.getWebUrl();
			Long expireDate = response.getExpiry();
			int contentCount = response.getItems().size();

			SmsData smsData = new SmsData(webUrl, smsRecepients, expireDate, contentCount);

			Intent intent = SmsUtil.getSmsSendIntent(mContext, smsData);
			// The SMS is handed to a service started from the stored context, so sending runs
			// outside this listener.
			mContext.startService(intent);
		}

		ContentValues values = new ContentValues();
		// Stores the share token, shared directory and expiry with status 200. The pause marker
		// read at construction is restored into media_data_int2, and the row is keyed by the
		// request token.
		values.put("token", response.getShareToken());
		values.put("status", Integer.valueOf(200));
		values.put("dir", response.getSharedDirectory());
		values.put("expire_date", Long.valueOf(response.expiry));
		values.put("media_data_int2", Integer.valueOf(mPausedBy));

		mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null,
				ContentUris.withAppendedId(RShare.Media.CONTENT_URI, reqToken), values, null, null);
	}

	/**
	 * for upload
	 */
	public void queryForUpload(Bundle bundle) {
		if (mMediaId < 0L) {
			RLog.i("Invalid Media ID....", TAG);
		} else {
			RLog.i(" Media ID...." + mMediaId, TAG);

			mQueryHandler.startQuery(TOKEN_QUERY_RETRY_SHARE, bundle, RShare.Media.Outbox.CONTENT_URI, null, "_id = " + mMediaId,
					null, null);
		}
	}

	/**
	 * Used only to label update-completion log lines; any token other than the three listed maps
	 * to "Invalid Token".
	 */
	private String token2str(int token) {
		String s;

		switch (token) {
			case TOKEN_MEDIA_STATUS_UPDATE:
				s = "TOKEN_MEDIA_STATUS_UPDATE";
				break;
			case TOKEN_MEDIA_PROGRESS_UPDATE:
				s = "TOKEN_MEDIA_PROGRESS_UPDATE";
				break;
			case TOKEN_MEDIA_ERROR_UPDATE:
				s = "TOKEN_MEDIA_ERROR_UPDATE";
				break;
			default:
				s = "Invalid Token";
				break;
		}

		return s;
	}

	/**
	 * Copies the current-file figures and the overall totals from the SDK response into a bundle
	 * keyed for the RESULT_PROGRESS event, and logs them as name (file bytes) (file counts)
	 * (overall bytes).
	 */
	private Bundle postProgress(ProgressResponse shareProgress) {
		Bundle mediaData = new Bundle();
		mediaData.putLong("media_id", mMediaId);
		mediaData.putString("extra_progress_file_name", shareProgress.getCurrentProgressFileName());
		mediaData.putLong("extra_progress_byte", shareProgress.getCurrentProgressBytes());
		mediaData.putLong("extra_progress_total_file_length", shareProgress.getCurrentProgressTotalBytes());
		mediaData.putInt("extra_progress_file_count", shareProgress.getCurrentFileCount());
		mediaData.putInt("extra_progress_total_file_count", shareProgress.getTotalFileCount());
		mediaData.putLong("extra_media_size", shareProgress.getOverallTotalBytes());
		mediaData.putLong("extra_progress_media_bytes", shareProgress.getOverallProgressBytes());

		RLog.i(String.format("Progress %s (%d/%d) (%d/%d) (%d/%d)", shareProgress.getCurrentProgressFileName(),
				shareProgress.getCurrentProgressBytes(), shareProgress.getCurrentProgressTotalBytes(),
				shareProgress.getCurrentFileCount(), shareProgress.getTotalFileCount(),
				shareProgress.getOverallProgressBytes(), shareProgress.getOverallTotalBytes()), TAG);
		return mediaData;
	}

	/**
	 * An inner class, so its callbacks read and modify the outer listener's fields, including
	 * mUserData.
	 */
	private class QueryHandler extends RQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// A null cursor ends the flow here: no upload is started and no event is sent.
			if (cursor == null) {
				RLog.i("Cursor empty...token = " + token, TAG);
				return;
			}

			switch (token) {

				case TOKEN_QUERY_RETRY_SHARE: {

					// With no matching outbox row nothing happens apart from closing the cursor;
					// only the first row is read when several match.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						long shareid = cursor.getLong(cursor.getColumnIndex("share_id"));

						// For example, share_id 42 resumes the upload with extra_share_id = 42
						// added to the user data. A value of 0 or below starts a plain upload
						// whose intent carries only the media id, so the user data is not
						// forwarded.
						if (shareid > 0L) {
							if (mUserData == null) {
								mUserData = new Bundle();
							}

							mUserData.putLong("extra_share_id", shareid);
							EnhancedShareWrapper.callAPI(API_RESUME_UPLOAD, mResumeShareListener, mUserData);
						} else {

							Intent it = new Intent();
							it.putExtra("extra_media_id", mMediaId);
							EnhancedShareWrapper.upload(mContext, it, mEventListener);
						}
					}
					break;
				}

				default: {
					break;
				}
			}

			// Every non-null cursor is closed here after the switch, whichever branch ran.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			// Update completions are only logged; no state changes follow from them.
			super.onUpdateComplete(token, cookie, result);
			switch (token) {
				case TOKEN_MEDIA_STATUS_UPDATE:
				case TOKEN_MEDIA_PROGRESS_UPDATE:
				case TOKEN_MEDIA_ERROR_UPDATE: {
					RLog.d("onUpdateComplete: " + token2str(token), TAG);
					break;
				}
				default: {
					break;
				}
			}
		}
	}
}
