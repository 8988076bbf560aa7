/*
 * Asks the server whether updated terms or privacy consent must be accepted again, and reschedules
 * itself every ten days. onStartCommand resolves an IMSI and asks EnhancedAccountWrapper for the
 * TNC verification, passing a Messenger for TNCRespHandler. The handler stores the marketing and
 * update flags in EPref and shows a notification when re-acceptance is required. It then registers
 * the next alarm and stops the service, while an error reply only reschedules. The static alarm
 * helpers share one PendingIntent, so registerAlarm always replaces an earlier alarm.
 */
package com.samsung.android.coreapps.easysignup.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.ui.UpdateTncActivity;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;

public class CheckTNCUpdateService extends Service {

	public static final int REQ_ID = 34254;
	private static final String TAG = "CheckTNCUpdateService";
	TNCRespHandler httpRespHandler = new TNCRespHandler();
	private String mImsi = null;
	public static final int TNC_UPDATED_NOTI_ID = 29807125;
	private static final int TOKEN_GET_VERIFY_TNC = 3;
	private static final int TOKEN_REFRESH_ACCESS_TOKEN = 4;

	
	public CheckTNCUpdateService() {
	}

	private class TNCRespHandler extends Handler {
        
    	@Override
        public void handleMessage(Message msg) {
    		
    		ELog.i(" ######## handleMessage [System.currentTimeMillis()] : "+System.currentTimeMillis(), TAG);
    		if(msg.what == TOKEN_GET_VERIFY_TNC) {
    			
    	        EnhanceAccountVerifyTNCResponse resp = (EnhanceAccountVerifyTNCResponse)msg.obj;
    	        
    			ELog.i("requiredTNCAccepted : "+ resp.mRequiredTNCAccepted + "/ requiredPrivacyAccepted : "+ resp.mRequiredPrivacyAccepted + "/ requiredMarketingAgreementAccepted : "+ resp.mRequiredMarketingAgreementAccepted, TAG);
    			
    			// The stored flag is the inverse of the server field: a required marketing
    			// agreement of "Y" stores false, and any other value stores true.
    			if(resp.mRequiredMarketingAgreementAccepted.equals("Y")) {
    				
	   				EPref.putBoolean("marketing_agreement", false);
    			}
    			else
				{
    				EPref.putBoolean("marketing_agreement", true);
				}
	   					
    			
    			// Either required TNC acceptance or required privacy acceptance marks the terms as
    			// updated and raises the notification; nothing in this class clears the flag.
    			if(resp.mRequiredTNCAccepted.equals("Y") || resp.mRequiredPrivacyAccepted.equals("Y")) {
    				ELog.d("mimsi = " + mImsi, TAG);
    				EPref.putBoolean("is_tnc_updated", true);
    				showNoti();
    				
    			}
    			
				// 864000000 ms is 864000 s, which is 240 hours or ten days from now; the error
				// branch below uses the same delay.
				CheckTNCUpdateService.registerAlarm(System.currentTimeMillis()+864000000L); // 240 hours
		        CheckTNCUpdateService.this.stopSelf();
    		}
    		else if(msg.what == Constant.TOKEN_ERROR) {
    			
    			CheckTNCUpdateService.registerAlarm(System.currentTimeMillis()+864000000L); // 240 hours
		        CheckTNCUpdateService.this.stopSelf();
    			
    		}
    	}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// When the intent is null or has no imsi extra, the IMSI of the current SIM is used
		// instead.
		if (intent != null) {
			mImsi = intent.getStringExtra("imsi");
		}
		
		if(mImsi == null) {
			mImsi = SimUtil.getIMSI();
		}
		
		ELog.i(" ######## onStartCommand [System.currentTimeMillis()] : "+System.currentTimeMillis(), TAG);
		Intent it = new Intent();
 		
 		it.putExtra("token", TOKEN_GET_VERIFY_TNC);
 		it.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
 		it.putExtra("imsi", mImsi);
 		EnhancedAccountWrapper.getVerifyTNCForEasySignup(CommonApplication.getContext(), it);
 		
		return START_NOT_STICKY;
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static int getCount() {
    	return 0;
    }
    
    /**
     * Uses RTC rather than RTC_WAKEUP, so a due alarm does not wake the device and fires once the
     * device is next awake. The time argument is an absolute wall-clock value in milliseconds.
     */
    public static void registerAlarm(long time) {
        
        Context con = CommonApplication.getContext();
        CheckTNCUpdateService.cancel();
        
        ELog.i("registerAlarm - time = "+ time, TAG);
        
        AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, time, getPendingIntent());
    }
    
    public static void cancel() {

        final Context con = CommonApplication.getContext();
        
        ELog.i("cancel", TAG);
        
        AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent());
    }
    
    /**
     * Request code 0 and the explicit component make every call resolve to the same PendingIntent,
     * because extras do not affect matching. FLAG_UPDATE_CURRENT replaces the imsi extra with the
     * IMSI read at this moment, which onStartCommand later reads back.
     */
    private static PendingIntent getPendingIntent() {

		Context context = CommonApplication.getContext();

		Intent it = new Intent(context, CheckTNCUpdateService.class);
		it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        it.putExtra("imsi", SimUtil.getIMSI());

		PendingIntent pIntent = PendingIntent.getService(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

		return pIntent;
	}
    
    
    private void showNoti() {
		
		Intent pendingIntent;
		// CLEAR_TOP together with SINGLE_TOP brings an existing UpdateTncActivity to the front
		// instead of stacking another copy.
		pendingIntent = new Intent(CheckTNCUpdateService.this, UpdateTncActivity.class);
		pendingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    Notification.Builder notifyBuilder = new Notification.Builder(getApplicationContext());

		notifyBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(),
				REQ_ID, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT ));

		notifyBuilder.setPriority(Notification.PRIORITY_MAX);
		notifyBuilder.setTicker(getString(R.string.app_name));
	    notifyBuilder.setSmallIcon(R.drawable.stat_notify_share_contact);
		notifyBuilder.setContentTitle(getString(R.string.app_name));
		notifyBuilder.setContentText(getString(R.string.update_tnc));
	    notifyBuilder.setAutoCancel(true);
		
		// Notification visibility exists only from API 21, so older releases skip it; PUBLIC shows
		// the full content on the lock screen.
		if (Build.VERSION.SDK_INT >= 21) {
			notifyBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		
		Notification.BigTextStyle style = new Notification.BigTextStyle(notifyBuilder);
		style.setBigContentTitle(getString(R.string.app_name));
		style.bigText(getString(R.string.update_tnc));
		
		notifyBuilder.setStyle(style);
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // Because the ID is fixed, a later notification replaces the earlier one rather than
	    // adding another.
	    notificationManager.notify(TNC_UPDATED_NOTI_ID, notifyBuilder.build());
 		
	}
}
