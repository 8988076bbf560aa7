/*
 * Runs a chain of guide notifications that prompt the user to start authorization while no account
 * is registered. A static step table, built once from the features and SDK services reported as
 * supported, gives each step a delay measured from one shared start time. Each show broadcast
 * posts its step's notification and schedules the next step through AlarmManager. Preferences keep
 * the start time and current step so restoreAlarm can reschedule after they are lost. Setup-wizard
 * completion starts the chain at step 0, and the hide and stop actions cancel it; every static
 * helper reads mContext, so entry points set it first.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.CommonUtils;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;

/**
 * This class implements {@link BroadcastReceiver BroadcastReceiver}
 * It receives external intent action which requested by app.<br/><br/>
 * com.samsung.android.coreapps.easysignup.ACTION_HIDE_NOTIFICATION<br/>
 * com.sec.android.app.secsetupwizard.SETUPWIZARD_COMPLETE<br/>
 * com.samsung.android.coreapps.easysignup.ACTION_STOP_ALARM<br/> 
 */
public class ShowNotificationReceiver extends BroadcastReceiver {
	private final static String TAG = "ShowNotificationReceiver";
	private final static String SETUPWIZARD_COMPLETE = "com.sec.android.app.secsetupwizard.SETUPWIZARD_COMPLETE";
	private final static String ACTION_SHOW_NOTIFICATION = "com.samsung.android.coreapps.easysignup.ACTION_SHOW_NOTIFICATION";
	private final static String ACTION_HIDE_NOTIFICATION = "com.samsung.android.coreapps.easysignup.ACTION_HIDE_NOTIFICATION";
	private final static String ACTION_STOP_ALARM = "com.samsung.android.coreapps.easysignup.ACTION_STOP_ALARM";
	private final static String EXTRA_NOTIFICATION_STEP = "NOTIFICATION_STEP";
	/**
	 * Millisecond units for step gaps; DAY works out to 86,400,000 ms.
	 */
	private final static long SEC = 1000;
	private final static long MIN = SEC*60;
	private final static long HOUR = MIN*60;
	private final static long DAY = HOUR*24;
	/**
	 * One fixed id, so each step replaces the previous notification and cancel removes whichever
	 * one is showing.
	 */
	private static final int NOTI_ID = 1;
	/**
	 * Shared by all static helpers; each public entry point overwrites it before calling setNotis,
	 * setAlarm or stopAlarm.
	 */
	private static Context mContext = null;
	/**
	 * Built on first use and never rebuilt, so it keeps the features that were supported at that
	 * time for the life of the process.
	 */
	private static NotiItem[] sNotis = null;

	/**
	 * One guide step: gap is the delay in ms from the chain's start time, not from the previous
	 * step, and the other fields are drawable and string resource ids.
	 */
	private static class NotiItem {
		long gap;
		int notiIcon;
		int icon;
		int title;
		int desc;
		NotiItem(long g, int n, int i, int t, int d) {
			gap = g;
			notiIcon = n;
			icon = i;
			title = t;
			desc = d;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ELog.i(" ######## onReceive ######## ", TAG);

		// Context and table must be ready before any branch below, since the step bounds check and
		// the alarm helpers read both.
		mContext = context;
		setNotis();

		// With no SIM, nothing is shown or scheduled, and any pending alarm is left as it is.
		if (SimUtil.isSimAbsent()) {
			ELog.i("no simcard exists", TAG);
		} else {
			if (null == intent.getAction()) {
				ELog.i("no action at intent", TAG);
			} else if (intent.getAction().equals(ACTION_SHOW_NOTIFICATION)) {
				ELog.i("show notification", TAG);
				String accessToken = EnhancedAccountWrapper.getAccessToken(CommonApplication.getContext(), SimUtil.getIMSI());
				// A stored access token for the current IMSI means registration is done, so no
				// notification is shown and no further alarm is set.
				if (accessToken != null) {
					ELog.i("already registered", TAG);
				} else {
					if (!CommonUtils.isOwner(context)) {
						ELog.i("User is not in owner mode", TAG);
					} else {
						// A show broadcast without a step extra did not come from setAlarm, so
						// stopAlarm clears the stored start time. The default step 0 below then
						// starts a fresh chain.
						if (!intent.hasExtra(EXTRA_NOTIFICATION_STEP)) {
							stopAlarm();
						}
						int step = intent.getIntExtra(EXTRA_NOTIFICATION_STEP, 0);
						ELog.i("alarm step : " + step, TAG);
						// If no feature was supported the table is empty and every step is out of
						// range.
						if (step < 0 || step >= sNotis.length) {
							ELog.e("alarm step overflow", TAG);
						} else {
							NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH");
							it.putExtra("AuthRequestFrom", "notification");
							// Tapping opens the activity for ACTION_REQ_AUTH, and the extra marks
							// the notification as the source.
							PendingIntent pi = PendingIntent.getActivity(mContext, 0, it, 0);
							Notification.Builder builder = new Notification.Builder(mContext);
							builder.setSmallIcon(sNotis[step].notiIcon);
							builder.setContentTitle(mContext.getString(sNotis[step].title));
							builder.setContentText(mContext.getString(sNotis[step].desc));
							builder.setShowWhen(false);
							builder.setAutoCancel(true);
							builder.setContentIntent(pi);
							builder.setPriority(Notification.PRIORITY_HIGH);
							// The expanded view repeats the title and shows the full description
							// text.
							Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
							style.setBigContentTitle(mContext.getString(sNotis[step].title));
							style.bigText(mContext.getString(sNotis[step].desc));
							builder.setStyle(style);
		
							nm.notify(NOTI_ID, builder.build());
							// Schedules the following step; once step+1 reaches the table length,
							// setAlarm ends the chain and clears the stored state.
							setAlarm(step+1);
						}
					}
				}
			} else if (intent.getAction().equals(ACTION_HIDE_NOTIFICATION)) {
				ELog.i("hide notification", TAG);
				hideNotification(mContext);
			} else if (intent.getAction().equals(SETUPWIZARD_COMPLETE)) {
				ELog.i("setupwizard complete", TAG);
				String accountImsi = EasySignUpInterface.getAccountImsi();
				if (accountImsi != null) {
					ELog.i("already registered", TAG);
				} else {

					// Stopping first zeroes the stored start time, so setAlarm(0) uses now. With
					// profile sharing supported, the first notice comes about 5 hours later.
					PackageUtils.disableComponents();
					stopAlarm();
					setAlarm(0);
				}
			} else if (intent.getAction().equals(ACTION_STOP_ALARM)) {
				ELog.d("stopping notification alarm", TAG);
				stopAlarm();
			}
		}
	}

	/**
	 * Hide a notification on the notification bar and stop the alarm for notification
	 * @param context {@link Context}
	 */
	public static void hideNotification(Context context) {
		ELog.i("hideNotification", TAG);
		mContext = context;
		setNotis();

		NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTI_ID);
		stopAlarm();
	}

	/**
	 * internal function
	 * @param context {@link Context}
	 */
	public static void restoreAlarm(Context context) {
		ELog.i("restoreAlarm", TAG);
		mContext = context;
		setNotis();

		// A zero start time is what stopAlarm writes, so it means no chain is running.
		long startTime = CommonPref.getLong("notification_starts_at", 0);
		if (startTime == 0) {
			ELog.i("notification alarm not started", TAG);
		} else {
			int step = CommonPref.getInt("current_notification_step", 0);
			// Reschedules against the stored start time, and an alarm time already in the past
			// fires at once.
			setAlarm(step);
		}
	}

	/**
	 * internal function
	 * @param step
	 */
	private static void setAlarm(int step) {
		// Walking past the last step ends the chain, and the stored state is cleared.
		if (step < 0 || step >= sNotis.length) {
			ELog.e("alarm step overflow : " + step, TAG);
			stopAlarm();
		} else {
			long startTime = CommonPref.getLong("notification_starts_at", 0);
			// A new chain is started here. For a step above 0 the start is backdated by the
			// previous gap, so the wait is only the difference: with gaps of 5 hours and 7 days,
			// step 1 fires 7 days minus 5 hours from now.
			if (startTime == 0) { // first alarm
				ELog.i("resetting startTime", TAG);
				startTime = System.currentTimeMillis();
				if (step > 0) {
					startTime -= sNotis[step-1].gap;
				}
			}

			ELog.i("setting alarm step " + step, TAG);
			Intent it = new Intent(ACTION_SHOW_NOTIFICATION);
			it.putExtra(EXTRA_NOTIFICATION_STEP, step);
			// The same action and request code 0 give a single pending alarm, and
			// FLAG_UPDATE_CURRENT swaps in the new step extra.
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			// Wall-clock time that does not wake the device; the target is the start time plus
			// this step's own gap.
			am.set(AlarmManager.RTC, startTime + sNotis[step].gap, pi);

			CommonPref.putLong("notification_starts_at", startTime);
			CommonPref.putInt("current_notification_step", step); }
	}

	/**
	 * internal function
	 */
	private static void stopAlarm() {
		ELog.i("stopping alarm", TAG);
		// Preferences are reset even when no alarm is pending, so restoreAlarm will not revive the
		// chain.
		CommonPref.putLong("notification_starts_at", 0L);
		CommonPref.putInt("current_notification_step", 0);
		Intent it = new Intent(ACTION_SHOW_NOTIFICATION);
		// FLAG_NO_CREATE returns the existing matching PendingIntent or null. Extras are not part
		// of matching, so it finds the alarm whatever step it carries.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, it, PendingIntent.FLAG_NO_CREATE);
		if (pi == null) {
			ELog.d("pending intent not exists", TAG);
		} else {
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}

	/**
	 * internal function to set the guide notifications.<br/>
	 * In case of some features are disabled, they are not displayed as a notification.<br/>
	 */
	private static void setNotis() {
		ELog.i("set notification", TAG);

		// The table is only filled once per process.
		if (sNotis != null) {
			ELog.i("noti set already", TAG);
			return;
		}

		// Insertion order fixes the step order, and the gaps rise (5 hours, then 7, 14, 30 and 90
		// days) so each later step fires later whatever subset is included.
		ArrayList<NotiItem> notiList = new ArrayList<NotiItem>(); 

		//Profile Sharing
		if (EasySignUpInterface.getSupportedFeatures(mContext, 0) != -1) {
			ELog.i("Set ProfileSharing Guide Notification", TAG);
			NotiItem profileNoti = new NotiItem(5*HOUR,
					R.drawable.indicator_profilesharing,
					R.drawable.popup_features_01_profile_sharing,
					R.string.profile_sharing,
					R.string.profile_sharing_desc); 
			notiList.add(profileNoti);
		}

		//Simple Sharing
		if (EasySignUpInterface.getSupportedFeatures(mContext, 2) != -1) {
			ELog.i("Set Link Sharing Guide Notification", TAG);
			NotiItem rshareNoti = new NotiItem(7*DAY,
					R.drawable.indicator_simple_sharing,
					R.drawable.popup_features_02_simple_sharing,
					R.string.simple_sharing,
					R.string.simple_sharing_desc); 
			notiList.add(rshareNoti);
		}

		//Enhanced Message
		if (EasySignUpInterface.getSupportedFeatures(mContext, 1) != -1) {
			ELog.i("Set Enhanced Message Guide Notification", TAG);
			NotiItem messageNoti = new NotiItem(14*DAY,
					R.drawable.indicator_enhanced_messaging,
					R.drawable.noti_enhanced_messaging,
					R.string.enhanced_messaging,
					R.string.enhanced_messaging_desc);
			notiList.add(messageNoti);
		}

		// Services 5 and 8 from the SDK service list add the last two steps.
		ArrayList<Integer> sdkServiceList = PackageUtils.getSDKServiceList();

		//OnCircle
		if (sdkServiceList.contains(5)) {
			ELog.i("Set OnCircle Guide Notification", TAG);
			NotiItem onCircleNoti = new NotiItem(30*DAY,
					R.drawable.indicator_oncircle,
					R.drawable.popup_features_05_oncircle,
					R.string.oncircle,
					R.string.oncircle_desc);
			notiList.add(onCircleNoti);
		}

		//Story Sharing
		if (sdkServiceList.contains(8)) {
			ELog.i("Set Story Sharing Guide Notification", TAG);
			NotiItem storySharingNoti = new NotiItem(90*DAY,
					R.drawable.indicator_storysharing,
					R.drawable.popup_features_08_story_sharing,
					R.string.story_sharing,
					R.string.story_sharing_desc);
			notiList.add(storySharingNoti);
		}

		// The array may be empty, which the bounds checks in onReceive and setAlarm turn into
		// stopping the chain.
		sNotis = notiList.toArray(new NotiItem[notiList.size()]);
	}
}
