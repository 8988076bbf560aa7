/*
 * Turns push callbacks from the share SDK into requests to RShareService. Incoming and updated
 * contents both schedule the same delayed incoming-media request, while a deletion starts the
 * service at once and passes the contents token. A pushed message is parsed as JSON into SmsData,
 * and when its type is "SMS" it is handed to the SMS send service. The only state is the context
 * given at construction.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.sms.SmsData;
import com.samsung.android.coreapps.rshare.sms.SmsUtil;
import com.samsung.android.coreapps.rshare.transaction.RShareService;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.EnhancedSharePushListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;

public class SharePushListener implements EnhancedSharePushListener {
    private static final String TAG = "SharePushListener";
    
    private Context mContext;
    
    public SharePushListener(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onIncomingContents(SharePushResponse updateContentsResponse) {
        sendIntentForShareContent(mContext);
    }

    @Override
    public void onDeleteIncomingContents(SharePushResponse updateContentsResponse) {
        sendIntentForDeleteShareContent(mContext, updateContentsResponse.getContentsToken());          
    }

    @Override
    public void onReceiveMessage(SharePushResponse receiveMessageResponse) {
        Gson gson;
        SmsData smsData;
        gson = new GsonBuilder().disableHtmlEscaping().create();
        
        if (receiveMessageResponse.getMessage() == null) {
            RLog.i("info.message == null", TAG);
        } else {
            RLog.i("PC SMS request", TAG);
            // Gson returns null for an empty message string, and that null result is handled by
            // the else branch below.
            smsData = gson.fromJson(receiveMessageResponse.getMessage(), SmsData.class);
            
            if (smsData != null) {
                // A null type is mapped to "" because a switch on a null String throws; an unknown
                // type falls to default and is only logged.
                switch (smsData.type == null ? "" : smsData.type) {
                    case "SMS":
                        RLog.i("smsSendPush : url = " + smsData.url + ", expired_time = " +smsData.expired_time, TAG);
                        Intent smsIntent = SmsUtil.getSmsSendIntent(mContext, smsData);
                        mContext.startService(smsIntent);
                        break;
                    default:
                        RLog.e("INVALID type. smsData.type = " + smsData.type, TAG);
                        break;
                }
            } else {
                RLog.e("smsSendPush is NULL", TAG);
            }
        }
    }

    @Override
    public void onUpdateContents(SharePushResponse updateContentsResponse) {
        sendIntentForShareContent(mContext);
    }
    
    protected void sendIntentForDeleteShareContent(Context context, String contentsToken) {
        RLog.i("sendIntentForDeleteShareContent", TAG);
        // Unlike the incoming-content path, a deletion starts the service immediately with no
        // alarm.
        Intent intent = new Intent(context, RShareService.class);
        intent.putExtra("extra_req", RShare.TOKEN_REQ_REMOVED_SHARE_PUSH);
        intent.putExtra("extra_media_data_str", contentsToken);
        intent.putExtra("extra_service_id", RShare.SERVICE_ID);
        context.startService(intent);
    }
    
    protected void sendIntentForShareContent(Context context) {
        RLog.i("sendIntentForIncomingMedia", TAG);
        Intent intent = new Intent(context, RShareService.class);
        intent.putExtra("extra_req", RShare.TOKEN_IND_INCOMING_MEDIA);
        intent.putExtra("extra_service_id", RShare.SERVICE_ID);
        // The same request code and intent with FLAG_UPDATE_CURRENT give back the same
        // PendingIntent each time, so calling alarm.set again replaces the pending alarm, and a
        // burst of pushes leads to one service start after the latest push.
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Start the service about three seconds from now
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000, pintent);
    }
    
}
