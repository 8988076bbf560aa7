/*
 * Continues an upload for the single media row named by the intent's media id, using this object
 * as the SDK listener for that upload. start() queries the outbox row for that id, and the
 * QueryHandler reads its share_id. A positive value resumes the upload through
 * EnhancedShareWrapper.callAPI with this listener; otherwise a fresh share-code upload is started
 * through uploadShareCode. The SDK callbacks then report progress, start, success and errors to
 * the EventListener and write matching status changes to the media provider through the same
 * QueryHandler. On success each shared item's web URL is stored in the content row whose _id
 * equals the item's tag.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ResumeShareCodeListener extends Constants implements UploadShareContentsListener {
	private static String TAG = ResumeShareCodeListener.class.getSimpleName();

	private Context mContext;
	/**
	 * Set to -1 when the intent has no extra_media_id; queryForUpload then issues no query and no
	 * event is ever sent.
	 */
	private long mMediaId;
	private EventListener mEventListener;
	private QueryHandler mQueryHandler;
	/**
	 * Points at this instance so the inner QueryHandler can hand it to callAPI as the listener for
	 * the resumed upload.
	 */
	private ResumeShareCodeListener mResumeShareListener;

	/**
	 * May be null if the intent has no extra_data; the query handler creates it when needed before
	 * adding the share id and type, and onSuccess copies it into the RESULT_OK event.
	 */
	private Bundle mUserData;

	/**
	 * Only reads the intent and builds the handler; nothing is queried until start() is called.
	 */
	public ResumeShareCodeListener(Context context, Intent intent, EventListener eventListener) {
		mContext = context;
		mEventListener = eventListener;

		mMediaId = intent.getLongExtra("extra_media_id", -1L);
		mQueryHandler = new QueryHandler(mContext.getContentResolver());
		mResumeShareListener = this;

		mUserData = intent.getBundleExtra("extra_data");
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
	}

	@Override
	public void onProgress(ProgressResponse progress) {
		long done = progress.getOverallProgressBytes();
		progress.getCurrentProgressBytes();

		RLog.i("onProgress.... Uploaded Bytes:" + done + "   requestToken : " + progress.getRequestToken(), TAG);

		// Listeners get the detailed per-file figures from postProgress, while the database only
		// receives the overall byte count.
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

		// The SDK error code is mapped to an RShare code first, so both the event and the stored
		// error column use the mapped value.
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
		RLog.i("onSuccess....Upload Completed...requestToken ::" + response.getRequestToken(), TAG);

		Bundle mediaData = new Bundle();
		mediaData.putAll(mUserData);

		ContentValues values = new ContentValues();

		values.put("status", Integer.valueOf(101));
		mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null,
				ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId), values, null, null);

		// Store the remote URI of each shared item in the content row matching its tag

		Uri contentUri = Uri
				.withAppendedPath(ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId), "content");

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		List<ShareItem> shareItems = response.getItems();
		RLog.i("shared item size = " + shareItems.size(), TAG);

		// One update operation is built per returned item, in list order; an empty list produces
		// an empty batch.
		for (int i = 0; i < shareItems.size(); ++i) {
			ShareItem shareItemResp = shareItems.get(i);
			ContentProviderOperation op = storeContent(shareItemResp, contentUri);
			ops.add(op);
		}
		mQueryHandler.startApplyBatch(114, contentUri, "com.samsung.android.coreapps.rshare", ops);

		mEventListener.onEvent(RShare.RESULT_OK, mediaData);
	}

	/**
	 * Builds one update that sets remote_uri to the item's web URL. It is limited by a selection
	 * built from the item's tag, with no selection arguments. For example, tag 5 gives the
	 * selection "_id = 5".
	 */
	private ContentProviderOperation storeContent(ShareItem response, Uri uri) {
		ContentValues values = new ContentValues();
		values.put("remote_uri", response.getWebUrl());

		RLog.w("resume tag =  " + response.getTag(), TAG);

		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
		builder.withValues(values);
		builder.withSelection("_id = " + response.getTag(), null);

		return builder.build();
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

						// For example, share_id 42 resumes the upload with extra_share_id = 42 and
						// extra_share_type = 3. A value of 0 or below starts a new share-code
						// upload instead, carrying the media id and user data in a fresh intent.
						if (shareid > 0L) {
							if (mUserData == null) {
								mUserData = new Bundle();
							}

							mUserData.putLong("extra_share_id", shareid);
							mUserData.putInt("extra_share_type", 3);
							EnhancedShareWrapper.callAPI(API_RESUME_UPLOAD, mResumeShareListener, mUserData);
						} else {

							Intent it = new Intent();
							it.putExtra("extra_media_id", mMediaId);
							it.putExtra("extra_data", mUserData);
							EnhancedShareWrapper.uploadShareCode(mContext, it, mEventListener);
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
