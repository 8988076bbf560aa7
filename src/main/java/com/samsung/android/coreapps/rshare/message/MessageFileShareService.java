/*
 * Routes message-app requests to RShareService and turns its replies into message database updates
 * and broadcasts. onStartCommand checks permissions and the service-enabled preference, maps the
 * intent action to a local token with obtainRequest, and requires a media_id. A send first updates
 * the media row through mQueryHandler and starts the upload only in onUpdateComplete; downloads,
 * pauses and cancels are forwarded at once, and quota queries are answered by getQuotaStatus and a
 * broadcast. Each forwarded intent carries a Messenger on mHandler, which writes upload status and
 * progress into the message row, starts the share step after a successful upload, and broadcasts
 * RESP_SEND for errors and share results.
 */
package com.samsung.android.coreapps.rshare.message;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.notification.PermissionNotification;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.rshare.RQuota;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.transaction.RShareService;
import com.samsung.android.coreapps.rshare.util.Pref;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.QuotaInfo;

import java.util.ArrayList;

public class MessageFileShareService extends Service {

    public static final String TAG = MessageFileShareService.class.getSimpleName();

    /**
     * Shared preference singleton; its service-enabled flag is read on every start command, so
     * turning the feature off takes effect on the next request.
     */
    private static Pref sPref = Pref.getInstance();
    private Context mContext;
    private RQueryHandler mQueryHandler;
    /**
     * Local request codes returned by obtainRequest and reused as AsyncQueryHandler tokens; they
     * are separate from the RShare.TOKEN_REQ_* values that go into "extra_req" for RShareService.
     */
    private static final int TOKEN_REQ_SEND = 0;
    private static final int TOKEN_REQ_DOWNLOAD = 1;
    private static final int TOKEN_REQ_PAUSE_SEND = 2;
    private static final int TOKEN_REQ_CANCEL_SEND = 3;
    private static final int TOKEN_REQ_PAUSE_DOWNLOAD = 4;
    private static final int TOKEN_REQ_CANCEL_DOWNLOAD = 5;
    private static final int TOKEN_REQ_GET_QUATA = 6;

    @Override
    public void onCreate() {
        RLog.i("onCreate", TAG);
        super.onCreate();
        mContext = this;
        // Only a completed update with TOKEN_REQ_SEND leads anywhere: the upload request is built
        // here, so it always follows the write of the app name and message info into the media
        // row.
        mQueryHandler = new RQueryHandler(getContentResolver()) {
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                super.onUpdateComplete(token, cookie, result);
                switch (token) {
                    case TOKEN_REQ_SEND:
                        // The cookie is the request intent's extras passed to startUpdate; it is
                        // non-null because onStartCommand only gets this far when a media_id extra
                        // exists.
                        Bundle bundle = (Bundle) cookie;
                        long mediaId = bundle.getLong("media_id", -1);
                        // Replies from RShareService to this upload arrive at
                        // mHandler.handleMessage.
                        Messenger messenger = new Messenger(mHandler);
                        Intent intent = new Intent(MessageFileShareService.this, RShareService.class);
                        intent.putExtras(bundle);
                        intent.putExtra("extra_req", RShare.TOKEN_REQ_UPLOAD);
                        intent.putExtra("media_id", mediaId);
                        intent.putExtra("extra_client_callback", messenger);
                        startService(intent);

                        break;
                }
            }
        };

    }

    /**
     * Returns the quota status of the media: 0 = ok, 1 = over 1GB, 2 = quota exceeded.
     */
    private int getQuotaStatus(long mediaId)
    {
        int quata_status = 0;
        // Stays 0 when the cursor is null or the row is missing, so an unknown media id is checked
        // against the quota with a size of zero.
        long expectedSize = 0;
        String[] projection = new String[] {
                "recipient_ids",
                "size",
                "expire_date"
        };
        // The id is a long, so the selection is built by plain concatenation, e.g. "_id = 42".
        String selection =  "_id" +" = " + mediaId;
        Cursor cursor = mContext.getContentResolver().query(RShare.Media.CONTENT_URI, projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                // Only the size column is read; the other projected columns are fetched but unused
                // here.
                int index = cursor.getColumnIndex("size");
                expectedSize = cursor.getLong(index);
            }
            cursor.close();
        }

        // The limit is 1 * 1024^3 = 1,073,741,824 bytes; a file of exactly that size already gets
        // status 1, and RQuota is not consulted at all in that case.
        if (expectedSize >= 1l * 1024l * 1024l * 1024l) { // 1GB
            RLog.i("getQuotaStatus : file size : " + expectedSize + ", The size of selected files is over 1GB", TAG);
            quata_status = 1;
        } else {
        // Example: 900 MB already used plus a 200 MB file gives 1100 MB; against a 1024 MB total
        // quota that is >= the limit, so the status becomes 2. Reaching the quota exactly also
        // counts as exceeded.
        QuotaInfo quotaInfo = RQuota.get();
        long sentByte = quotaInfo.getByteUsage();
        long totalQuota = quotaInfo.getTotalQuota();
            long expectedByte = sentByte + expectedSize;
            RLog.i("getQuotaStatus : file size : " + expectedSize + ", Quota limit : expectedSize = " + expectedByte, TAG);
           if (expectedByte >= totalQuota) {
               quata_status = 2;
              RLog.i("getQuataStatus : Exceeded Quota", TAG);
           }
        }
        return quata_status;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns -1 for a null or unrecognised action; -1 matches no case in onStartCommand's switch,
     * so such a start does nothing after the media_id check.
     */
    private int obtainRequest(Intent intent) {
        int trigger = -1;
        String action = intent.getAction();

        if (action != null) {
            if (TextUtils.equals(MessageShare.Action.REQ_SEND, action)) {
                trigger = TOKEN_REQ_SEND;
            } else if (TextUtils.equals(MessageShare.Action.REQ_DOWNLOAD, action)) {
                trigger = TOKEN_REQ_DOWNLOAD;
            } else if (TextUtils.equals(MessageShare.Action.REQ_PAUSE_SEND, action)) {
                trigger = TOKEN_REQ_PAUSE_SEND;
            } else if (TextUtils.equals(MessageShare.Action.REQ_CANCEL_SEND, action)) {
                trigger = TOKEN_REQ_CANCEL_SEND;
            } else if (TextUtils.equals(MessageShare.Action.REQ_PAUSE_DOWNLOAD, action)) {
                trigger = TOKEN_REQ_PAUSE_DOWNLOAD;
            } else if (TextUtils.equals(MessageShare.Action.REQ_CANCEL_DOWNLOAD, action)) {
                trigger = TOKEN_REQ_CANCEL_DOWNLOAD;
            } else if (TextUtils.equals(MessageShare.Action.REQ_GET_QUATA, action)) {
                trigger = TOKEN_REQ_GET_QUATA;
            }
        }
        return trigger;
    }

    @Override
    public void onDestroy() {
        RLog.i("onDestroy", TAG);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RLog.i("onStartCommand", TAG);
        // Permission groups passed to the notification helper; the service path also asks for SMS,
        // which the incoming-media receiver does not.
        String[] TID_PERMISSION = {"EXTERNAL_STORAGE", "CONTACTS", "SMS"};
        PermissionNotification pn = PermissionNotification.getInstance();
        NotificationManager nm = (NotificationManager) CommonApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean b_granted = pn.show_permission_notification(CommonApplication.getContext(), nm, TID_PERMISSION);

        // A true result ends the command here, before the preference check and without calling
        // stopSelf.
        if (b_granted) {
            RLog.i("onStartCommand. PERMISSION_DENIED ", TAG);
            return START_NOT_STICKY;
        }
        RLog.i("onStartCommand. PERMISSION_GRANTED ", TAG);
        boolean serviceEnabled = sPref.getServiceEnabled();
        if (!serviceEnabled) {
            RLog.i("Easy share is disabled", TAG);
            // With the feature disabled, every request is dropped, including a null-intent start.
            stopSelf(startId);
            return START_NOT_STICKY;
        } else {
            // With no intent there is no request to route; NeedToResumeTask runs instead and this
            // start is stopped.
            if (intent == null) {
                NeedToResumeTask task = new NeedToResumeTask();
                task.execute();
                stopSelf(startId);
                return START_NOT_STICKY;
            }
        }

        int trigger = obtainRequest(intent);
        long mediaId = intent.getLongExtra("media_id", -1);
        // reason and requester stay -1 when absent and are then not copied into the forwarded
        // intents.
        int reason = intent.getIntExtra("extra_media_data1", -1);
        int requester = intent.getIntExtra("extra_media_data2", -1);

        RLog.i("trigger=" + trigger + " mediaId=" + mediaId, TAG);

        // Every request, quota queries included, needs a media id; without one nothing is done.
        if (mediaId == -1) {
            return START_NOT_STICKY;
        }

        Bundle bundle;
        // One Messenger on mHandler is shared by every branch, so all RShareService replies to
        // this service reach the same handler.
        Messenger messenger = new Messenger(mHandler);
        switch (trigger) {
            case TOKEN_REQ_SEND:
                Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
                RLog.i("uri = " + uri, TAG);
                ContentValues cv = new ContentValues();
                Gson gson = new Gson();
                // Absent extras give -1 in the numeric fields and a null session_id; Gson leaves
                // null fields out of the JSON by default.
                FMsgInfo msgInfo = new FMsgInfo();
                msgInfo.session_id = intent.getStringExtra(MessageShare.Extra.SESSION_ID);
                msgInfo.chat_type = intent.getIntExtra(MessageShare.Extra.CHAT_TYPE, -1);
                msgInfo.msg_id = intent.getLongExtra(MessageShare.Extra.MSG_ID, -1);
                msgInfo.msg_type = intent.getIntExtra(MessageShare.Extra.MSG_TYPE, -1);
                msgInfo.media_type = intent.getIntExtra(MessageShare.Extra.MEDIA_TYPE, -1);
                String extraInfo = gson.toJson(msgInfo);
                RLog.i("REQ_SEND " + extraInfo, TAG);
                // The media row is tagged as belonging to the message app and given the JSON
                // message info; the request extras ride along as the cookie for onUpdateComplete.
                cv.put("app", "app_message");
                cv.put("media_data_str2", extraInfo);
                // With a null selection, only the row addressed by the id-appended uri is updated.
                mQueryHandler.startUpdate(trigger, intent.getExtras(), uri, cv, null, null);
                break;

            case TOKEN_REQ_DOWNLOAD:
                Intent downloadIntent = new Intent(MessageFileShareService.this, RShareService.class);
                // All request extras are copied first, so the explicit putExtra calls below
                // override any keys with the same name.
                downloadIntent.putExtras(intent.getExtras());

                // Wi-Fi availability is sampled once, at the moment the request is handled.
                boolean chkNetworkStatus = ConnectivityUtils.isWifiAvailable();
                if (reason != -1) {
                    downloadIntent.putExtra("extra_media_data1", reason);
                }
                if (requester != -1) {
                    downloadIntent.putExtra("extra_media_data2", requester);
                }
                // Wi-Fi only download without Wi-Fi is paused instead of started
                if (reason == 1 && !chkNetworkStatus) {
                    downloadIntent.putExtra("extra_req", RShare.TOKEN_REQ_PAUSE_DOWNLOAD);
                } else {
                    downloadIntent.putExtra("extra_req", RShare.TOKEN_REQ_DOWNLOAD);

                }

                // The optional content id list is passed on unchanged; when absent, no list extra
                // is added.
                ArrayList<Integer> failedContentIdList = intent.getIntegerArrayListExtra("extra_content_id_list");
                if (failedContentIdList != null) {
                    downloadIntent.putExtra("extra_content_id_list", failedContentIdList);
                }
                downloadIntent.putExtra("media_id", mediaId);
                downloadIntent.putExtra("extra_client_callback", messenger);
                startService(downloadIntent);

                break;

            case TOKEN_REQ_PAUSE_SEND:
                Intent pauseIntent = new Intent(MessageFileShareService.this, RShareService.class);
                // Unlike the download branches, a paused send does not forward a content id list.
                pauseIntent.putExtras(intent.getExtras());
                pauseIntent.putExtra("extra_req", RShare.TOKEN_REQ_PAUSE_UPLOAD);
                if (reason != -1) {
                    pauseIntent.putExtra("extra_media_data1", reason);
                }
                if (requester != -1) {
                    pauseIntent.putExtra("extra_media_data2", requester);
                }
                pauseIntent.putExtra("media_id", mediaId);
                pauseIntent.putExtra("extra_client_callback", messenger);
                startService(pauseIntent);
                break;

            case TOKEN_REQ_CANCEL_SEND:
                Intent cancelIntent = new Intent(MessageFileShareService.this, RShareService.class);
                cancelIntent.putExtras(intent.getExtras());
                cancelIntent.putExtra("extra_req", RShare.TOKEN_REQ_CANCEL_UPLOAD);
                cancelIntent.putExtra("media_id", mediaId);
                cancelIntent.putExtra("extra_client_callback", messenger);
                startService(cancelIntent);
                break;

            case TOKEN_REQ_PAUSE_DOWNLOAD:
                Intent pauseDownIntent = new Intent(MessageFileShareService.this, RShareService.class);
                pauseDownIntent.putExtras(intent.getExtras());
                if (reason != -1) {
                    pauseDownIntent.putExtra("extra_media_data1", reason);
                }
                if (requester != -1) {
                    pauseDownIntent.putExtra("extra_media_data2", requester);
                }

                ArrayList<Integer> contentIdList = intent.getIntegerArrayListExtra("extra_content_id_list");
                if (contentIdList != null) {
                    pauseDownIntent.putExtra("extra_content_id_list", contentIdList);
                }

                pauseDownIntent.putExtra("extra_req", RShare.TOKEN_REQ_PAUSE_DOWNLOAD);
                pauseDownIntent.putExtra("media_id", mediaId);
                pauseDownIntent.putExtra("extra_client_callback", messenger);
                // Written last, this replaces any requester value copied above, so RShareService
                // always receives 2 in extra_media_data2 for this request.
                pauseDownIntent.putExtra("extra_media_data2", 2);
                startService(pauseDownIntent);
                break;

            case TOKEN_REQ_CANCEL_DOWNLOAD:
                Intent cancelDownIntent = new Intent(MessageFileShareService.this, RShareService.class);
                cancelDownIntent.putExtras(intent.getExtras());
                cancelDownIntent.putExtra("extra_req", RShare.TOKEN_REQ_CANCEL_DOWNLOAD);
                cancelDownIntent.putExtra("media_id", mediaId);
                cancelDownIntent.putExtra("extra_client_callback", messenger);
                startService(cancelDownIntent);
                break;

            case TOKEN_REQ_GET_QUATA:
                 // Extras are non-null here because media_id was present; the reply reuses them,
                 // so the response carries every request extra plus quata_status (0, 1 or 2).
                 bundle = intent.getExtras();
                 int quatastatus = getQuotaStatus(mediaId);
                 bundle.putInt("quata_status", quatastatus);
                 RLog.i("TOKEN_REQ_GET_QUATA : quataStatus = [ " + quatastatus + " ]" , TAG);
                 Intent quataIntent = new Intent(MessageShare.Action.RESP_GET_QUATA);
                 quataIntent.putExtras(bundle);
                 // The quota answer goes out as a broadcast rather than through the Messenger.
                 CommonApplication.getContext().sendBroadcast(quataIntent);

                break;

        }


        // Every handled request returns START_NOT_STICKY, so the system does not restart the
        // service to redeliver it.
        return START_NOT_STICKY;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the service, the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // msg.what selects the kind of reply and msg.arg1 its result; media_id reads as 0 when
            // the bundle lacks it.
            int token = msg.what;
            int qResult = msg.arg1;
            long mediaId = bundle.getLong("media_id");
            String msgUriStr = bundle.getString("extra_media_data_str", null);
            String fileName = bundle.getString("extra_progress_file_name", null);
            switch (token) {
                // For this what-code, arg1 0 marks the message row and starts the share step, 1
                // and 2 store the transferred byte count, and any other value is broadcast as an
                // error code.
                case 2008:
                    switch (qResult) {
                        case 0:
                            // upload finished: mark the message and start sharing
                            if (TextUtils.isEmpty(msgUriStr)) {
                                RLog.e("[Upload] Message DB Uri is null", TAG);
                                break;
                            }
                            Uri uri = Uri.parse(msgUriStr);
                            ContentResolver resolver = getContentResolver();
                            ContentValues originalCompleteCV = new ContentValues();
                            originalCompleteCV.put(MessageShare.Telephony.TEL_FILE_STATUS,
                                    MessageShare.Telephony.TEL_FILE_STATUS_ORIGINAL_COMPLETE);
                            // The update result is only logged; the share request starts even if
                            // no message row was changed.
                            int originalCompleteResult = resolver.update(uri, originalCompleteCV, null, null);
                            RLog.i("[Upload]. Updated msgUri with "
                                    + originalCompleteCV.toString() + " result = " + originalCompleteResult, TAG);
                            RLog.i("[Upload] success. Start Share", TAG);
                            Intent intent = new Intent(MessageFileShareService.this, RShareService.class);
                            intent.putExtras(bundle);
                            intent.putExtra("extra_req", RShare.TOKEN_REQ_SHARE);
                            intent.putExtra("extra_app_name", "app_message");
                            intent.putExtra("media_id", mediaId);
                            // A fresh Messenger on this same handler, so replies to the share
                            // request also come back through handleMessage.
                            intent.putExtra("extra_client_callback", new Messenger(this));
                            startService(intent);
                            break;

                        case 1:
                            // progress is only recorded when a file name is given
                            if (fileName == null) {
                                // Returning here has the same effect as breaking, since nothing
                                // follows the switch.
                                return;
                            }
                            // fall through
                        case 2:
                            // Progress defaults to 0 when the bundle has no byte count; it is
                            // written as an absolute value, not added to the stored one.
                            long progress = bundle.getLong("extra_progress_media_bytes");
                            if (TextUtils.isEmpty(msgUriStr)) {
                                RLog.e("[Upload] Message DB Uri is null", TAG);
                                break;
                            }
                            uri = Uri.parse(msgUriStr);

                            ContentValues progressCV = new ContentValues();
                            progressCV.put(MessageShare.Telephony.TEL_FILE_BYTE_TRANSFER, progress);
                            resolver = getContentResolver();
                            int r = resolver.update(uri, progressCV, null, null);

                            RLog.i(String.format("[Update] Update progress mid=%d r=%d b=%,d uri=%s", mediaId, r, progress, msgUriStr), TAG);
                            break;

                        default:
                            RLog.e("[Upload] status code: " + qResult, TAG);
                            // The error code is added to RShareService's own bundle, so the
                            // broadcast also carries its media_id and other fields.
                            bundle.putInt("extra_error_code", qResult);
                            Intent sendRespIntent = new Intent(MessageShare.Action.RESP_SEND);
                            sendRespIntent.putExtras(bundle);
                            CommonApplication.getContext().sendBroadcast(sendRespIntent);
                            RLog.i("[Uplaod] Broadcast RESP_SEND with code=" + qResult, TAG);
                            break;
                    }
                    break;

                case 2009:
                    Intent sendRespIntent = new Intent(MessageShare.Action.RESP_SEND);
                    sendRespIntent.putExtras(bundle);
                    // RESULT_SHARE_OK is mapped to 0 and any other result is passed through, so
                    // share outcomes and upload errors both arrive as RESP_SEND and differ only in
                    // extra_error_code.
                    sendRespIntent.putExtra("extra_error_code", qResult == RShare.RESULT_SHARE_OK ? 0 : qResult);
                    CommonApplication.getContext().sendBroadcast(sendRespIntent);
                    RLog.i("[Share] Broadcast RESP_SEND with code=" + qResult, TAG);
                    break;
            }
        }
    };
}
