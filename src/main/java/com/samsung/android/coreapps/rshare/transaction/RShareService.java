/*
 * Runs client share, upload, download, pause, cancel and share-code requests that arrive as start
 * intents, by turning each intent into a Message and feeding it to a two-state handler on the main
 * looper. IdleState checks runtime permissions and the stored server and auth info, then calls the
 * matching EnhancedShareWrapper operation with an EventListener whose callback replies to the
 * client's Messenger with the request token and a merged result bundle. When a callback reports a
 * bad access token, the failed request is posted back to the handler and the handler moves to
 * EasySignUpState, which starts a re-login under a timer and defers other messages until the auth
 * result arrives. Successful share-code steps post the next step as a new message, and the
 * auth-failure and deauth paths end with stopSelf on the request's start id.
 */
package com.samsung.android.coreapps.rshare.transaction;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.notification.PermissionNotification;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.rshare.RSetting;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.receiver.NetworkStateReceiver;
import com.samsung.android.coreapps.rshare.util.Pref;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;

import java.util.ArrayList;

/**
 * Started service only: onBind returns null, so clients reach it through start intents and get
 * results on the Messenger passed as extra_client_callback.
 */
public class RShareService extends Service {

    private final static String TAG = RShareService.class.getSimpleName();

    /**
     * Created in onCreate, which Android runs before any onStartCommand, so it exists before the
     * first message is queued; states, listener callbacks and onStartCommand all post to it.
     */
    private StateHandler mStHandler;

    /**
     * Both states are created once per service instance and reused on every transition;
     * transTo(mIdleState) and transTo(mEasySignUpAuthState) rely on these exact instances.
     */
    private HandlerState mIdleState = new IdleState();
    private HandlerState mEasySignUpAuthState = new EasySignUpState();

    /**
     * Re-login state entered after a wrapper callback reports RESULT_BAD_ACCESS_TOKEN; it stays
     * until a TOKEN_RESULT_ESU_AUTH message arrives and parks every other message with
     * deferMessage meanwhile.
     */
    public class EasySignUpState extends HandlerState {
        protected EasySignUpState() {
            super(EasySignUpState.class.getSimpleName());
        }

        @Override
        protected void enter(Message msg) {
            super.enter(msg);

            // Request re-login with the current access token
            EasySignUpInterface.login(RShareService.this, RShare.SERVICE_ID,
                    sPref.getAccessToken());
            RLog.i("Try ESU Re-Login", TAG);
            // The access token is read for the login call before clearAuthInfo wipes it; swapping
            // the two steps would read it after it is cleared. IdleState's next setAuthInfo call
            // has to load the renewed credentials.
            sPref.clearAuthInfo();
            // Timer keyed by TOKEN_RESULT_ESU_AUTH for 3 * 60 * 1000 = 180000 ms, three minutes;
            // both branches of processMessage cancel it by the same key once an auth result is
            // handled.
            mStHandler.setTimer(RShare.TOKEN_RESULT_ESU_AUTH, 3 * 60 * 1000);
        }

        @Override
        protected void processMessage(Message message) {
            super.processMessage(message);
            Bundle data;
            RLog.i("EasySignUp get Response token : " + RShare.token2str(message.what), TAG);

            switch (message.what) {
                case RShare.TOKEN_RESULT_ESU_AUTH:
                    data = message.getData();
                    // getInt returns 0 when the key is absent, so a result bundle without
                    // extra_error_code is treated the same as an explicit success.
                    int errCode = data.getInt("extra_error_code");
                    if (errCode == 0) {
                        mStHandler.cancelTimer(RShare.TOKEN_RESULT_ESU_AUTH);

                        RLog.v("Re-login is success", TAG);
                        // On success the timer is cancelled and the handler returns to IdleState
                        // so new requests are processed again.
                        mStHandler.transTo(mIdleState);
                    }
                    else {
                        // arg2 is the start id that onStartCommand stored on the auth-result
                        // message; it is released below once the deferred requests are failed.
                        int servId = message.arg2;

                        mStHandler.cancelTimer(RShare.TOKEN_RESULT_ESU_AUTH);
                        // Every request parked while waiting is pulled out and handed to
                        // ProcessErrorTask together with RESULT_AUTH_ERROR, so parked requests are
                        // not simply dropped.
                        Message[] msgs = mStHandler.removeDefferedMessasges();
                        if (msgs != null && msgs.length > 0) {
                            ProcessErrorTask processErrorTask = new ProcessErrorTask();
                            processErrorTask.execute(msgs, RShare.RESULT_AUTH_ERROR);
                        }

                        stopService(servId);
                    }
                    break;
                default:
                    // Keep other requests until re-login has finished
                    mStHandler.deferMessage(message);
                    break;
            }

        }

    }

    /**
     * Default state: handles auth-result and deauth messages directly and turns every other token
     * into one EnhancedShareWrapper call after the permission and auth checks.
     */
    public class IdleState extends HandlerState {

        protected IdleState() {
            super(IdleState.class.getSimpleName());
        }

        @Override
        protected void processMessage(Message msg) {
            super.processMessage(msg);

            Context context = RShareService.this;

            Bundle data = msg.getData();
            // servId is the start id onStartCommand put in arg2; it is passed to stopService on
            // the deauth, idle auth-result and missing-auth paths.
            int servId = msg.arg2;

            // Deauth clears the stored auth info before stopping, so the next request depends on
            // setAuthInfo loading it again.
            if (msg.what == RShare.TOKEN_RESULT_ESU_DEAUTH) {
                sPref.clearAuthInfo();

                stopService(servId);
            }
            else if(msg.what == RShare.TOKEN_RESULT_ESU_AUTH) {
                // An auth result arriving while already idle has no pending re-login to finish, so
                // it only releases its start id.
                stopService(servId);
            }
            else {
                // All requests except these need the runtime permissions
                if (msg.what != RShare.TOKEN_IND_INCOMING_MEDIA && msg.what != RShare.TOKEN_REQ_CANCEL_UPLOAD && msg.what != RShare.TOKEN_REQ_CANCEL_DOWNLOAD) {
                    // Permission groups handed to PermissionNotification; a true return from
                    // show_permission_notification is taken as denied.
                    final String[] permissions = {"EXTERNAL_STORAGE", "CONTACTS", "SMS"};

                    PermissionNotification permissionNoti = PermissionNotification.getInstance();
                    NotificationManager notificationManager = (NotificationManager) CommonApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    // On a true result the client gets its token back with arg1
                    // RESULT_NO_PERMISSION, and the method returns before the server and auth
                    // lookups and before any wrapper call or stopService.
                    if (permissionNoti.show_permission_notification(CommonApplication.getContext(),
                            notificationManager, permissions) == true) {
                        RLog.i("onStartCommand. PERMISSION_DENIED ", TAG);
                        Messenger replyTo = data.getParcelable("extra_client_callback");

                        if (replyTo != null) {
                            Message replyToPermissionDenied = Message.obtain();
                            Bundle extra = new Bundle();
                            // putAll copies the request extras into a fresh bundle, so the denied
                            // reply carries the same data the client sent.
                            extra.putAll(data);
                            replyToPermissionDenied.setData(extra);
                            replyToPermissionDenied.what = msg.what;
                            replyToPermissionDenied.arg1 = RShare.RESULT_NO_PERMISSION;
                            try {
                                replyTo.send(replyToPermissionDenied);
                            }
                            catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                        return;
                    }
                    RLog.i("onStartCommand. PERMISSION_GRANTED ", TAG);
                }

                int req = msg.what;
                // Both lookups run on every request before the condition is evaluated, because
                // they are separate statements; the && below does not skip either call.
                boolean isSucess = sPref.setServer();
                boolean gotAuthInfo = sPref.setAuthInfo();
                // && binds tighter than ||, so this reads (gotAuthInfo && isSucess) ||
                // cancel-download || cancel-upload || cancel || pause-all: those four tokens
                // proceed without server or auth info, while TOKEN_CANCEL_ALL and every other
                // token need both. Example: setAuthInfo false with TOKEN_REQ_CANCEL reaches the
                // switch; with TOKEN_REQ_UPLOAD it goes to the else branch.
                if (gotAuthInfo && isSucess || req == RShare.TOKEN_REQ_CANCEL_DOWNLOAD
                        || req == RShare.TOKEN_REQ_CANCEL_UPLOAD
                        || req == RShare.TOKEN_REQ_CANCEL
                        || req == RShare.TOKEN_PAUSE_ALL) {
                    // Defaults mark absent extras: media_id -1, which the download and
                    // resume-download cases reject as below 0, data1 and data2 -1 and dataStr
                    // null; the last three are only logged.
                    long mediaId = data.getLong("media_id", -1L);
                    // Read from the bundle rather than msg.replyTo, though obtainEventMessage sets
                    // both from the same extra.
                    Messenger replyTo = data.getParcelable("extra_client_callback");

                    int data1 = data.getInt("extra_media_data1", -1);
                    int data2 = data.getInt("extra_media_data2", -1);
                    String dataStr = data.getString("extra_media_data_str", null);

                    RLog.i(String.format("req=%d mediaId=%d data1=%d data2=%d dataStr=%s",
                            req,
                            mediaId,
                            data1,
                            data2,
                            dataStr), TAG);
                    PowerManager sPowerManager = (PowerManager)context.getSystemService(POWER_SERVICE);
                    RLog.d("Token: " + req, TAG);
                    // Dumps every request extra, the client Messenger included, at debug level.
                    for (String key : data.keySet()) {
                        RLog.d(key + " = \"" + data.get(key) + "\"", TAG);
                    }

                    // Most cases build an EventListener and a fresh Intent with extra_media_id and
                    // the original bundle as extra_data, then hand both to EnhancedShareWrapper;
                    // results reach the client only through onEvent.
                    switch (req) {
                        case RShare.TOKEN_REQ_SHARE: {
                            // Share callback, the pattern most cases repeat: merge the listener's
                            // request data with the notification (notification keys win), build a
                            // reply whose what is the request token and arg1 the error code, then
                            // either redirect on a bad token or reply to the client and record a
                            // no-network state.
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {

                                    notiData = getBundle(mData, notiData);

                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    // The reply itself, carrying the request token and data, is
                                    // posted back to the handler before switching to
                                    // EasySignUpState, so the request stays queued as a message
                                    // while re-login runs; EasySignUpState defers any token other
                                    // than TOKEN_RESULT_ESU_AUTH.
                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                // Runs only after a successful send; a
                                                // RemoteException skips the network-state update.
                                                checkNoNetworkState(errcode);
                                            }
                                            catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.shareOnly(context, intent, listener);
                            break;
                        }

                        case RShare.TOKEN_REQ_SEND_MEDIA:
                        case RShare.TOKEN_REQ_UPLOAD: {
                            // SEND_MEDIA and UPLOAD share this callback and the upload call; the
                            // token given to the listener keeps them apart in replies.
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {

                                    notiData = getBundle(mData, notiData);

                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            }
                                            catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };
                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.upload(context, intent, listener);
                            break;
                        }

                        case RShare.TOKEN_REQ_DOWNLOAD: {
                            // getIntegerArrayList returns null when the client sent no list; the
                            // value is passed through to the wrapper unchanged.
                            ArrayList<Integer> identifier = data.getIntegerArrayList("extra_content_id_list");

                            // A negative media id, including the -1 default for a missing extra,
                            // ends the case with a log line only: no wrapper call, no client reply
                            // and no stopService.
                            if (mediaId < 0) {
                                RLog.e("Failed to download. Invalid mediaId = " + mediaId, TAG);
                                break;
                            }

                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {

                                    notiData = getBundle(mData, notiData);

                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            }
                                            catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_content_id_list", identifier);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.download(context, intent, listener);
                            break;
                        }

                        case RShare.TOKEN_REQ_PAUSE:
                        case RShare.TOKEN_REQ_PAUSE_UPLOAD:
                        case RShare.TOKEN_REQ_PAUSE_DOWNLOAD: {
                            ArrayList<Integer> identifier = data.getIntegerArrayList("extra_content_id_list");

                            // Pause and cancel callbacks skip the bad-token redirect and the
                            // no-network check, and they forward the result only when the client
                            // gave a Messenger; getNotiData still merges request and notification
                            // data.
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {

                                    if (mReplyTo != null) {
                                        Message noti = getNotiData(mData, notiData, mToken, errcode);
                                        sendReply(mReplyTo, noti);
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.pause(context, intent, listener);
                            break;
                        }

                        // TOKEN_REQ_CANCEL_UPLOAD and TOKEN_REQ_CANCEL_DOWNLOAD bypass both the
                        // permission and the auth check; TOKEN_REQ_CANCEL bypasses only the auth
                        // check.
                        case RShare.TOKEN_REQ_CANCEL:
                        case RShare.TOKEN_REQ_CANCEL_UPLOAD:
                        case RShare.TOKEN_REQ_CANCEL_DOWNLOAD: {
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {

                                    if (mReplyTo != null) {
                                        Message noti = getNotiData(mData, notiData, mToken, errcode);
                                        sendReply(mReplyTo, noti);
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.cancel(context, intent, listener);
                            break;
                        }

                        // No listener, so the client gets no reply; PAUSE_ALL runs even without
                        // server or auth info.
                        case RShare.TOKEN_PAUSE_ALL: {
                            EnhancedShareWrapper.pauseAll(context);
                            break;
                        }

                        // Unlike PAUSE_ALL, CANCEL_ALL needs server and auth info to get here, and
                        // it sends no reply either.
                        case RShare.TOKEN_CANCEL_ALL: {
                            EnhancedShareWrapper.cancelAll(context);
                            break;
                        }

                        case RShare.TOKEN_REQ_RESUME_UPLOAD: {
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    notiData = getBundle(mData, notiData);
                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            }
                                            catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.resumeUpload(context, intent, listener);
                            break;
                        }

                        // Incoming-media indication: this token skips the permission check, its
                        // listener is built from the token alone, and results go out as broadcasts
                        // rather than Messenger replies.
                        case RShare.TOKEN_IND_INCOMING_MEDIA: {
                            EventListener listener = new EventListener(msg.what) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    // getBundle accepts null on either side and always returns a
                                    // new bundle, so notiData is never null below.
                                    notiData = getBundle(mData, notiData);

                                    if (errcode == RShare.RESULT_OK) {
                                        // app_message is checked first, so a list holding both
                                        // names sends only the message broadcast; a null list or
                                        // one holding neither name sends nothing.
                                        ArrayList<String> appList = notiData.getStringArrayList("extra_app_list");
                                        if (appList != null) {
                                            if (appList.contains("app_message")) {
                                                Intent intent = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_MESSAGE_MEDIA");
                                                intent.putExtras(notiData);
                                                sendBroadcast(intent);
                                            } else if (appList.contains("remoteshare")) {
                                                Intent intent = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_SHARE_MEDIA");
                                                intent.putExtras(notiData);
                                                sendBroadcast(intent);
                                            }
                                        }
                                    }
                                    else if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        // Built by hand instead of through getNotiData, with the
                                        // token, error code and merged data, and posted back
                                        // before entering re-login like the other cases.
                                        Message noti = Message.obtain();
                                        noti.what = mToken;
                                        noti.arg1 = errcode;
                                        noti.setData(notiData);

                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        // Other errors only update the network state; this request
                                        // has no client Messenger to answer.
                                        checkNoNetworkState(errcode);
                                    }
                                }
                            };

                            // mSId here is the extra_service_id of the latest start command, set
                            // after the message was queued but before the main looper handles it.
                            RLog.i("processMessage : serviceId = " + servId + "mSId = " + mSId, TAG);
                            Intent intent = new Intent();
                            // The wrapper gets req + 1 as extra_token, not req itself, plus the
                            // stored setting_noti_timestamp, 0 if it was never set.
                            intent.putExtra("extra_token", req + 1);
                            long lastTimestamp = RSetting.Global.getLong("setting_noti_timestamp", 0);
                            intent.putExtra("extra_timestamp",lastTimestamp);

                            EnhancedShareWrapper.getAllNotifications(context, intent, listener);

                            break;
                        }
                        case RShare.TOKEN_REQ_RESUME_DOWNLOAD: {
                            ArrayList<Integer> identifier = data.getIntegerArrayList("extra_content_id_list");

                            // Same negative media id guard as TOKEN_REQ_DOWNLOAD: a log line, no
                            // wrapper call and no reply.
                            if (mediaId < 0) {
                                RLog.e("Failed to download. Invalid mediaId = " + mediaId, TAG);
                                break;
                            }

                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {

                                    notiData = getBundle(mData, notiData);

                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            }
                                            catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_content_id_list", identifier);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.resumeDownload(context, intent, listener);
                            break;
                        }
                        // Share-code upload: on RESULT_OK it posts TOKEN_REQ_CODE_SHARE to the
                        // handler with the merged request and result bundle, which carries the
                        // request extras into the next step.
                        case RShare.TOKEN_REQ_SHARE_CODE_UPLOAD: {
                                EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                    @Override
                                    public void onEvent(int errcode, Bundle notiData) {
                                        notiData = getBundle(mData, notiData);

                                        if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                            Message noti = getNotiData(mData, notiData, mToken, errcode);

                                            mStHandler.sendMessage(noti);
                                            mStHandler.transTo(mEasySignUpAuthState);
                                        } else {
                                            if (mReplyTo != null) {
                                                try {
                                                    Message noti = getNotiData(mData, notiData, mToken, errcode);
                                                    mReplyTo.send(noti);
                                                    checkNoNetworkState(errcode);
                                                } catch (RemoteException e) {
                                                    RLog.e("fail to reply", TAG);
                                                }

                                                // The follow-up is posted only when a client
                                                // Messenger exists and the result is RESULT_OK, even
                                                // if the reply above threw; its arg2 is 0, not a
                                                // start id.
                                                if (errcode == RShare.RESULT_OK) {
                                                    Message regMsg = Message.obtain();
                                                    regMsg.what = RShare.TOKEN_REQ_CODE_SHARE;
                                                    regMsg.setData(notiData);
                                                    mStHandler.sendMessage(regMsg);
                                                }
                                            }
                                        }
                                    }
                                };

                                Intent intent = new Intent();
                                intent.putExtra("extra_media_id", mediaId);
                                intent.putExtra("extra_data", data);
                                EnhancedShareWrapper.uploadShareCode(context, intent, listener);
                                break;
                            }
                        // Resume variant of the share-code upload, with the same chaining to
                        // TOKEN_REQ_CODE_SHARE on RESULT_OK.
                        case RShare.TOKEN_REQ_RESUME_SHARE_CODE_UPLOAD: {
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    notiData = getBundle(mData, notiData);
                                    Message noti = getNotiData(mData, notiData, mToken, errcode);
                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            } catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }

                                            if (errcode == RShare.RESULT_OK) {
                                                Message regMsg = Message.obtain();
                                                regMsg.what = RShare.TOKEN_REQ_CODE_SHARE;
                                                regMsg.setData(notiData);
                                                mStHandler.sendMessage(regMsg);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.resumeShareCodeUpload(context, intent, listener);
                            break;
                        }
                        case RShare.TOKEN_REQ_EM_UPLOAD: {
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    notiData = getBundle(mData, notiData);
                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            }
                                            catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.uploadEMFiles(context, intent, listener);
                            break;
                        }
                        // First link of the code chain: RESULT_OK posts
                        // TOKEN_REQ_SHARE_CODE_UPLOAD, whose own RESULT_OK posts
                        // TOKEN_REQ_CODE_SHARE, so one client request can run three wrapper calls,
                        // each replying under its own token.
                        case RShare.TOKEN_REQ_GENERATE_CODE: {
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    notiData = getBundle(mData, notiData);
                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            } catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                            if (errcode == RShare.RESULT_OK) {
                                                RLog.i("GenerateCode RESULT_OK", TAG);
                                                Message regMsg = Message.obtain();
                                                regMsg.what = RShare.TOKEN_REQ_SHARE_CODE_UPLOAD;
                                                regMsg.setData(notiData);
                                                mStHandler.sendMessage(regMsg);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.generateCode(context, intent, listener);
                            break;
                        }
                        // Last link of the code chain; its callback posts nothing further.
                        case RShare.TOKEN_REQ_CODE_SHARE: {
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    notiData = getBundle(mData, notiData);
                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            } catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.codeShare(context, intent, listener);
                            break;
                        }
                        // Same reply and bad-token handling as the share case, with no follow-up
                        // message.
                        case RShare.TOKEN_REQ_REGENERATE_CODE: {
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    notiData = getBundle(mData, notiData);
                                    Message noti = getNotiData(mData, notiData, mToken, errcode);

                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    } else {
                                        if (mReplyTo != null) {
                                            try {
                                                mReplyTo.send(noti);
                                                checkNoNetworkState(errcode);
                                            } catch (RemoteException e) {
                                                RLog.e("fail to reply", TAG);
                                            }
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.regenerateCode(context, intent, listener);
                            break;
                        }
                        case RShare.TOKEN_REQ_REMOVED_SHARE_PUSH: {
                            RLog.i("TOKEN_REQ_REMOVED_SHARE_PUSH: ", TAG);
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    RLog.i("TOKEN_REQ_REMOVED_SHARE_PUSH : onEvent", TAG);

                                    if (mReplyTo != null) {
                                        Message noti = getNotiData(mData, notiData, mToken, errcode);
                                        sendReply(mReplyTo, noti);
                                    }
                                }
                            };
                            // Only extra_data goes on this intent; no media id is added for this
                            // request.
                            Intent intent = new Intent();
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.removeSharePush(context, intent, listener);
                            break;
                        }
                        case RShare.TOKEN_REQ_REMOVE_DIRECTORY:
                        case RShare.TOKEN_REQ_DELETE_SHARE_CODE: {
                            RLog.i("TOKEN_REQ_REMOVE_DIRECTORY: ", TAG);
                            // Shared by remove-directory and delete-share-code, both calling
                            // unshare: a bad token redirects to re-login, and other results go
                            // straight to the client without a no-network check.
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    RLog.i("TOKEN_REQ_REMOVE_DIRECTORY : onEvent", TAG);

                                    Message noti = getNotiData(mData, notiData, mToken, errcode);
                                    if (errcode == RShare.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.sendMessage(noti);
                                        mStHandler.transTo(mEasySignUpAuthState);
                                    }
                                    else {
                                        if (mReplyTo != null) {
                                            sendReply(mReplyTo, noti);
                                        }
                                    }
                                }
                            };

                            Intent intent = new Intent();
                            intent.putExtra("extra_media_id", mediaId);
                            intent.putExtra("extra_data", data);
                            EnhancedShareWrapper.unshare(context, intent, listener);
                            break;
                        }
                        case RShare.TOKEN_REQ_GET_SHARED_CONTENTS_INFO:{
                            RLog.i("TOKEN_REQ_GET_SHARED_CONTENTS_INFO: ", TAG);
                            EventListener listener = new EventListener(mediaId, replyTo, req, data) {
                                @Override
                                public void onEvent(int errcode, Bundle notiData) {
                                    RLog.i("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : onEvent", TAG);
                                    if (mReplyTo != null) {
                                        Message noti = getNotiData(mData, notiData, mToken, errcode);
                                        sendReply(mReplyTo, noti);
                                    }
                                }
                            };

                            // This request sends three string extras copied from the request
                            // instead of extra_data and extra_media_id; a missing one is passed on
                            // as null.
                            Intent intent = new Intent();
                            String shareCode = data.getString("extra_share_code");
                            String contentsToken = data.getString("extra_contents_token");
                            String requestType = data.getString("extra_request_type");

                            intent.putExtra("extra_share_code", shareCode);
                            intent.putExtra("extra_contents_token", contentsToken);
                            intent.putExtra("extra_request_type", requestType);

                            EnhancedShareWrapper.getSharedContentsInfo(context, intent, listener);
                            break;
                        }
                        // Unknown tokens, including the -1 that obtainEventMessage sets when
                        // extra_req is missing, land here after the permission and auth checks and
                        // do nothing, and the start id is not released.
                        default:
                            break;
                    }
                }
                else {
                    // No auth info: fail the deferred requests and the current one
                    Message[] msgs = mStHandler.removeDefferedMessasges();
                    if (msgs != null && msgs.length > 0) {
                        ProcessErrorTask processErrorTask = new ProcessErrorTask();
                        processErrorTask.execute(msgs, RShare.RESULT_AUTH_ERROR);
                    }

                    RLog.e("Failed to get ESU auth info from esu provider", TAG);

                    // The failure reply carries only the token and RESULT_AUTH_ERROR with no data
                    // bundle, unlike the permission-denied reply.
                    Messenger replyTo = data.getParcelable("extra_client_callback");

                    if (replyTo != null) {
                        Message replyToNoAuthInfo = Message.obtain();
                        replyToNoAuthInfo.what = msg.what;
                        replyToNoAuthInfo.arg1 = RShare.RESULT_AUTH_ERROR;
                        try {
                            replyTo.send(replyToNoAuthInfo);
                        }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // Releases this request's start id; see stopService for when that actually
                    // stops the service.
                    stopService(servId);
                }
            }
        }
    }

    /**
     * Service id from the latest start intent's extra_service_id, defaulting to RShare.SERVICE_ID;
     * in this class it is only logged.
     */
    private int mSId;

    /**
     * Pref instance holding server and auth info; onStartCommand, both states and the deauth path
     * read or clear it on the main thread.
     */
    private Pref sPref = Pref.getInstance();

    private ArrayList<String> mPushTimeStampList = new ArrayList<String>();

    public static final String INTENT_ACTION_TRIGGER_SERVICE = "com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService";

    public static PowerManager.WakeLock sWakeLock = null;

    private boolean mShared = false;

    @Override
    public void onCreate() {
        super.onCreate();
        RLog.i("SERVICE CREATED", TAG);

        // Built on the main looper, so state methods and onStartCommand share one thread and
        // queued messages are handled one at a time in arrival order.
        mStHandler = new StateHandler(getMainLooper());

        mStHandler.setInitialState(mIdleState);
    }

    @Override
    public void onDestroy() {
        RLog.i("SERVICE DESTROYED", TAG);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: clients use start intents carrying an extra_client_callback Messenger for
        // replies.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RLog.i("SERVICE START COMMAND startId: " + startId, TAG);
        // Loaded here as well as in IdleState; the results are ignored, and IdleState calls both
        // again before deciding.
        sPref.setServer();
        sPref.setAuthInfo();

        // A null intent queues nothing, so no message ever releases its start id.
        if (intent != null) {

            Message msg = obtainEventMessage(intent);
            // arg2 carries the start id so the state that finishes the request can pass it to
            // stopService; obtainEventMessage leaves arg2 unset.
            msg.arg2 = startId;
            mStHandler.sendMessage(msg);
            // Set after queuing; because the handler runs on the main looper, the message is not
            // handled until this method returns, so the incoming-media log sees the new value.
            mSId = intent.getIntExtra("extra_service_id",
                    RShare.SERVICE_ID);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to deliver a null intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * Copies extra_req into what (-1 if absent), extra_error_code into arg1 (0 if absent), and the
     * client Messenger and whole bundle into replyTo and data. Example: extras with extra_req 5
     * and no error code give what 5, arg1 0. With no extras the message keeps its defaults and
     * getData later returns an empty bundle.
     */
    private Message obtainEventMessage(Intent intent) {

        // Taken from the handler, so its target is already mStHandler when sendMessage queues it.
        Message msg = mStHandler.obtainMessage();
        Bundle data = intent.getExtras();
        if (data != null) {
            int req = data.getInt("extra_req", -1);
            int errcode = intent.getIntExtra("extra_error_code",
                    0);
            msg.what = req;
            msg.arg1 = errcode;

            Messenger replyTo = data.getParcelable("extra_client_callback");
            msg.replyTo = replyTo;
            msg.setData(data);
        }
        return msg;
    };

    /**
     * Only RESULT_NO_NETWORK_CONNECTION updates the receiver; other codes, RESULT_OK included,
     * leave the stored network state as it was.
     */
    private void checkNoNetworkState(int errcode) {
        if (errcode == RShare.RESULT_NO_NETWORK_CONNECTION) {
            NetworkStateReceiver.setNetworkState(RShare.NO_NETWORK);
        }
    }

    /**
     * Sends the reply and then records a no-network state; a failed send is logged and skips the
     * network update.
     */
    private void sendReplyWithPermission(Messenger replyTo, Message noti,
            int errcode, long mediaId, Bundle data) {
        try {
            replyTo.send(noti);
            checkNoNetworkState(errcode);
        }
        catch (RemoteException e) {
            RLog.e("fail to reply", TAG);
        }
    }

    /**
     * Reply helper for pause, cancel, push-removal and info results: a RemoteException, such as
     * when the client process has died, is logged and swallowed, so the callback does not throw.
     */
    private void sendReply(Messenger replyTo, Message noti) {
        try {
            replyTo.send(noti);
        }
        catch (RemoteException e) {
            RLog.e(e, TAG);
            e.printStackTrace();
        }
    }

    /**
     * Merges into a new bundle, request data first and notification data second, so a key present
     * in both keeps the notification's value; for example memData {media_id=7} and notiData
     * {media_id=9, state=1} give {media_id=9, state=1}. Either argument may be null, both null
     * give an empty bundle, and neither input is modified.
     */
    private Bundle getBundle(Bundle memData, Bundle notiData) {
        Bundle bundle = new Bundle();
        if (memData != null) {
            bundle.putAll(memData);
        }

        if (notiData != null) {
            bundle.putAll(notiData);
        }

        return bundle;
    }

    /**
     * Reply message for a listener: data is getBundle of the two bundles, what is the request
     * token and arg1 the error code; it comes from the global Message pool, so it has no target
     * until a Messenger or mStHandler sends it.
     */
    private Message getNotiData(Bundle memData, Bundle notiData, int token, int errcode) {
        Bundle bundle = getBundle(memData, notiData);
        Message noti = Message.obtain();

        noti.setData(bundle);
        noti.what = token;
        noti.arg1 = errcode;

        return noti;
    }

    /**
     * stopSelf(startId) stops the service only if startId is the most recent one; with start ids 3
     * and 4 delivered, stopService(3) leaves it running and stopService(4) stops it.
     */
    private void stopService(int servId) {
        RLog.d("STOP SERVICE WITH ID = " + servId, TAG);
        stopSelf(servId);
    }

}
