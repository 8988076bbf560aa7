/*
 * Turns the outcome of a handled chat request into a reply broadcast, and separately schedules
 * delayed broadcasts through the alarm service. sendReply maps the request code to a reply action,
 * rewrites some extras in the request's Bundle, adds the result code and message, and passes the
 * intent to sendBroadcast. sendBroadcast picks either an in-process broadcast or a
 * permission-guarded system broadcast based on the service id. For service id 1 or -1 it sends the
 * same intent a second time under the action with "v2." removed. sendDelayed only registers an
 * alarm and does not go through sendBroadcast.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.chat.model.chat.ChatEvent;
import com.samsung.android.coreapps.chat.model.chat.MediaChat;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.FLog;

public class FreeMessageBroadcaster {
    private static final String TAG = FreeMessageBroadcaster.class
            .getSimpleName();

    /**
     * Unpacks the request code and data Bundle from a handler Message and delegates; a null
     * Message returns false and nothing is broadcast.
     */
    public static boolean sendReply(Message msg, int resultCode, String resultMsg) {
        if (msg == null) {
            FLog.e("sendReply. Invalid message", TAG);
            return false;
        }

        int what = msg.what;
        Bundle data = msg.getData();
        return sendReply(what, data, resultCode, resultMsg);
    }

    /**
     * Returns true only when the code maps to a reply action and a broadcast was sent. The
     * caller's Bundle is edited in place (session id, result extras, chat text), so the caller
     * sees these changes afterwards.
     */
    public static boolean sendReply(int what, Bundle data, int resultCode, String resultMsg) {
        FLog.i("sendReply. what: " + what +
                ", resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);

        // A missing Bundle becomes empty, so the lookups below fall back to their defaults: reqId
        // -1, session id 0 (left untouched) and service id 1, which sends both the v2 and the
        // plain action.
        if (data == null) {
            FLog.i("sendReply. Invalid data.", TAG);
            data = new Bundle();
        }

        Intent intent = null;
        // reqId is read only for the log line below; it travels to receivers inside the Bundle
        // itself.
        long reqId = data.getLong("extra_req_id", -1);
        // Each group of literal codes and its ChatEvent constant share one reply action. Any code
        // not listed leaves intent null, and the method returns false without broadcasting.
        switch (what) {
            case 1301:
            case ChatEvent.EVENT_INIT_CHAT:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_INIT_CHAT_REPLY");
                break;

            case 1302:
            case 1501:
            case 1502:
            case 2015:
            case ChatEvent.EVENT_SEND_CHAT:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_SEND_CHAT_REPLY");
                // For message type 1, extra_chat_msg holds a JSON MediaChat. It is replaced by the
                // MediaChat's text, or removed when that text is empty. If the JSON is empty,
                // malformed or parses to null, the break leaves the original extra as it was, but
                // the intent is already set, so the reply still goes out.
                if (data.getInt("extra_msg_type", 0) == 1) {
                    String mediaChatMsg = data.getString("extra_chat_msg", null);
                    if (TextUtils.isEmpty(mediaChatMsg)) {
                        break;
                    }

                    Gson gson = new Gson();
                    MediaChat mediaChat = null;
                    try {
                        mediaChat = gson.fromJson(mediaChatMsg, MediaChat.class);
                    } catch (JsonSyntaxException e) {
                        FLog.e("sendReply. " + e, TAG);
                        break;
                    }

                    if (mediaChat == null) {
                        FLog.i("sendReply. Invalid mediaChat.", TAG);
                        break;
                    }

                    String chatMsg = mediaChat.getMessage();
                    FLog.d("sendReply. chatMsg: " + chatMsg, TAG);

                    // the reply carries only the text of the media chat, if any
                    if (!TextUtils.isEmpty(chatMsg)) {
                        data.putString("extra_chat_msg", chatMsg);
                    } else {
                        data.remove("extra_chat_msg");
                    }
                }
                break;

            case 1303:
            case ChatEvent.EVENT_INVITE_CHAT:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_INVITE_CHAT_REPLY");
                break;

            case 1304:
            case ChatEvent.EVENT_READ_CHAT:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_CHAT_REPLY");
                break;

            case 1306:
            case ChatEvent.EVENT_READ_TIMED_CHAT:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_TIMED_CHAT_REPLY");
                break;

            case 1503:
            case 2001:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_DOWNLOAD_ORIGINAL_REPLY");
                break;

            case 1307:
            case ChatEvent.EVENT_CHANGE_CHATROOM_META:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_CHATROOM_META_REPLY");
                break;

            case 1305:
            case ChatEvent.EVENT_END_CHAT:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_ASYNC_END_CHAT_REPLY");
                break;

            case ChatEvent.EVENT_REMOVE_MEMBERS:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_REMOVE_MEMBERS_REPLY");
                break;

            case ChatEvent.EVENT_DESTROY_CHATROOM:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_DESTROY_CHATROOM_REPLY");
                break;

            case ChatEvent.EVENT_REQ_CHANGE_OWNER:
                intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_OWNER_REPLY");
                break;


            default:
                break;
        }

        if (intent == null) {
            FLog.i("sendReply. No need to send reply.", TAG);
            return false;
        }

        // A long session id is republished as a String extra under the same key, e.g. 42L becomes
        // "42". An absent id reads as 0 and is not touched.
        long sessionId = data.getLong("extra_session_id", 0);
        if (sessionId != 0) {
            data.remove("extra_session_id");
            data.putString("extra_session_id", String.valueOf(sessionId));
        }
        data.putInt("extra_result_code", resultCode);
        // A null or empty resultMsg adds nothing, so any extra_result_msg already in the Bundle is
        // kept.
        if (!TextUtils.isEmpty(resultMsg)) {
            data.putString("extra_result_msg", resultMsg);
        }

        intent.putExtras(data);

        FLog.i("sendReply. BROADCAST: " + intent.getAction() +
                ", reqId: " + reqId + ", sessionId: " + sessionId +
                ", resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);

        // service_id defaults to 1, so a Bundle without it gets both the v2 and the plain
        // broadcast from sendBroadcast.
        int svcId = data.getInt("service_id", 1);
        sendBroadcast(svcId, intent);

        return true;
    }

    /**
     * Schedules a broadcast of action with data after delayInMillis. The delay is counted on the
     * elapsed-realtime clock, which includes sleep, and the WAKEUP type wakes the device to
     * deliver it. An empty or null action schedules nothing.
     */
    public static void sendDelayed(String action, Bundle data, long delayInMillis, int flags) {
        if (TextUtils.isEmpty(action)) {
            FLog.e("sendDelayed. Invalid action.", TAG);
            return;
        }

        Context context = CommonApplication.getContext();

        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        // Request code 0 makes every call with the same action match the same PendingIntent, so
        // flags decide whether earlier extras are kept or replaced. AlarmManager.set then replaces
        // any alarm already pending for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayInMillis, pendingIntent);

        FLog.i("sendDelayed. BROADCAST: " + intent.getAction() +
                ", delayInMillis: " + delayInMillis + ", flags: " + flags, TAG);
    }

    /**
     * Service id 6 sends the intent only inside this process through LocalBroadcastManager, with
     * no permission, no service_id extra and no second send. For any other id, service_id is set
     * to svcId, or removed for -1, before a system broadcast that only receivers holding
     * ACCESS_CHAT get. The intent is mutated: after a call with 1 or -1 its action no longer
     * contains "v2.".
     */
    public static void sendBroadcast(int svcId, Intent intent) {
        FLog.d("sendBroadcast svcId = " + svcId, TAG);
        if(svcId == 6 ){
            LocalBroadcastManager.getInstance(CommonApplication.getContext()).sendBroadcast(intent);
            return;
        }
        
        if (svcId == -1) {
            intent.removeExtra("service_id");
        } else {
            intent.putExtra("service_id", svcId);
        }

        // broadcast intent with the service id.
        CommonApplication.getContext().sendBroadcast(intent,
                "com.samsung.android.coreapps.chat.permission.ACCESS_CHAT");
        FLog.d("sendBroadcast action = " + intent.getAction(), TAG);


        // broadcast the action again without 'v2.'.
        if (svcId == 1 || svcId == -1) {
            // Every "v2." in the action is removed, e.g. "…chat.intent.v2.ACTION_SEND_CHAT_REPLY"
            // becomes "…chat.intent.ACTION_SEND_CHAT_REPLY". The extras, including any service_id,
            // stay the same for the second send.
            String action = intent.getAction().replace("v2.", "");
            intent.setAction(action);
            CommonApplication.getContext().sendBroadcast(intent,
                    "com.samsung.android.coreapps.chat.permission.ACCESS_CHAT");
            FLog.d("sendBroadcast action = " + intent.getAction(), TAG);
        }
    }
}
