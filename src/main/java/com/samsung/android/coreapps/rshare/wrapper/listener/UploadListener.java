/*
 * Runs one upload of an outbox media share through the enhanced share SDK and reports each SDK
 * callback both to an EventListener and to the share content provider. The constructor reads the
 * media id and user data from the intent. start() queries the outbox row; the nested QueryHandler
 * then takes recipients and the upload directory from it, queries the content rows, adds one URI
 * per row, builds the request and passes this listener to EnhancedShareWrapper.callAPI for
 * API_UPLOAD. The callbacks after that post events carrying the media id and write status,
 * progress, error and result columns with asynchronous updates.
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
import android.text.TextUtils;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.sms.SmsData;
import com.samsung.android.coreapps.rshare.sms.SmsUtil;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;

import java.util.ArrayList;

public class UploadListener  extends Constants implements UploadShareContentsListener {

	/**
	 * Log tag used by every RLog call in this class and its handler.
	 */
	private static String TAG = UploadListener.class.getSimpleName();
	/**
	 * Set only once the contents query has built the request, so getRequest returns null until
	 * then.
	 */
	private UploadShareContentsRequest mRequest;
	private QueryHandler mQueryHandler;
	private Context mContext;
	private Bundle mUserData;
	/**
	 * Shared by the two query callbacks: the media step creates it and the contents step finishes
	 * it, which works because the contents query is only started from the media step.
	 */
	private UploadShareContentsRequest.Builder mRequestBuilder;
    private EventListener mEventListener;
    /**
     * The literal text "null" in the thumbnail column counts the same as an empty value.
     */
    private static final String EMPTY_URI = "null";
    /**
     * Becomes -1 when the intent has no extra_media_id. It is also set as the request token, so
     * the token in each SDK response identifies this media row.
     */
    private long mMediaId;
    /**
     * Lets the inner handler pass the outer instance to callAPI.
     */
    private UploadListener mUploadListener;
	/**
	 * Handles completion of the asynchronous queries and updates, chaining the media query into
	 * the contents query.
	 */
	private class QueryHandler extends RQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Handle the completion of a query
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// A null cursor ends the chain here, so no request is built and no upload starts.
			if (cursor == null) {
				RLog.i("Cursor empty...token = " + token, TAG);
				return;
			}

			switch (token) {
				case TOKEN_QUERY_MEDIA: {
		            // Only the first row is read; the query selects by _id, so at most one match
		            // is expected.
		            if (cursor.getCount() > 0) {
		                cursor.moveToFirst();
		                String[] toList = null;
		                mRequestBuilder = new UploadShareContentsRequest.Builder();

		                /* Get To address list */
		                String recepients = cursor.getString(cursor.getColumnIndex("to_list"));
		                // For example "111;222;" gives two recipients, because String.split drops
		                // trailing empty strings.
		                toList =  recepients.split(";");
		                ArrayList<String> numberList = new ArrayList<String>();
		                for (int i = 0; i < toList.length; i++) {
	                        numberList.add(toList[i]);
	                        RLog.d("Recipient ph no. " + toList[i], TAG);
		                }

		                mRequestBuilder.addRecipients(numberList);

		                /* Set Media share uploaded directory common Id */
		                mRequestBuilder.setUploadDirectory(cursor.getString(cursor.getColumnIndex("dir")));

		                /* Set request token to get all progress notification respect to this media/share. */
		                mRequestBuilder.setRequestToken(mMediaId);

		                /* Query for media contents */
		                startQuery(TOKEN_QUERY_CONTENTS, null, RShare.Media.Content.getOutboxContentUri(mMediaId), null, null, null, null);
		            } else {
	                    RLog.i("No Media Share information available with given Media Id", TAG);
		            }
	            }
				break;
				case TOKEN_QUERY_CONTENTS: {
					int count = cursor.getCount();
		            // With zero content rows the break skips building and callAPI, and the cursor
		            // is still closed after the switch.
		            if (count <= 0) {
		                RLog.i("No Contents for Media Share information available with given Media Id " + mMediaId, TAG);
		                break;
		            }
	                String[] uriList = new String[count];

					int index = 0;
					cursor.moveToFirst();
					do {
                        /* Prefer the thumbnail URI, fall back to the local file */
                        String fileUri = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
                        // Uses thumbnail_uri unless it is empty or equals "null" in any letter
                        // case, and otherwise uses local_file. For example, a thumbnail of "NULL"
                        // sends that row's local_file value.
                        uriList[index++] = cursor.getString(cursor.getColumnIndex((TextUtils.isEmpty(fileUri) || EMPTY_URI.equalsIgnoreCase(fileUri)) ? "local_file" : "thumbnail_uri"));
					} while (cursor.moveToNext());

		            Uri[] uriFileContents = new Uri[uriList.length];

		            for (int i = 0; i < uriList.length; i++) {
		                uriFileContents[i] = Uri.parse(uriList[i]);
	                    RLog.d("Content to upload: " + uriFileContents[i], TAG);
		            }

		            // The contents are added to the builder that already holds the recipients,
		            // directory and token, and then it is built.
		            mRequestBuilder.addContents(uriFileContents);
		            mRequest = mRequestBuilder.build();
		            // mRequest is assigned just before this call, so getRequest already returns
		            // the built request once the wrapper receives this listener.
		            EnhancedShareWrapper.callAPI(API_UPLOAD, mUploadListener, null);
	            }
	            break;
			}

			// Both cases end here; the null-cursor case returned earlier.
			if (false == cursor.isClosed()) {
				cursor.close();
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			super.onUpdateComplete(token, cookie, result);
			switch (token) {
				// These update tokens only produce a log line; the token's value only changes the
				// log text.
				case TOKEN_MEDIA_STATUS_UPDATE:
				case TOKEN_MEDIA_PROGRESS_UPDATE:
				case TOKEN_MEDIA_ERROR_UPDATE: 
					RLog.d("onUpdateComplete: " + token2str(token), TAG);
					break;
			}
		}
	}

    public UploadListener(final Context context, final Intent intent, final EventListener listener) {
        mContext = context;
        mEventListener = listener;
        // The -1 default makes queryForUpload return without querying.
        mMediaId = intent.getLongExtra("extra_media_id", -1);
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        // Stored so the inner QueryHandler can hand this listener to the wrapper.
        mUploadListener = this;
        mUserData = intent.getBundleExtra("extra_data"); 
    }

    /**
     * Query database for outbox share information
     */
    public void start() {
        // Runs the whole chain asynchronously; results come only through the QueryHandler and the
        // SDK callbacks.
        queryForUpload();
    }

    public UploadShareContentsRequest getRequest() {
        return mRequest;
    }

	@Override
	public void onPreparingShare(ShareResponse preparingShareResponse) {
		RLog.i("onPreparingShare....Preparing share..requestToken ::" + preparingShareResponse.getRequestToken(), TAG);

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	    /* 1.  Update status field of the outbox contents */
		ContentProviderOperation contentOp = ContentProviderOperation.newUpdate(RShare.Media.Content.getOutboxContentUri(mMediaId))
                        .withValue("status", 1)
                        .build();
        ops.add(contentOp);

        // The media row is found by the response's request token, which was set to mMediaId.
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, preparingShareResponse.getRequestToken());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri)
				.withValue("status", 0);
		ContentProviderOperation mediaOp = builder.build();
		ops.add(mediaOp);
		mQueryHandler.startApplyBatch(TOKEN_MEDIA_STATUS_UPDATE, null, "com.samsung.android.coreapps.rshare", ops);
	}
	
	@Override
	public void onShareStarted(ShareResponse shareStartedResponse) {
		RLog.i("onShareStarted....Share started...requestToken ::" + shareStartedResponse.getRequestToken(), TAG);
        
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        // The listener gets the start event before the status write is queued.
        mEventListener.onEvent(RShare.RESULT_START, mediaData);

		ContentValues values = new ContentValues();
		// Stores the share id that the SDK assigns, together with status 100, which onProgress
		// also writes.
		values.put("status", 100);
		values.put("share_id", shareStartedResponse.getShareId());
		Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareStartedResponse.getRequestToken());
		mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, uri, values, null, null);
	}
	
	@Override
	public void onUploadCompleted(ShareResponse uploadCompletedResponse) {
		RLog.i("onUploadCompleted....Upload Completed...requestToken ::" + uploadCompletedResponse.getRequestToken(), TAG);
        
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        mEventListener.onEvent(RShare.RESULT_OK, mediaData);
		ContentValues values = new ContentValues();
		values.put("status", 101);
		// Unlike the other callbacks, this one builds the row URI from mMediaId and not from the
		// response token.
		Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
		mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null, uri, values, null, null);
	}
	
	@Override
	public void onProgress(ProgressResponse progress) {
		long mediaProgress = progress.getOverallProgressBytes();
        progress.getCurrentProgressBytes();
		RLog.i("onProgress.... Uploaded Bytes:" + mediaProgress + "   requestToken : " + progress.getRequestToken(), TAG);

        // The event bundle carries per-file and overall counters (see postProgress), while the
        // database keeps only the overall uploaded byte count.
        mEventListener.onEvent(RShare.RESULT_PROGRESS, postProgress(progress));

		ContentValues values = new ContentValues();
		// The same overall byte count is written to both progress columns.
		values.put("media_progress_real", mediaProgress);
		values.put("media_progress", mediaProgress);
		values.put("status", 100);
		Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, progress.getRequestToken());
		mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null, uri, values, null, null);
	}
	
	@Override
	public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
		RLog.i("onFileUploaded.. Uploaded file ::" + fileUploadedResponse.getPath(), TAG);
	}
	
	@Override
	public void onError(EnhancedShareErrorResponse error) {
		RLog.i("onError.... Error while sharing...Error Code :" + error.getErrorMessage(), TAG);
		// Maps the SDK error code to the app's code; that value goes both to the listener event
		// and to the error column.
		int errorCode = convertToRShareErrorCode(error.getErrorCode());
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        if (null != error.getErrorDetail())
            mediaData.putString("extra_error_detail", error.getErrorDetail());
        mEventListener.onEvent(errorCode, mediaData);

		ContentValues values = new ContentValues();
		values.put("error", errorCode);

		// Codes -10 and 4 both set status 300 and are told apart by media_data_int2 being 1 or 2;
		// any other code gets status 401.
		if (errorCode == -10) {
			values.put("status", 300);
			values.put("media_data_int2", 1);
		} else if (errorCode == 4) {
			values.put("status", 300);
			values.put("media_data_int2", 2);
		} else {
			values.put("status", 401);
		}
		Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, error.getRequestToken());
		mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null, uri, values, null, null);
		RLog.i("errorCode" + errorCode, TAG);
	}

	@Override
	public void onSuccess(UploadShareContentsResponse response) {
		long reqToken = response.getRequestToken();
		RLog.i("onSuccess.... Share success.....requestToken ::" + reqToken, TAG);

        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        mediaData.putLong("expire_time", response.expiry);
        // The listener gets the share-ok event before any SMS is sent or the database is updated.
        mEventListener.onEvent(RShare.RESULT_SHARE_OK, mediaData);

        /* Send SMS to the recipients
         * that cannot be reached by push
         */
        String[] recep =  response.getNonPushableList();
        ArrayList<String> smsRecepients = new ArrayList<String>();
        // Recipients that the SDK reports as not reachable by push are copied into the list that
        // receives an SMS.
        for (String recipient : recep) {
            smsRecepients.add(recipient);
        }

        if (smsRecepients.isEmpty()) {
            RLog.i("No recipients to need SMS", TAG);
        } else {
            /* Send SMS */
            String webUrl = response.getWebUrl();
            Long expireDate = response.getExpiry();
            // The message carries the web link, the expiry and the number of shared items.
            int contentCount = response.getItems().size();
            SmsData smsData = new SmsData(webUrl, smsRecepients, expireDate, contentCount);
            Intent intent = SmsUtil.getSmsSendIntent(mContext, smsData);
            // The SMS is sent by a service that SmsUtil's intent starts.
            mContext.startService(intent);
        }

		// The final row state is status 200 with the share token, the shared directory and the
		// expiry date.
		ContentValues values = new ContentValues();
		values.put("token", response.getShareToken());
		values.put("status", 200);
        values.put("dir", response.getSharedDirectory());
		values.put("expire_date", response.expiry);
		Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, reqToken);
		mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null, uri, values, null, null);
	}

    /**
     *  Query for outbox share information
     */
    public void queryForUpload() {
        // A negative id, including the -1 default, stops here, so no callbacks run and mRequest
        // stays null.
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
            return;
        }
        // The selection string is built straight from the numeric id, for example "_id = 42".
        mQueryHandler.startQuery(TOKEN_QUERY_MEDIA, null, RShare.Media.Outbox.CONTENT_URI, null, "_id = " + mMediaId, null, null);
    }

    /**
     * Used only for log text; any token other than these three gives "Invalid Token".
     */
    private String token2str(int token) {
        switch (token) {
            case TOKEN_MEDIA_PROGRESS_UPDATE:
                return "TOKEN_MEDIA_PROGRESS_UPDATE";

            case TOKEN_MEDIA_STATUS_UPDATE:
                return "TOKEN_MEDIA_STATUS_UPDATE";

            case TOKEN_MEDIA_ERROR_UPDATE:
                return "TOKEN_MEDIA_ERROR_UPDATE";
        }

        return "Invalid Token";
    }


    /**
     * Builds the event bundle from per-file and overall counters. The log line prints the file
     * name, then (current bytes/file total), (file index/file count) and (overall bytes/overall
     * total).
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

        RLog.i(String.format("Progress %s (%d/%d) (%d/%d) (%d/%d)",
                    shareProgress.getCurrentProgressFileName(),
                    shareProgress.getCurrentProgressBytes(),
                    shareProgress.getCurrentProgressTotalBytes(),
                    shareProgress.getCurrentFileCount(),
                    shareProgress.getTotalFileCount(),
                    shareProgress.getOverallProgressBytes(),
                    shareProgress.getOverallTotalBytes()), TAG);
        return mediaData;
    }
}
