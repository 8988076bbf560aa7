/*
 * Records a set of remote files as a media row plus one content row per file in a content
 * provider, then drives uploads, downloads, pauses and cancels of that media through a separate
 * service started by explicit intents. Each intent carries a Messenger whose handler gets the
 * service's replies and turns them into asynchronous provider updates and replies to the
 * requester. The usual order is insert() to create the rows, then upload() or download() with the
 * resulting media id. An upload first updates the media row asynchronously, and only its
 * completion callback starts the service. When the upload succeeds, the content rows are read
 * back, encoded as a JSON chat message and handed to FreeMessageService. All instance work shares
 * one singleton, its query handler and its notification Messenger.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;
import com.samsung.android.coreapps.chat.model.chat.MediaChat;
import com.samsung.android.coreapps.chat.model.file.FileContent;
import com.samsung.android.coreapps.chat.model.file.RShare;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide singleton. The static insert helpers work without an instance. The request and
 * notification methods rely on the instance's handler and messenger, so their callbacks run on the
 * looper of the thread that first called getInstance.
 */
public class FileTransactionManager {

	private static final String TAG = FileTransactionManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance with no locking, so the first call is expected to come from a
	 * thread with a looper.
	 */
	private static FileTransactionManager sInstance = null;

	/**
	 * Gets the service's replies through mNotificationMessenger. The what codes match the
	 * extra_req values sent out: 2001 download, 2002 pause, 2003 cancel and 2015 upload. Any other
	 * code is ignored. A Handler built without a looper argument binds to the looper of the
	 * constructing thread.
	 */
	private Handler mNotificationHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			FLog.i("mNotificationHandler. message.what: " + message.what, TAG);
			switch (message.what) {
			case 2001:
				handleDownloadNotification(message);
				break;
			case 2002:
				handlePauseNotification(message);
				break;
			case 2003:
				handleCancelNotification(message);
				break;
			case 2015:
				handleUploadNotification(message);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request messages waiting for an automatic retry. pollAutoRetryRequest matches them by the
	 * media_id long in their data bundle.
	 */
	private final LinkedList<Message> mAutoRetryWaitingList = new LinkedList<Message>();

	/**
	 * Runs provider queries and updates off the calling thread. Each call passes a FileQuery
	 * token, and the completion callbacks in FileQueryHandler switch on that token.
	 */
	private FileQueryHandler mQueryHandler = null;

	/**
	 * Wraps mNotificationHandler and is put into every service intent as extra_client_callback, so
	 * replies come back to this instance.
	 */
	private Messenger mNotificationMessenger = null;

	private FileTransactionManager() {
		mQueryHandler = new FileQueryHandler(CommonApplication.getContext().getContentResolver());
		mNotificationMessenger = new Messenger(mNotificationHandler);
	}

	/**
	 * Returns the single shared instance, building the query handler and messenger on first use.
	 */
	public static FileTransactionManager getInstance() {
		if (sInstance == null) {
			sInstance = new FileTransactionManager();
		}

		return sInstance;
	}

	/**
	 * Two-step insert: the media row first, then its content rows. Returns the media row Uri only
	 * when both steps succeed and null otherwise. When the second step fails, the media row from
	 * the first step is not removed here.
	 */
	public static Uri insert(ArrayList<FileContent> fileContentList, long senderDuid) {
		Uri mediaUri = insertMedia(fileContentList, senderDuid);
		if (mediaUri == null) {
			FLog.e("insert. Failed to insert media.", TAG);
			mediaUri = null;
		} else {
			boolean result = insertMediaContents(mediaUri, fileContentList);
			if (result == false) {
				FLog.e("insert. Failed to insert mediaContents.", TAG);
				mediaUri = null;
			}
		}

		return mediaUri;
	}

	/**
	 * Builds and inserts the media row into the inbox table. Returns null on an empty list or on
	 * any exception, because the errors are caught and only logged. Example: two files of 1000 and
	 * 2500 bytes give content_cnt 2 and size 3500.
	 */
	private static Uri insertMedia(ArrayList<FileContent> fileContentList, long senderDuid) {
		Uri mediaUri = null;

		try {
			// An empty list is rejected here, so no media row is ever created without contents.
			if (fileContentList.size() == 0) {
				throw new IllegalArgumentException("fileContentList is empty.");
			}
			ContentValues mediaValues = new ContentValues();
			// The sender duid is stored in decimal string form, for example 123 becomes "123".
			mediaValues.put("recipient_ids", String.valueOf(senderDuid));
			mediaValues.put("content_cnt", fileContentList.size());
			mediaValues.put("cid", "YOUR_CLIENT_ID");
			mediaValues.put("app", "freemsg");

			long size = 0;
			for (FileContent c : fileContentList) {
				size+= c.getSize();
			}
			mediaValues.put("size", size);

			FLog.i("insertMedia. numberOfFileContents: " + fileContentList.size()
					+ ", senderDuid: " + senderDuid + ", totalSize: " + size, TAG);

			ContentResolver resolver = CommonApplication.getContext().getContentResolver();
			// The returned Uri ends in the new row id, which insertMediaContents parses back out.
			mediaUri = resolver.insert(RShare.Media.Inbox.CONTENT_URI, mediaValues);
		} catch (IllegalArgumentException e) {
			FLog.e("insertMedia. " + e, TAG);
		} catch (Exception e) {
			FLog.e("insertMedia. " + e, TAG);
		}

		return mediaUri;
	}

	/**
	 * Inserts one content row per FileContent under the given media row as a single batch. Returns
	 * true only when the whole batch was applied, and false on any exception.
	 */
	private static boolean insertMediaContents(Uri mediaUri, ArrayList<FileContent> fileContentList) {
		boolean result = false;

		try {
			FLog.i("insertMediaContents. mediaUri: " + mediaUri
					+ ", fileContentList.size: " + fileContentList.size(), TAG);

			// parseId throws NumberFormatException when the last path segment is not a number and
			// UnsupportedOperationException for a non-hierarchical Uri. The catches below turn
			// both into a false result.
			long mediaId = ContentUris.parseId(mediaUri);
			Uri mediaContentUri = RShare.Media.Content.getMediaContentUri(mediaId);
			// Every insert in the batch goes to this Uri, so each row carries the
			// chunk_forced=true query parameter for the provider.
			Uri mediaContentUriWithChunkForced =
					mediaContentUri.buildUpon().appendQueryParameter("chunk_forced", "true").build();

			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

			for (FileContent fileContent : fileContentList) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mediaContentUriWithChunkForced);
				ContentValues contentValues = new ContentValues();
				contentValues.put("media_id", mediaId);
				contentValues.put("remote_uri", fileContent.getUrl());

				// The thumbnail URI is the remote URI with "_<width>" inserted before its query part
				int thumbnailWidthPixels = getThumbnailWidthPixels();
				// Example with width 760: ".../img.jpg?sig=ab" becomes ".../img.jpg_760?sig=ab". A
				// URL without "?" gets the suffix appended at its end.
				int queryStart = fileContent.getUrl().indexOf("?");
				// Only the first "?" splits the URL. A null URL throws NullPointerException here,
				// which makes the whole batch fail before anything is applied.
				if (queryStart < 0) {
					queryStart = fileContent.getUrl().length();
				}
				String leftPart = fileContent.getUrl().substring(0, queryStart);
				String rightPart = fileContent.getUrl().substring(queryStart, fileContent.getUrl().length());
				contentValues.put("thumbnail_uri", leftPart + "_" + String.valueOf(thumbnailWidthPixels) + rightPart);

				contentValues.put("content_type", fileContent.getType());
				contentValues.put("filename", fileContent.getName());
				contentValues.put("file_size", fileContent.getSize());
				builder.withValues(contentValues);
				ContentProviderOperation operation = builder.build();

				operationList.add(operation);

				FLog.i("insertMediaContents.", TAG);
				FLog.d("fileName: " + fileContent.getName() + ", fileSize: " + fileContent.getSize(), TAG);
			}

			ContentResolver resolver = CommonApplication.getContext().getContentResolver();
			// All operations go to the provider in one applyBatch call on this authority. A
			// RemoteException or OperationApplicationException ends in a false result.
			resolver.applyBatch("com.samsung.android.coreapps.rshare", operationList);

			result = true;
		} catch (NullPointerException e) {
			FLog.e("insertMediaContents. " + e, TAG);
		} catch (UnsupportedOperationException e) {
			FLog.e("insertMediaContents. " + e, TAG);
		} catch (NumberFormatException e) {
			FLog.e("insertMediaContents. " + e, TAG);
		} catch (RemoteException e) {
			FLog.e("insertMediaContents. " + e, TAG);
		} catch (OperationApplicationException e) {
			FLog.e("insertMediaContents. " + e, TAG);
		} catch (Exception e) {
			FLog.e("insertMediaContents. " + e, TAG);
		}

		return result;
	}

	/**
	 * Width used for the thumbnail suffix. The switch has only a default branch, so every device
	 * dpi yields 760; the dpi is read just for the log.
	 */
	private static int getThumbnailWidthPixels() {
		int widthPixels = 760; // For default
		int deviceDpi = DeviceUtils.getDeviceDpi();
		switch (deviceDpi) {
		default:
			break;
		}

		FLog.d("getThumbnailWidthPixels. deviceDpi: " + deviceDpi + ", widthPixels: " + widthPixels, TAG);
		return widthPixels;
	}

	/**
	 * Validates an upload request and, on success, updates the media row with cid and app
	 * asynchronously. The request bundle is the cookie of that update, and onUpdateComplete with
	 * TOKEN_UPDATE_MEDIA_TO_UPLOAD starts the service with it. Each failed check replies
	 * BAD_REQUEST with its message to the original request.
	 */
	public void upload(Message sendChatRequest) {
		String resultMsg = null;
		// The do/while(false) lets each check break out to the shared failure reply after the
		// loop. The success path returns before reaching it.
		do {
			if (sendChatRequest == null) {
				resultMsg = "Invalid sendChatRequest.";
				break;
			}

			Bundle sendChatRequestData = sendChatRequest.getData();
			if (sendChatRequestData == null) {
				resultMsg = "Invalid sendChatRequestData.";
				break;
			}

			ArrayList<String> extraKeys = new ArrayList<String>();
			// The key list is empty here, so checkIntentExtras returns null and the request passes
			// this step.
			resultMsg = checkIntentExtras(sendChatRequestData, extraKeys);
			if (TextUtils.isEmpty(resultMsg) == false) {
				break;
			}

			// When extra_media_uri is present, its id overwrites any media_id already in the
			// bundle. Example: a Uri ending in /42 sets media_id to 42.
			if (sendChatRequestData.containsKey("extra_media_uri")) {
				Uri mediaUri = sendChatRequestData.getParcelable("extra_media_uri");
				if (mediaUri == null) {
					resultMsg = "Invalid mediaUri.";
					break;
				}

				try {
					long mediaId = ContentUris.parseId(mediaUri);
					sendChatRequestData.putLong("media_id", mediaId);
					FLog.i("upload. media_id is set from extra_media_uri", TAG);
				} catch (UnsupportedOperationException e) {
					resultMsg = e.toString();
					break;
				} catch (NumberFormatException e) {
					resultMsg = e.toString();
					break;
				}
			}

			// A missing media_id reads as -1, and any negative id is rejected.
			long mediaId = sendChatRequestData.getLong("media_id", -1);
			if (mediaId < 0) {
				resultMsg = "Invalid mediaId: " + mediaId;
				break;
			}

			FLog.i("upload. mediaId: " + mediaId, TAG);

			Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
			ContentValues values = new ContentValues();
			values.put("cid", "YOUR_CLIENT_ID");
			values.put("app", "freemsg");
			// The update has no selection, so it targets only the row with this id. A result of 0
			// rows is reported as a failure in onUpdateComplete.
			mQueryHandler.startUpdate(FileQuery.TOKEN_UPDATE_MEDIA_TO_UPLOAD, sendChatRequestData, mediaUri, values, null, null);

			return;
		} while (false);

		FLog.e("upload. Failed uploading media because of resultMsg: " + resultMsg, TAG);
		FreeMessageBroadcaster.sendReply(sendChatRequest, ResultCode.BAD_REQUEST, resultMsg);
	}

	/**
	 * Validates a download request the same way as upload(), then starts the service directly
	 * without a provider update. Failures reply BAD_REQUEST to the original request.
	 */
	public void download(Message downloadRequest) {
		String resultMsg = null;
		do {
			if (downloadRequest == null) {
				resultMsg = "Invalid downloadRequest.";
				break;
			}

			Bundle downloadRequestData = downloadRequest.getData();
			if (downloadRequestData == null) {
				resultMsg = "Invalid downloadRequestData.";
				break;
			}

			ArrayList<String> extraKeys = new ArrayList<String>();
			resultMsg = checkIntentExtras(downloadRequestData, extraKeys);
			if (TextUtils.isEmpty(resultMsg) == false) {
				break;
			}

			if (downloadRequestData.containsKey("extra_media_uri")) {
				Uri mediaUri = downloadRequestData.getParcelable("extra_media_uri");
				if (mediaUri == null) {
					resultMsg = "Invalid mediaUri.";
					break;
				}

				try {
					long mediaId = ContentUris.parseId(mediaUri);
					downloadRequestData.putLong("media_id", mediaId);
					FLog.i("download. media_id is set from extra_media_uri", TAG);
				} catch (UnsupportedOperationException e) {
					resultMsg = e.toString();
					break;
				} catch (NumberFormatException e) {
					resultMsg = e.toString();
					break;
				}
			}

			long mediaId = downloadRequestData.getLong("media_id", -1);
			if (mediaId < 0) {
				resultMsg = "Invalid mediaId: " + mediaId;
				break;
			}

			ArrayList<Integer> contentIdList = downloadRequestData.getIntegerArrayList("extra_content_id_list");
			// A missing or empty id list is removed from the bundle, so the service gets no list
			// and downloads every content of the media.
			if (contentIdList == null || contentIdList.size() == 0) {
				downloadRequestData.remove("extra_content_id_list");
				FLog.i("download. Invalid contentIdList so download all.", TAG);
			}

			startDownloadTransaction(downloadRequestData);

			return;
		} while (false);

		FLog.e("download. Failed downloading media because of resultMsg: " + resultMsg, TAG);
		FreeMessageBroadcaster.sendReply(downloadRequest, ResultCode.BAD_REQUEST, resultMsg);
	}

	/**
	 * Validates like upload(), but failures are only logged and no reply is sent. On success it
	 * asks the service to pause with code 2002, and the outcome arrives in
	 * handlePauseNotification.
	 */
	public void pause(Message pauseRequest) {
		do {
			if (pauseRequest == null) {
				FLog.e("pause. Invalid pauseRequest.", TAG);
				break;
			}

			Bundle pauseRequestData = pauseRequest.getData();
			if (pauseRequestData == null) {
				FLog.e("pause. Invalid pauseRequestData.", TAG);
				break;
			}

			ArrayList<String> extraKeys = new ArrayList<String>();
			String resultMsg = checkIntentExtras(pauseRequestData, extraKeys);
			if (TextUtils.isEmpty(resultMsg) == false) {
				FLog.e("pause. " + resultMsg, TAG);
				break;
			}

			if (pauseRequestData.containsKey("extra_media_uri")) {
				Uri mediaUri = pauseRequestData.getParcelable("extra_media_uri");
				if (mediaUri == null) {
					FLog.e("pause. Invalid mediaUri.", TAG);
					break;
				}

				try {
					long mediaId = ContentUris.parseId(mediaUri);
					pauseRequestData.putLong("media_id", mediaId);
					FLog.i("pause. media_id is set from extra_media_uri", TAG);
				} catch (UnsupportedOperationException e) {
					FLog.e("pause. " + e.toString(), TAG);
					break;
				} catch (NumberFormatException e) {
					FLog.e("pause. " + e.toString(), TAG);
					break;
				}
			}

			long mediaId = pauseRequestData.getLong("media_id", -1);
			if (mediaId < 0) {
				FLog.e("pause. Invalid mediaId: " + mediaId, TAG);
				break;
			}

			Intent intent = new Intent();
			intent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.rshare.transaction.RShareService");
			intent.putExtra("extra_req", 2002);
			intent.putExtra("extra_client_callback", mNotificationMessenger);
			// putExtras runs after the two putExtra calls, so a request bundle that already holds
			// extra_req or extra_client_callback replaces those values.
			intent.putExtras(pauseRequestData);

			CommonApplication.getContext().startService(intent);

			FLog.i("pause. Request RemoteShare pause uploading/downloading files belong to media: " + mediaId, TAG);

			return;
		} while (false);
	}

	/**
	 * Same validation as pause(). Failures are only logged, and a valid request goes to
	 * startCancelTransaction.
	 */
	public void cancel(Message cancelRequest) {
		do {
			if (cancelRequest == null) {
				FLog.e("cancel. Invalid cancelRequest.", TAG);
				break;
			}

			Bundle cancelRequestData = cancelRequest.getData();
			if (cancelRequestData == null) {
				FLog.e("cancel. Invalid cancelRequestData.", TAG);
				break;
			}

			ArrayList<String> extraKeys = new ArrayList<String>();
			String resultMsg = checkIntentExtras(cancelRequestData, extraKeys);
			if (TextUtils.isEmpty(resultMsg) == false) {
				FLog.e("cancel. " + resultMsg, TAG);
				break;
			}

			if (cancelRequestData.containsKey("extra_media_uri")) {
				Uri mediaUri = cancelRequestData.getParcelable("extra_media_uri");
				if (mediaUri == null) {
					FLog.e("cancel. Invalid mediaUri.", TAG);
					break;
				}

				try {
					long mediaId = ContentUris.parseId(mediaUri);
					cancelRequestData.putLong("media_id", mediaId);
					FLog.i("cancel. media_id is set from extra_media_uri", TAG);
				} catch (UnsupportedOperationException e) {
					FLog.e("cancel. " + e.toString(), TAG);
					break;
				} catch (NumberFormatException e) {
					FLog.e("cancel. " + e.toString(), TAG);
					break;
				}
			}

			long mediaId = cancelRequestData.getLong("media_id", -1);
			if (mediaId < 0) {
				FLog.e("cancel. Invalid mediaId: " + mediaId, TAG);
				break;
			}

			startCancelTransaction(cancelRequestData);

			return;
		} while (false);
	}

	/**
	 * Queries the ids of every freemsg media whose status is not 201. onQueryComplete with
	 * TOKEN_QUERY_MEDIA_ALL then starts one cancel per row.
	 */
	public void cancelAll() {
		FLog.i("cancelAll.", TAG);

		String selection = "app = 'freemsg' AND status != 201";
		mQueryHandler.startQuery(FileQuery.TOKEN_QUERY_MEDIA_ALL, null, RShare.Media.CONTENT_URI,
				FileQuery.MediaAll.PROJECTION, selection, null, null);
	}

	/**
	 * Queries freemsg media with status 300 or 100. When at least one row comes back,
	 * onQueryComplete schedules the auto-retry-available broadcast.
	 */
	public void checkNeedAutoRetry() {
		FLog.i("checkNeedAutoRetry.", TAG);

		String selection = "app = 'freemsg' AND status IN (300, 100)";
		mQueryHandler.startQuery(FileQuery.TOKEN_QUERY_MEDIA_NEED_AUTO_RETRY, null, RShare.Media.CONTENT_URI,
				FileQuery.MediaNeedAutoRetry.PROJECTION, selection, null, null);
	}

	/**
	 * Only logs; no retry is performed and mAutoRetryWaitingList is not touched.
	 */
	public void autoRetry() {
		FLog.i("autoRetry. Auto Retry is not supported.", TAG);
	}

	public void onAutoRetryTimeOut(Bundle timerData) {
		FLog.e("onAutoRetryTimeOut. Auto Retry is not supported.", TAG);
	}

	/**
	 * Starts the upload in the service with request code 2015. Replies reach
	 * handleUploadNotification through the messenger. A null bundle or negative media_id is only
	 * logged.
	 */
	private void startUploadTransaction(Bundle requestData) {
		do {
			if (requestData == null) {
				FLog.i("startUploadTransaction. Invalid requestData.", TAG);
				break;
			}

			long mediaId = requestData.getLong("media_id", -1);
			if (mediaId < 0) {
				FLog.i("startUploadTransaction. Invalid mediaId.", TAG);
				break;
			}

			FLog.i("startUploadTransaction. Request RemoteShare upload files belong to mediaId: " + mediaId, TAG);

			Intent intent = new Intent();
			intent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.rshare.transaction.RShareService");
			intent.putExtra("extra_req", 2015);
			intent.putExtra("extra_client_callback", mNotificationMessenger);
			intent.putExtras(requestData);

			CommonApplication.getContext().startService(intent);

			return;
		} while (false);
	}

	/**
	 * Starts the download with request code 2001. An extra_content_id_list left in the bundle
	 * limits the download to those contents.
	 */
	private void startDownloadTransaction(Bundle requestData) {
		do {
			if (requestData == null) {
				FLog.i("startDownloadTransaction. Invalid requestData.", TAG);
				break;
			}

			long mediaId = requestData.getLong("media_id", -1);
			if (mediaId < 0) {
				FLog.i("startDownloadTransaction. Invalid mediaId.", TAG);
				break;
			}

			ArrayList<Integer> contentIdList = requestData.getIntegerArrayList("extra_content_id_list");

			FLog.i("startDownloadTransaction. Request RemoteShare download files belong to mediaId: " + mediaId
					+ ", contentIdList: " + contentIdList, TAG);

			Intent intent = new Intent();
			intent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.rshare.transaction.RShareService");
			intent.putExtra("extra_req", 2001);
			intent.putExtra("extra_client_callback", mNotificationMessenger);
			intent.putExtras(requestData);

			CommonApplication.getContext().startService(intent);

			return;
		} while (false);
	}

	/**
	 * Sends cancel code 2003 for one media id. Both cancel() and each row found by cancelAll come
	 * through here.
	 */
	private void startCancelTransaction(Bundle requestData) {
		do {
			if (requestData == null) {
				FLog.i("startCancelTransaction. Invalid requestData.", TAG);
				break;
			}

			long mediaId = requestData.getLong("media_id", -1);
			if (mediaId < 0) {
				FLog.i("startCancelTransaction. Invalid mediaId.", TAG);
				break;
			}

			FLog.i("startCancelTransaction. Request RemoteShare cancel uploading/downloading files belong to media: " + mediaId, TAG);

			Intent intent = new Intent();
			intent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.rshare.transaction.RShareService");
			intent.putExtra("extra_req", 2003);
			intent.putExtra("extra_client_callback", mNotificationMessenger);
			intent.putExtras(requestData);

			CommonApplication.getContext().startService(intent);

			return;
		} while (false);
	}

	/**
	 * Handles the service's upload replies, using arg1 as the result code. 1 only logs. 2 writes
	 * file and media progress into the provider. 0 marks the media done and reads its contents
	 * back to build the completion message. Every other code, including -10, sends that code back
	 * as the reply.
	 */
	private void handleUploadNotification(Message notification) {
		do {
			if (notification == null) {
				FLog.e("handleUploadNotification. Invalid notification.", TAG);
				break;
			}

			Bundle notificationData = notification.getData();
			if (notificationData == null) {
				FLog.e("handleUploadNotification. Invalid notificationData.", TAG);
				break;
			}

			int resultCode = notification.arg1;
			long reqId = notificationData.getLong("extra_req_id", -1);
			long mediaId = notificationData.getLong("media_id", -1);

			switch (resultCode) {
			case 1:
				FLog.i("handleUploadNotification. Started uploading media: " + mediaId, TAG);
				return;
			case 2: {
				String fileName = notificationData.getString("extra_progress_file_name");

				FLog.i("handleUploadNotification. Uploading belongs to media: " + mediaId, TAG);
				FLog.d(fileName, TAG);

				String contentStatusUriString = notificationData.getString("extra_progress_content_data");
				FLog.i("RESULT PROGRESS: "+contentStatusUriString, TAG);
				// A missing content status Uri skips the content update. An invalid size or byte
				// count returns at once, which also skips the media progress update below.
				if (!TextUtils.isEmpty(contentStatusUriString)) {
					FLog.i("handleUploadNotification. contentStatusUriString: " + contentStatusUriString, TAG);

					long fileSize = notificationData.getLong("extra_progress_total_file_length", 0);
					if (fileSize <= 0) {
						FLog.e("handleUploadNotification. Invalid fileSize.", TAG);
						return;
					}

					long fileProgressBytes = notificationData.getLong("extra_progress_byte", 0);
					if (fileProgressBytes <= 0) {
						FLog.e("handleUploadNotification. Invalid fileProgressBytes.", TAG);
						return;
					}

					FLog.i("handleUploadNotification. file progress( " + fileProgressBytes + " / " + fileSize + " )", TAG);

					Uri contentStatusUri = Uri.parse(contentStatusUriString);
					// The thread id travels to the provider as a thread_id query parameter on the
					// status Uri.
					if (notificationData.containsKey("extra_thread_id")) {
						Uri.Builder uriBuilder = contentStatusUri.buildUpon();
						uriBuilder.appendQueryParameter("thread_id", String.valueOf(notificationData.getLong("extra_thread_id")));
						contentStatusUri = uriBuilder.build();
					}
					ContentValues values = new ContentValues();
					values.put("bytes_transf", fileProgressBytes);
					// The content is marked status 3 once all its bytes are sent. Example: 500 of
					// 500 bytes writes status 3, while 499 of 500 writes only bytes_transf.
					if (fileSize == fileProgressBytes) {
						values.put("status", 3);
					}
					mQueryHandler.startUpdate(FileQuery.TOKEN_UPDATE_CONTENT_STATUS, null, contentStatusUri, values, null, null);
				}

				// Media-level totals for uploads come from extra_media_size and
				// extra_progress_media_bytes. Both must be positive, or nothing is written.
				String mediaStatusUriString = notificationData.getString("extra_media_data_str");
				if (!TextUtils.isEmpty(mediaStatusUriString)) {
					FLog.i("handleUploadNotification. mediaStatusUriString: " + mediaStatusUriString, TAG);

					long mediaSize = notificationData.getLong("extra_media_size", 0);
					if (mediaSize <= 0) {
						FLog.e("handleUploadNotification. Invalid mediaSize.", TAG);
						return;
					}

					long mediaProgressBytes = notificationData.getLong("extra_progress_media_bytes", 0);
					if (mediaProgressBytes <= 0) {
						FLog.e("handleUploadNotification. Invalid mediaProgressBytes.", TAG);
						return;
					}

					FLog.i("handleUploadNotification. media progress( " + mediaProgressBytes + " / " + mediaSize + " )", TAG);

					Uri mediaStatusUri = Uri.parse(mediaStatusUriString);
					if (notificationData.containsKey("extra_thread_id")) {
						Uri.Builder uriBuilder = mediaStatusUri.buildUpon();
						uriBuilder.appendQueryParameter("thread_id", String.valueOf(notificationData.getLong("extra_thread_id")));
						mediaStatusUri = uriBuilder.build();
					}
					ContentValues values = new ContentValues();
					values.put("bytes_transf", mediaProgressBytes);
					mQueryHandler.startUpdate(FileQuery.TOKEN_UPDATE_MEDIA_STATUS, null, mediaStatusUri, values, null, null);
				}

				return;
			}
			case 0: {
				FLog.i("handleUploadNotification. Succeeded uploading media: " + mediaId, TAG);

				String mediaStatusUriString = notificationData.getString("extra_media_data_str");
				if (!TextUtils.isEmpty(mediaStatusUriString)) {
					FLog.i("handleUploadNotification. mediaStatusUriString: " + mediaStatusUriString, TAG);

					Uri mediaStatusUri = Uri.parse(mediaStatusUriString);
					if (notificationData.containsKey("extra_thread_id")) {
						Uri.Builder uriBuilder = mediaStatusUri.buildUpon();
						uriBuilder.appendQueryParameter("thread_id", String.valueOf(notificationData.getLong("extra_thread_id")));
						mediaStatusUri = uriBuilder.build();
					}
					ContentValues values = new ContentValues();
					// On success the media row gets status 3; no bytes_transf is written here.
					values.put("status", 3);
					mQueryHandler.startUpdate(FileQuery.TOKEN_UPDATE_MEDIA_STATUS, null, mediaStatusUri, values, null, null);
				}

				// The Messenger is dropped first because this bundle becomes the query cookie and
				// is later copied into the completion intent.
				notificationData.remove("extra_client_callback");
				Uri mediaContentUri = RShare.Media.Content.getMediaContentUri(mediaId);
				// The completion callback turns these content rows plus the cookie bundle into the
				// JSON chat message for FreeMessageService.
				mQueryHandler.startQuery(FileQuery.TOKEN_QUERY_MEDIA_CONTENTS, notificationData, mediaContentUri,
						FileQuery.MediaContents.PROJECTION, null, null, null);

				return;
			}
			case -10:
				FLog.e("handleUploadNotification. Failed uploading media: " + mediaId + " because of no network connection.", TAG);
				break;
			default:
				break;
			}

			// Failure path for every code other than 1, 2 and 0. The reply uses the service's code
			// as is.
			FLog.e("handleUploadNotification. Failed uploading media: " + mediaId + " because of resultCode: " + resultCode, TAG);
			notificationData.remove("extra_client_callback");
			notification.setData(notificationData);
			FreeMessageBroadcaster.sendReply(notification, resultCode, null);

			return;
		} while (false);
	}

	/**
	 * Same flow as handleUploadNotification, but media totals use download-specific keys. A
	 * success replies SERVER_SUCCESS directly, with no content query.
	 */
	private void handleDownloadNotification(Message notification) {
		do {
			if (notification == null) {
				FLog.e("handleDownloadNotification. Invalid notification.", TAG);
				break;
			}

			Bundle notificationData = notification.getData();
			if (notificationData == null) {
				FLog.e("handleDownloadNotification. Invalid notificationData.", TAG);
				break;
			}

			int resultCode = notification.arg1;
			long reqId = notificationData.getLong("extra_req_id", -1);
			long mediaId = notificationData.getLong("media_id", -1);

			switch (resultCode) {
			case 1:
				FLog.i("handleDownloadNotification. Started downloading media: " + mediaId, TAG);
				return;
			case 2: {
				String fileName = notificationData.getString("extra_progress_file_name");

				FLog.i("handleDownloadNotification. Downloading belongs to media: " + mediaId, TAG);
				FLog.d(fileName, TAG);

				String contentStatusUriString = notificationData.getString("extra_progress_content_data");
				if (!TextUtils.isEmpty(contentStatusUriString)) {
					FLog.i("handleDownloadNotification. contentStatusUriString: " + contentStatusUriString, TAG);

					long fileSize = notificationData.getLong("extra_progress_total_file_length", 0);
					if (fileSize <= 0) {
						FLog.e("handleDownloadNotification. Invalid fileSize.", TAG);
						return;
					}

					long fileProgressBytes = notificationData.getLong("extra_progress_byte", 0);
					if (fileProgressBytes <= 0) {
						FLog.e("handleDownloadNotification. Invalid fileProgressBytes.", TAG);
						return;
					}

					FLog.i("handleDownloadNotification. file progress( " + fileProgressBytes + " / " + fileSize + " )", TAG);

					Uri contentStatusUri = Uri.parse(contentStatusUriString);
					if (notificationData.containsKey("extra_thread_id")) {
						Uri.Builder uriBuilder = contentStatusUri.buildUpon();
						uriBuilder.appendQueryParameter("thread_id", String.valueOf(notificationData.getLong("extra_thread_id")));
						contentStatusUri = uriBuilder.build();
					}
					ContentValues values = new ContentValues();
					values.put("bytes_transf", fileProgressBytes);
					if (fileSize == fileProgressBytes) {
						values.put("status", 3);
					}
					mQueryHandler.startUpdate(FileQuery.TOKEN_UPDATE_CONTENT_STATUS, null, contentStatusUri, values, null, null);
				}

				String mediaStatusUriString = notificationData.getString("extra_media_data_str");
				if (!TextUtils.isEmpty(mediaStatusUriString)) {
					FLog.i("handleDownloadNotification. mediaStatusUriString: " + mediaStatusUriString, TAG);

					// The download keys extra_progress_total_download_length and
					// extra_progress_total_download_bytes differ from the upload ones.
					long mediaSize = notificationData.getLong("extra_progress_total_download_length", 0);
					if (mediaSize <= 0) {
						FLog.e("handleDownloadNotification. Invalid mediaSize.", TAG);
						return;
					}

					long mediaProgressBytes = notificationData.getLong("extra_progress_total_download_bytes", 0);
					if (mediaProgressBytes <= 0) {
						FLog.e("handleDownloadNotification. Invalid mediaProgressBytes.", TAG);
						return;
					}

					FLog.i("handleDownloadNotification. media progress( " + mediaProgressBytes + " / " + mediaSize + " )", TAG);

					Uri mediaStatusUri = Uri.parse(mediaStatusUriString);
					if (notificationData.containsKey("extra_thread_id")) {
						Uri.Builder uriBuilder = mediaStatusUri.buildUpon();
						uriBuilder.appendQueryParameter("thread_id", String.valueOf(notificationData.getLong("extra_thread_id")));
						mediaStatusUri = uriBuilder.build();
					}
					ContentValues values = new ContentValues();
					values.put("bytes_transf", mediaProgressBytes);
					mQueryHandler.startUpdate(FileQuery.TOKEN_UPDATE_MEDIA_STATUS, null, mediaStatusUri, values, null, null);
				}

				return;
			}
			case 0: {
				FLog.i("handleDownloadNotification. Succeeded downloading media: " + mediaId, TAG);

				String mediaStatusUriString = notificationData.getString("extra_media_data_str");
				if (!TextUtils.isEmpty(mediaStatusUriString)) {
					FLog.i("handleDownloadNotification. mediaStatusUriString: " + mediaStatusUriString, TAG);

					Uri mediaStatusUri = Uri.parse(mediaStatusUriString);
					if (notificationData.containsKey("extra_thread_id")) {
						Uri.Builder uriBuilder = mediaStatusUri.buildUpon();
						uriBuilder.appendQueryParameter("thread_id", String.valueOf(notificationData.getLong("extra_thread_id")));
						mediaStatusUri = uriBuilder.build();
					}
					ContentValues values = new ContentValues();
					values.put("status", 3);
					mQueryHandler.startUpdate(FileQuery.TOKEN_UPDATE_MEDIA_STATUS, null, mediaStatusUri, values, null, null);
				}

				notificationData.remove("extra_client_callback");
				notification.setData(notificationData);
				// The bundle without its Messenger goes back to the requester as a success reply.
				FreeMessageBroadcaster.sendReply(notification, ResultCode.SERVER_SUCCESS, null);

				return;
			}
			case -10:
				FLog.e("handleDownloadNotification. Failed downloading media: " + mediaId + " because of no network connection.", TAG);
				break;
			default:
				break;
			}

			FLog.e("handleDownloadNotification. Failed downloading media: " + mediaId + " because of resultCode: " + resultCode, TAG);
			notificationData.remove("extra_client_callback");
			notification.setData(notificationData);
			// Code 6 from the service is reported to the requester as -11. Example: arg1 6 sends
			// -11, while arg1 -10 is sent unchanged.
			if (resultCode == 6) {
				resultCode = -11;
			}
			FreeMessageBroadcaster.sendReply(notification, resultCode, null);

			return;
		} while (false);
	}

	/**
	 * Only logs the pause outcome; no reply or provider update is made. getLong without a default
	 * reads a missing media_id as 0.
	 */
	private void handlePauseNotification(Message notification) {
		do {
			if (notification == null) {
				FLog.e("handlePauseNotification. Invalid notification.", TAG);
				break;
			}

			Bundle notificationData = notification.getData();
			if (notificationData == null) {
				FLog.e("handlePauseNotification. Invalid notificationData.", TAG);
				break;
			}

			int resultCode = notification.arg1;
			long mediaId = notificationData.getLong("media_id");

			switch (resultCode) {
			case 0:
				FLog.i("handlePauseNotification. Succeeded pausing media: " + mediaId, TAG);
				break;
			default:
				FLog.e("handlePauseNotification. Failed pausing media: " + mediaId + " because of resultCode: " + resultCode, TAG);
				break;
			}

			return;
		} while (false);
	}

	/**
	 * Only logs the cancel outcome, with the same missing media_id behaviour as
	 * handlePauseNotification.
	 */
	private void handleCancelNotification(Message notification) {
		do {
			if (notification == null) {
				FLog.e("handleCancelNotification. Invalid notification.", TAG);
				break;
			}

			Bundle notificationData = notification.getData();
			if (notificationData == null) {
				FLog.e("handleCancelNotification. Invalid notificationData.", TAG);
				break;
			}

			int resultCode = notification.arg1;
			long mediaId = notificationData.getLong("media_id");

			switch (resultCode) {
			case 0:
				FLog.i("handleCancelNotification. Succeeded canceling media: " + mediaId, TAG);
				break;
			default:
				FLog.e("handleCancelNotification. Failed canceling media: " + mediaId + " because of resultCode: " + resultCode, TAG);
				break;
			}

			return;
		} while (false);
	}

	/**
	 * Finds the first waiting request whose data holds this media_id, removes it from the list and
	 * returns it. Entries with a null message or bundle are skipped, and null is returned when
	 * nothing matches.
	 */
	private Message pollAutoRetryRequest(long mediaId) {
		Message autoRetryRequest = null;

		{
			int waitingIndex = -1;

			for (int index = 0; index < mAutoRetryWaitingList.size(); ++index) {
				Message waitingRequest = mAutoRetryWaitingList.get(index);
				if (waitingRequest == null) {
					continue;
				}

				Bundle waitingRequestData = waitingRequest.getData();
				if (waitingRequestData == null) {
					continue;
				}

				long waitingMediaId = waitingRequestData.getLong("media_id", -1);

				if (mediaId == waitingMediaId) {
					waitingIndex = index;
					break;
				}
			}

			if (waitingIndex == -1) {
				FLog.i("pollAutoRetryRequest. No autoRetryRequest found.", TAG);
				return autoRetryRequest;
			}

			autoRetryRequest = mAutoRetryWaitingList.remove(waitingIndex);
		}

		return autoRetryRequest;
	}

	/**
	 * Returns null when every key is present. Otherwise it returns one message naming the missing
	 * keys in list order; for example, missing a and b gives "Intent should have a, b".
	 */
	private String checkIntentExtras(Bundle intentExtras, List<String> extraKeys) {
		String resultMsg = null;

		for (String extraKey: extraKeys) {
			if (intentExtras.containsKey(extraKey) == false) {
				if (TextUtils.isEmpty(resultMsg)) {
					resultMsg = "Intent should have " + extraKey;
				} else {
					resultMsg += ", " + extraKey;
				}
			}
		}

		return resultMsg;
	}

	/**
	 * Completion callbacks for mQueryHandler, dispatched by FileQuery token. AsyncQueryHandler
	 * delivers them on the looper of the thread that created it.
	 */
	private class FileQueryHandler extends AsyncQueryHandler {

		public FileQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			FLog.i("onQueryComplete. token: " + FileQuery.getTokenString(token), TAG);

			do {
				switch (token) {
				// The cookie is the upload notification bundle from handleUploadNotification's
				// success case.
				case FileQuery.TOKEN_QUERY_MEDIA_CONTENTS: {
					if (cookie == null) {
						FLog.e("onQueryComplete. Invalid cookie.", TAG);
						return;
					}

					Bundle requestData = (Bundle) cookie;

					if (cursor == null) {
						String resultMsg = "Invalid cursor.";
						FLog.e("onQueryComplete. " + resultMsg, TAG);
						// Errors here reply to the upload requester using code 2015, since the
						// original request message is no longer at hand.
						FreeMessageBroadcaster.sendReply(2015, requestData, ResultCode.BAD_REQUEST, resultMsg);
						return;
					}

					if (cursor.moveToFirst() == false) {
						String resultMsg = "Empty cursor.";
						FLog.e("onQueryComplete. " + resultMsg, TAG);
						FreeMessageBroadcaster.sendReply(2015, requestData, ResultCode.BAD_REQUEST, resultMsg);
						// This break leaves the switch, so no completion intent is sent and the
						// cursor is closed below.
						break;
					}

					FLog.i("onQueryComplete. " + cursor.getCount() + " rows in Cursor.", TAG);

					do {
						// Media type defaults to 0 and the chat text to null when the requester
						// did not supply them.
						int mediaType = requestData.getInt("extra_media_type", 0);

						String chatMsg = null;
						if (requestData.containsKey("extra_chat_msg")) {
							chatMsg = requestData.getString("extra_chat_msg");
						}

						ArrayList<FileContent> fileContents = new ArrayList<FileContent>();

						// One FileContent per content row, in cursor order; moveToFirst above
						// guarantees at least one.
						do {
							String remoteUri = cursor.getString(FileQuery.MediaContents.COL_REMOTE_URI);
							String contentType = cursor.getString(FileQuery.MediaContents.COL_CONTENT_TYPE);
							String fileName = cursor.getString(FileQuery.MediaContents.COL_FILE_NAME);
							long fileSize = cursor.getLong(FileQuery.MediaContents.COL_FILE_SIZE);

							FileContent fileContent = new FileContent(remoteUri, contentType, fileName, fileSize);
							fileContents.add(fileContent);
						} while (cursor.moveToNext());

						MediaChat mediaChat = new MediaChat(mediaType, chatMsg, fileContents, null, null, null, null);

						// disableHtmlEscaping keeps characters such as <, > and & literal in the
						// JSON instead of turning them into unicode escapes.
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						String mediaChatMsg = gson.toJson(mediaChat);
						// The JSON replaces the plain chat text under the same key, so the service
						// receives the full media message.
						requestData.putString("extra_chat_msg", mediaChatMsg);
						FLog.i("onQueryComplete. requestData is updated with mediaChatMsg: " + mediaChatMsg, TAG);
					} while(false);

					Intent intent = new Intent(CommonApplication.getContext(), FreeMessageService.class);
					intent.setAction("com.samsung.android.coreapps.chat.intent.ACTION_UPLOAD_COMPLETE_NOTI");
					intent.putExtras(requestData);
					// The session id is passed on as a string
					long sessionId = intent.getLongExtra("extra_session_id", 0);
					// getLongExtra gives 0 when the extra is missing or not a long, so in those
					// cases the extra is left as it is.
					if (sessionId != 0) {
						intent.removeExtra("extra_session_id");
						intent.putExtra("extra_session_id", String.valueOf(sessionId));
					}

					CommonApplication.getContext().startService(intent);

					break;
				}
				// Each media row found by cancelAll gets its own cancel request carrying only its
				// id.
				case FileQuery.TOKEN_QUERY_MEDIA_ALL:
					if (cursor == null) {
						FLog.e("onQueryComplete. Invalid cursor.", TAG);
						return;
					}

					if (cursor.moveToFirst() == false) {
						FLog.e("onQueryComplete. Empty cursor.", TAG);
						break;
					}

					FLog.i("onQueryComplete. " + cursor.getCount() + " rows in Cursor.", TAG);

					do {
						long mediaId = cursor.getLong(FileQuery.MediaAll.COL_ID);

						Bundle data = new Bundle();
						data.putLong("media_id", mediaId);

						startCancelTransaction(data);
					} while (cursor.moveToNext());

					break;
				case FileQuery.TOKEN_QUERY_MEDIA_NEED_AUTO_RETRY:
					if (cursor == null) {
						FLog.e("onQueryComplete. Invalid cursor.", TAG);
						return;
					}

					if (cursor.moveToFirst() == false) {
						FLog.e("onQueryComplete. Empty cursor.", TAG);
						break;
					}

					if (cursor.getCount() > 0) {
						FLog.i("onQueryComplete. FileTransferAutoRetry is needed.", TAG);
						// Any matching row schedules one broadcast with a 3000 ms delay and no
						// extras.
						FreeMessageBroadcaster.sendDelayed("com.samsung.android.coreapps.chat.intent.v2.ACTION_FILE_TRANSFER_AUTO_RETRY_AVAILABLE",
								null, 3000, PendingIntent.FLAG_UPDATE_CURRENT);
					}

					break;
				}

				// Reached after every case that breaks, closing the cursor. The early returns
				// above leave before this point.
				if (cursor.isClosed() == false) {
					cursor.close();
				}

				return;
			} while (false);
		}

		/**
		 * Here result is the number of rows the update changed.
		 */
		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			do {
				switch (token) {
				case FileQuery.TOKEN_UPDATE_MEDIA_TO_UPLOAD: {
					FLog.i("onUpdateComplete. token: " + FileQuery.getTokenString(token)
							+ ", result: " + result, TAG);

					if (cookie == null) {
						FLog.e("onUpdateComplete. Invalid cookie.", TAG);
						break;
					}

					Bundle requestData = (Bundle) cookie;
					// Zero rows means the media id did not match a row, so the requester gets
					// BAD_REQUEST with code 2015 and no upload is started.
					if (result < 1) {
						String resultMsg = "Failed to update media to upload";
						FLog.e("onUpdateComplete. " + resultMsg, TAG);
						FreeMessageBroadcaster.sendReply(2015, requestData, ResultCode.BAD_REQUEST, resultMsg);
						return;
					}

					long mediaId = requestData.getLong("media_id", -1);

					// The cookie bundle, holding media_id and the request's extras, becomes the
					// upload intent's extras.
					startUploadTransaction(requestData);

					break;
				}
				default:
					// Status updates from the notification handlers need no follow-up. They are
					// logged only when no row was changed.
					if (result < 1) {
						FLog.i("onUpdateComplete. token: " + FileQuery.getTokenString(token)
						+ ", result: " + result, TAG);
					}

					break;
				}

				return;
			} while (false);
		}
	}

	/**
	 * Token values tell completion callbacks apart: 1 to 3 for queries and 11 to 13 for updates.
	 * Each projection's COL_ values are positions in its PROJECTION array.
	 */
	public static class FileQuery {
		public static final int TOKEN_QUERY_MEDIA_CONTENTS = 1;
		public static final int TOKEN_QUERY_MEDIA_ALL = 2;
		public static final int TOKEN_QUERY_MEDIA_NEED_AUTO_RETRY = 3;
		public static final int TOKEN_UPDATE_MEDIA_TO_UPLOAD = 11;
		public static final int TOKEN_UPDATE_MEDIA_STATUS = 12;
		public static final int TOKEN_UPDATE_CONTENT_STATUS = 13;

		/**
		 * Turns a token into its constant name for log lines, or "Unknown token" for any other
		 * value.
		 */
		private static String getTokenString(int token) {
			String tokenString = null;

			switch (token) {
			case TOKEN_QUERY_MEDIA_CONTENTS:
				tokenString = "TOKEN_QUERY_MEDIA_CONTENTS";
				break;
			case TOKEN_QUERY_MEDIA_ALL:
				tokenString = "TOKEN_QUERY_MEDIA_ALL";
				break;
			case TOKEN_QUERY_MEDIA_NEED_AUTO_RETRY:
				tokenString = "TOKEN_QUERY_MEDIA_NEED_AUTO_RETRY";
				break;
			case TOKEN_UPDATE_MEDIA_TO_UPLOAD:
				tokenString = "TOKEN_UPDATE_MEDIA_TO_UPLOAD";
				break;
			case TOKEN_UPDATE_MEDIA_STATUS:
				tokenString = "TOKEN_UPDATE_MEDIA_STATUS";
				break;
			case TOKEN_UPDATE_CONTENT_STATUS:
				tokenString = "TOKEN_UPDATE_CONTENT_STATUS";
				break;
			default:
				tokenString = "Unknown token";
				break;
			}

			return tokenString;
		}

		public static class MediaContents {
			public static final String[] PROJECTION = {
				"_id",
				"remote_uri",
				"content_type",
				"filename",
				"file_size",
			};

			/**
			 * These indexes must match the PROJECTION order above, since onQueryComplete reads
			 * columns by position.
			 */
			public static final int COL_ID = 0;
			public static final int COL_REMOTE_URI = 1;
			public static final int COL_CONTENT_TYPE = 2;
			public static final int COL_FILE_NAME = 3;
			public static final int COL_FILE_SIZE = 4;
		}

		public static class MediaAll {
			public static final String[] PROJECTION = {
				"_id",
			};

			/**
			 * MediaAll reads only the media id, which cancelAll turns into cancel requests.
			 */
			public static final int COL_ID = 0;
		}

		public static class MediaNeedAutoRetry {
			public static final String[] PROJECTION = {
				"_id",
			};

			/**
			 * The rows are only counted in onQueryComplete; their ids are not read.
			 */
			public static final int COL_ID = 0;
		}
	}
}
