/*
 * Shares one stored media item and records the outcome. start() queries the media row for the id
 * taken from the intent, and the inner query handler then loads that media's content rows, builds
 * a ShareRequest from them and calls the share API with this object as its listener. The results
 * come back through the listener callbacks. onSuccess notifies the event listener, starts SMS
 * sending for recipients without push, and writes the token, status 200, directory and expiry to
 * the media row. onError maps the error code, notifies, and writes an error status. The share id
 * and directory from the first query live in fields that the second query reads, so the two
 * queries must run in that order.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;

import java.util.ArrayList;

public class ShareOnlyListener extends Constants implements UploadShareContentsListener{
    private static final String EMPTY_URI = "null";
	private static String TAG = ShareOnlyListener.class.getSimpleName();
	/**
	 * Receives a result code plus a Bundle carrying "media_id" from both onSuccess and onError.
	 */
	private EventListener mEventListener;
	private QueryHandler mQueryHandler;
	private ShareRequest.Builder mShareRequestBuilder;
	private ShareRequest mShareRequest;
	private String mDirectory;
	private Context mContext; 
	/**
	 * Holds this object so the inner query handler can pass the outer listener to the share API
	 * call.
	 */
	private ShareOnlyListener mShareListener;
    /**
     * Comes from "extra_media_id" and is -1 when that extra is absent; it also becomes the request
     * token that the callbacks use to pick the media row to update.
     */
    private long mMediaId;
    /**
     * Set by the media query and read when the request is built, so it is 0 if that query found no
     * row.
     */
    private long mShareId;
	
	
	
	public ShareOnlyListener(Context context, Intent intent, EventListener eventListener) {
		super();
		this.mContext = context;
		this.mEventListener = eventListener;
		// The -1 default makes queryForShare issue no query, so nothing further happens for that
		// instance.
		this.mMediaId = intent.getLongExtra("extra_media_id", -1);
		this.mQueryHandler = new QueryHandler(mContext.getContentResolver());
		this.mShareListener = this;
	}
	
	public void start() {
		queryForShare();
	}
	
	/**
	 * Chains the two asynchronous queries by token, so each completion decides the next step.
	 */
	private class QueryHandler extends RQueryHandler {
		
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}
		
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			
			// A null cursor is only logged, so the chain stops and no share request is made.
			if (cursor == null) {
				RLog.i("Cursor empty...token = " + token, TAG);

			} else {
				switch (token) {
				case TOKEN_MEDIA_INFO_SHARE_MEDIA:
				    // Media row loaded: remember share id and directory, then load its contents
				    RLog.i("Cursor Count = " + cursor.getCount(), TAG);
					// The query selects by _id, but if several rows came back the last one's share
					// id and directory would win; with no rows the fields keep their earlier
					// values.
					while(cursor.moveToNext()) {
						mShareId = cursor.getLong(cursor.getColumnIndex("share_id"));
						mDirectory = cursor.getString(cursor.getColumnIndex("dir"));
					}
				
                    Uri selectUri = RShare.ContentsView.CONTENT_URI;
                    // The id is a long concatenated into the clause, so no quoting or escaping is
                    // needed.
                    final String selectWhere = "media_id = " + mMediaId;
                    mQueryHandler.startQuery(TOKEN_CONTENT_INFO_SHARE_MEDIA, null, selectUri, Constants.CONTENT_PROJECTION, selectWhere, null, null);
					
					
					break;
					
				case TOKEN_CONTENT_INFO_SHARE_MEDIA:
				    RLog.i("Cursor Count = " + cursor.getCount(), TAG);
				    // An empty content set is logged and the share is abandoned with no callback
				    // to the event listener.
				    if (!cursor.moveToFirst()) {
                        RLog.e("Error in reading content info from DB", TAG);
                        break;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex("media_status"));
                    // 200 is the status onSuccess writes to the media row, so media that was
                    // already shared is not sent again.
                    if (status == 200) {
                        RLog.e("Already shared mid = " + mMediaId, TAG);
                        break;
                    }
                    String recipientIds, groupId, description, app;
                    String[] recipientList;

                    recipientIds  = cursor.getString(cursor.getColumnIndex("to_list"));
                    // The ";" separator splits a value such as "111;222" into two recipients.
                    recipientList = recipientIds.split(";");

                    // to_list holds the recipients' numbers; a share to them carries no group id.
                    groupId       = null;
                    // Media-level values such as size, count and app are read once from the first
                    // row, while the loop below reads per-content values from every row.
                    int mediaSize = cursor.getInt(cursor.getColumnIndex("size"));
                    description   = "new share request";

                    long durationTime = 0;
                    
                    int contentCount = cursor.getInt(cursor.getColumnIndex("content_cnt"));
                    app              = cursor.getString(cursor.getColumnIndex("app"));
                    
                    boolean silencePush = false;

                    String remoteUri, fileName, localUri, contentType;
                    int contentStatus;
                    ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
                    ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
                    try {
                        // moveToFirst already advanced the cursor, so it is rewound to before the
                        // first row; without this step the loop would skip the first content.
                        cursor.moveToPosition(-1);
                        while(cursor.moveToNext()) {
                            remoteUri     = cursor.getString(cursor.getColumnIndex("remote_uri"));
                            fileName      = cursor.getString(cursor.getColumnIndex("filename"));
                            localUri      = cursor.getString(cursor.getColumnIndex("local_file"));
                            contentStatus = cursor.getInt(cursor.getColumnIndex("content_status"));
                            contentType   = cursor.getString(cursor.getColumnIndex("content_type"));

                            ShareItem shareItem = new ShareItem();
                            shareItem.setWebUrl(remoteUri);
                            shareItem.setStatus(contentStatus);
                            shareItem.setFileName(fileName);
                            shareItem.setLocalUrl(localUri);

                            // For a web URL whose path ends in /abc with the query authCode=x, the
                            // token becomes "abc" and the auth code becomes "x"; items without a
                            // web URL get neither.
                            if (shareItem.getWebUrl() != null) {
                                Uri uri = Uri.parse(shareItem.getWebUrl());
                                shareItem.setAuthCode(uri.getQueryParameter("authCode"));
                                shareItem.setToken(uri.getLastPathSegment());
                            }

                            ContentItem contentItem = new ContentItem();
                            contentItem.setContentType(contentType);
                            contentItem.setOriginal(remoteUri);

                            shareItems.add(shareItem);
                            contentItems.add(contentItem);
                        }
                    } finally {
                        // The finally block closes the cursor even if reading throws, and the
                        // isClosed check below then avoids a second close.
                        cursor.close();
                    }

                    RLog.d(String.format("Content count = %d, Content items size = %d, "
                            + "group id = %s, recipient size = %d, share item size = %d, "
                            + "description = %s, duration = %d, media size = %d, "
                            + "request token = %d, share id = %d, app name = %s, "
                            + "directory = %s, silent push = %s",
                            contentCount, contentItems.size(), groupId, recipientList.length,
                            shareItems.size(), description, durationTime, mediaSize, mMediaId,
                            mShareId, app, mDirectory, silencePush), TAG);

                    // The request token is the media id, which is how onError and onSuccess find
                    // the row to update later.
                    mShareRequestBuilder = new ShareRequest.Builder();
                    mShareRequest = mShareRequestBuilder
                            .setContentCount(contentCount)
                            .addContentItems(contentItems)
                            .addGroupId(groupId)
                            .addRecipients(recipientList)
                            .addShareItems(shareItems)
                            .setDescription(description)
                            .setDurationTime(durationTime)
                            .setMediaSize(mediaSize)
                            .setRequestToken(mMediaId)
                            .setShareId(mShareId)
                            .setSharingAppName(app)
                            .setUploadDirectory(mDirectory)
                            .setSilencePush(silencePush)
                            .build();
                    // mShareRequest has to be assigned before this call, because getRequest
                    // exposes it and this object is the listener the API reports back to.
                    EnhancedShareWrapper.callAPI(API_SHARE_ONLY, mShareListener, null);

					break;
				default:
					break;
				}
				// Closes the cursor in the media-info and default branches; the content branch has
				// already closed it in its finally block.
				if (!cursor.isClosed())
					cursor.close();
			}
		}
	}
	/**
	 * Maps the three update tokens to readable names and maps any other value to "Invalid Token".
	 */
	private String token2str(int token) {
		switch (token) {
		case TOKEN_MEDIA_PROGRESS_UPDATE:
			return "TOKEN_MEDIA_PROGRESS_UPDATE";

		case TOKEN_MEDIA_STATUS_UPDATE:
			return "TOKEN_MEDIA_STATUS_UPDATE";

		case TOKEN_MEDIA_ERROR_UPDATE:
			return "TOKEN_MEDIA_ERROR_UPDATE";

		default:
			return "Invalid Token";
		}
	}
	
	private void queryForShare() {
		// A negative id, including the -1 default, skips the query entirely.
		if (mMediaId >= 0)
		{

			final String selectWhere = "_id = " + mMediaId;
			// A null projection loads every column of the media row, including share_id and dir.
			mQueryHandler.startQuery(TOKEN_MEDIA_INFO_SHARE_MEDIA,
					null, RShare.Media.CONTENT_URI, null,
					selectWhere, null, null);
		}	
	}

    @Override
    public void onPreparingShare(ShareResponse preparingShareResponse) {
        RLog.i("onPreparingShare....Preparing share..requestToken ::"
                + preparingShareResponse.getRequestToken(), TAG);
    }

    @Override
    public void onShareStarted(ShareResponse shareStartedResponse) {
        RLog.i("onShareStarted....Share started...requestToken ::"
                + shareStartedResponse.getRequestToken(), TAG);
    }

    @Override
    public void onProgress(ProgressResponse progress) {
		// We donot update progress for this type of wrapper
    }

    @Override
    public void onUploadCompleted(ShareResponse uploadCompletedResponse) {
        RLog.i("onUploadCompleted....Upload Completed...requestToken ::"
                + uploadCompletedResponse.getRequestToken(),TAG);
    }

    @Override
    public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
        RLog.i("onFileUploaded.. Uploaded file ::" + fileUploadedResponse.getPath(),TAG);
    }
     
    @Override
    public void onError(EnhancedShareErrorResponse error) {
        RLog.i("onError.... Error while sharing...Error Code :" + error.getErrorMessage(),TAG);
      
        // The converted code is used both for the event sent to the listener and for the value
        // stored in the "error" column.
        int errorCode = convertToRShareErrorCode(error.getErrorCode());
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        if (error.getErrorDetail() != null){
            mediaData.putString("extra_error_detail", error.getErrorDetail());
        }
        mEventListener.onEvent(errorCode, mediaData);

        ContentValues values = new ContentValues();
        values.put("error", errorCode);
        // Codes -10 and 4 both store status 300, with media_data_int2 set to 1 and 2 respectively;
        // every other code stores status 401.
        if (errorCode == -10)
        {
            values.put("status", 300);
            values.put("media_data_int2", 1);
        }
        else if(errorCode == 4)
        {
            values.put("status", 300);
            values.put("media_data_int2", 2);
        }
        else
        {
            values.put("status", 401);
        }
        // The row is chosen by the error's request token rather than mMediaId, and the request set
        // the two to the same value.
        mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null,
                ContentUris.withAppendedId(RShare.Media.CONTENT_URI, error.getRequestToken()),
                values, null, null);
        RLog.i("errorCode" + errorCode,  TAG);
    }

    @Override
    public void onSuccess(UploadShareContentsResponse uploadShareContentsResponse) {
        long reqToken = uploadShareContentsResponse.getRequestToken();
        RLog.i("onSuccess.... Share success.....requestToken ::" + reqToken, TAG);

        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        // The expiry is sent with the event here and is stored in the media row below.
        mediaData.putLong("expire_time" , uploadShareContentsResponse.expiry);
        mEventListener.onEvent(RShare.RESULT_SHARE_OK, mediaData);

        // get list which doesn't support push notification
        String[] recep = uploadShareContentsResponse.getNonPushableList();

        // The list of recipients without push is copied into an ArrayList for SmsData; an empty
        // list means no SMS service is started.
        ArrayList<String> smsRecepients = new ArrayList<String>();
        for (String recipient : recep) {
            smsRecepients.add(recipient);
        }       

        if (smsRecepients.isEmpty()) 
        {
            RLog.i("No recipients to need SMS", TAG);
        } 
        else 
        {
            String webUrl = uploadShareContentsResponse.getWebUrl();
            Long expireDate = uploadShareContentsResponse.getExpiry();
            // The content count in the SMS comes from the items in the response, not from
            // content_cnt in the database.
            int contentCount = uploadShareContentsResponse.getItems().size();
            SmsData smsData = new SmsData(webUrl, smsRecepients, expireDate, contentCount);
            Intent intent = SmsUtil.getSmsSendIntent(mContext, smsData);
            mContext.startService(intent);
        }

        ContentValues values = new ContentValues();
        values.put("token", uploadShareContentsResponse.getShareToken());
        // Writing 200 here is what makes the content query skip this media if a share is started
        // again.
        values.put("status", 200);
        values.put("dir", uploadShareContentsResponse.getSharedDirectory());
        values.put("expire_date", uploadShareContentsResponse.expiry);
        mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null,
                ContentUris.withAppendedId(RShare.Media.CONTENT_URI, reqToken),
                values, null, null);
    }
    /**
     * Returns null until the content query has completed and built the request.
     */
    public ShareRequest getRequest() {
        
        return mShareRequest;
    }

    
    
}
