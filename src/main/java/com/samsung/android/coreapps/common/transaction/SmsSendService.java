/*
 * A started service that handles one send request per start and then stops itself. onStartCommand
 * checks the token and hands the body and recipients to send, which splits the body once and sends
 * it to each recipient. The sent and delivery intents are null, so the result of each send is not
 * reported back.
 */
package com.samsung.android.coreapps.common.transaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.CommonLog;

import java.util.ArrayList;

/**
 * Sends a text message through the device's SMS service, on its default SMS subscription. With extra_token 1 it sends
 * extra_message_body to every number in extra_recipients, split into parts when it is long.
 */
public class SmsSendService extends Service {

    private static final String TAG = SmsSendService.class.getSimpleName();

    public static final String EXTRA_TOKEN = "extra_token";
    public static final String EXTRA_MESSAGE_BODY = "extra_message_body";
    public static final String EXTRA_RECIPIENTS = "extra_recipients";

    public static final int TOKEN_SEND_SMS = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or any token other than TOKEN_SEND_SMS, sends nothing but still reaches
        // stopSelf.
        if (intent != null && intent.getIntExtra(EXTRA_TOKEN, -1) == TOKEN_SEND_SMS) {
            send(intent.getStringExtra(EXTRA_MESSAGE_BODY),
                    intent.getStringArrayListExtra(EXTRA_RECIPIENTS));
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, so overlapping
        // requests each run. START_NOT_STICKY keeps a killed service from being restarted just to
        // receive a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void send(String body, ArrayList<String> recipients) {
        if (TextUtils.isEmpty(body) || recipients == null) {
            CommonLog.e("send. no message body or recipients", TAG);
            return;
        }
        SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(
                SubscriptionManager.getDefaultSmsSubscriptionId());
        // The body is split once for all recipients. For example, a body that fits in one part
        // yields a one-element list and goes out through sendTextMessage.
        ArrayList<String> parts = smsManager.divideMessage(body);
        for (String recipient : recipients) {
            // Null or empty entries are skipped, and the remaining recipients are still sent to.
            if (TextUtils.isEmpty(recipient)) {
                continue;
            }
            if (parts.size() > 1) {
                smsManager.sendMultipartTextMessage(recipient, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(recipient, null, body, null, null);
            }
            CommonLog.i("send. SMS sent to " + CommonLog.debugStr(recipient), TAG);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
