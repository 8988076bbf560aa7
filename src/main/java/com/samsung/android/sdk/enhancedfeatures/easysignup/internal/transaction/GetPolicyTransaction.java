/*
 * A background service that fetches this device's service policy from the server no more than once
 * per interval, and keeps rescheduling itself to do so. On start, and only when authenticated, it
 * compares the stored last-check time and checks phone-state permission. If a fetch is due it
 * sends a request with CSC and model, and HttpRespHandler stores the supported services, records
 * the check time, schedules the next run and stops the service. If no fetch is due it schedules a
 * run at the last check plus the interval and stops. A partial wake lock taken in onCreate is
 * released in onDestroy, and scheduling uses JobScheduler from Lollipop on and AlarmManager before
 * that.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

/**
 * Get Policy Transaction.
 *
 * CSC and Device Model are required
 */
public class GetPolicyTransaction extends Service implements TokenValue {

    private static final String TAG = GetPolicyTransaction.class.getSimpleName();
    public static final int TOKEN_GET_POLICY = 200;

    /**
     * Shared by registerAlarm and cancel, so cancel removes exactly the job that registerAlarm
     * scheduled; scheduling again with the same id replaces any pending job.
     */
    private static final int GET_POLICY_JOB_ID = 200;

    /** 1 day for PRD, 1 hour otherwise */
    private static final long GET_POLICY_INTERVAL = ServerInterface.getServerEnv().equals("PRD")
            ? (1 * 24 * 60 * 60 * 1000) : (1 * 60 * 60 * 1000);

    /**
     * Held from onCreate until onDestroy, so the CPU stays awake while a policy request is
     * pending.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Created with no explicit looper, so it runs on the thread that builds the service;
     * readPolicy delivers its reply here under TOKEN_GET_POLICY.
     */
    HttpRespHandler httpRespHandler = new HttpRespHandler();

    /**
     * Either permission is enough: checkPermission fails only when neither of these arrays is
     * granted.
     */
    String[] READ_PHONE_STATE = { "android.permission.READ_PHONE_STATE" };
    String[] READ_PRIVILEGED_PHONE_STATE = { "android.permission.READ_PRIVILEGED_PHONE_STATE" };

    @Override
    public void onCreate() {
        super.onCreate();
        ELog.i("onCreate", TAG);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial lock keeps the CPU running even though the screen may turn off.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
            ELog.i("Wake lock is acquired " + System.currentTimeMillis(), TAG);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i("onStartCommand", TAG);
        // registerAlarm, cancel and getPendingIntent all read CommonApplication.getContext(), so
        // the SDK is set up first when no common context exists yet.
        if (CommonApplication.getContext() == null) {
            EnhancedFeatures.getInstance(getApplicationContext());
        }
        if (EasySignUpInterface.isAuth(getApplicationContext())) {

            if (needGetPolicy()) {
                // If the request could not be sent, no reply will come to stop the service, so it
                // stops here; on success it stays alive until the handler stops it.
                if (!getPolicy(this)) {
                    stopSelf();
                }
            } else {
                long lastTime = EPref.getLong("last_policy_check_time", 0);
                // Example: last check at T with the PRD interval of 86,400,000 ms gives a next run
                // at T+86,400,000; a time already past is clamped to one second by registerAlarm.
                registerAlarm(lastTime + GET_POLICY_INTERVAL);
                stopSelf();
            }

        } else {
            stopSelf();
        }

        // Not restarted if killed; the next run depends on the job or alarm scheduled above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.i("onDestroy", TAG);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
            ELog.i("Wake lock is released " + System.currentTimeMillis(), TAG);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Takes an absolute wall-clock time in ms. Example: a time 5,000 ms in the past gives
     * timeRemained -5,000, which becomes 1,000. Minimum latency and override deadline are equal,
     * so the job runs at about that delay, and it persists across reboots. Only the pre-Lollipop
     * path checks authentication before scheduling.
     */
    public static void registerAlarm(long time) {
        Context context = CommonApplication.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            long timeRemained = time - System.currentTimeMillis();
            if (timeRemained < 0) {
                timeRemained = 1000;
            }
            JobInfo.Builder jobInfo = new JobInfo.Builder(GET_POLICY_JOB_ID, new ComponentName(context.getPackageName(),
                    GetPolicyJob.class.getName()))
                    .setMinimumLatency(timeRemained)
                    .setPersisted(true)
                    .setOverrideDeadline(timeRemained);

            int result = jobScheduler.schedule(jobInfo.build());
            ELog.d("Policy Job scheduled.." + result, TAG);
        } else {
            // Clears any earlier alarm first, so at most one pending alarm exists.
            cancel();
            ELog.i("registerAlarm. time : " + time, TAG);
            if (EasySignUpInterface.isAuth(context)) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, time, getPendingIntent());
            }
        }
    }

    public static void cancel() {
        Context context = CommonApplication.getContext();
        ELog.i("cancel", TAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(GET_POLICY_JOB_ID);
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(getPendingIntent());
        }
    }

    /**
     * Request code 0 and flags 0 give an equal PendingIntent on every call, which lets cancel()
     * match the one passed to set().
     */
    private static PendingIntent getPendingIntent() {
        Context context = CommonApplication.getContext();
        Intent intent = new Intent(context, GetPolicyTransaction.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * Returns whether the request was issued, not the policy itself; the reply arrives later on
     * httpRespHandler.
     */
    public boolean getPolicy(Context context) {
        boolean result = false;

        String csc = CscUtil.getCSC();
        String model = DeviceUtils.getDeviceModel();

        if (csc != null && model != null) {
            EasySignUpServiceManager mgr = new EasySignUpServiceManager(context);
            result = mgr.readPolicy(csc, model, TOKEN_GET_POLICY, httpRespHandler);
        } else {
            ELog.e("Device Authentication problem", TAG);
        }

        return result;
    }

    /**
     * Example with a 3,600,000 ms interval and lastTime 1,000: at 2,000 no fetch is needed; at
     * 3,601,000 one is. A lastTime of 0 (never checked) or a clock set before lastTime also makes
     * it needed.
     */
    private boolean needGetPolicy() {

        boolean isNeeded = true;

        long currentTime = System.currentTimeMillis();
        long lastTime = EPref.getLong("last_policy_check_time", 0);

        if (lastTime != 0 && currentTime >= lastTime &&
                currentTime < lastTime + GET_POLICY_INTERVAL) {

            isNeeded = false;
        }

        ELog.d("needGetPolicy"
                + " : " + isNeeded
                + ", lastTime : " + lastTime
                + ", currentTime : " + currentTime
                + ", interval : " + GET_POLICY_INTERVAL, TAG);

        // Permission is checked only when a fetch is due; on denial checkPermission records the
        // check time, so the next start waits a full interval.
        if (isNeeded && !checkPermission()) {
            isNeeded = false;
        }

        return isNeeded;
    }

    private boolean checkPermission() {
        boolean result = true;

        if (!PermissionUtils.checkPermission(getApplicationContext(), READ_PHONE_STATE) &&
                !PermissionUtils.checkPermission(getApplicationContext(), READ_PRIVILEGED_PHONE_STATE)) {
            ELog.e("checkPermission. PERMISSION_DENIED ", TAG);
            EPref.putLong("last_policy_check_time", System.currentTimeMillis());
            result = false;
        }
        return result;
    }

    /**
     * Every reply, proper or not, records the check time, schedules the next run and stops the
     * service, which releases the wake lock in onDestroy.
     */
    private class HttpRespHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == TOKEN_GET_POLICY) {
                PolicyResponse resp = (PolicyResponse) msg.obj;
                PolicyDBMgr.setPolicies(resp.getSupportedServices());

                long interval = resp.getItv();
                // Only a positive interval is stored; zero or negative leaves the earlier value.
                if (interval > 0) {
                    EPref.putLong("update_check_time_interval", interval);
                }
            } else {
                ELog.d("Policy response was not proper..." + msg.what, TAG);
            }
            EPref.putLong("last_policy_check_time", System.currentTimeMillis());
            registerAlarm(System.currentTimeMillis() + GET_POLICY_INTERVAL);
            stopSelf();
        }
    }
}
