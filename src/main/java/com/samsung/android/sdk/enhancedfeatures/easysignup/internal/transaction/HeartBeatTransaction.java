/*
 * Sends a periodic alive request to the server and schedules the next one. Each start runs on a
 * StateHandler bound to the main looper. IdleState moves to ResultState when no IMSI is available,
 * otherwise to HeartBeatState, which may send the request and record the reply. ResultState then
 * schedules the next run and stops the service. The states share mInterval, whose sign decides
 * whether anything is scheduled, and the preferences last_heart_beat_time and heart_beat_interval.
 * A partial wake lock is held from onCreate until onDestroy.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ConnectivityUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;

public class HeartBeatTransaction extends Service implements TokenValue {

    private static final String TAG = HeartBeatTransaction.class.getSimpleName();
    /**
     * One fixed id lets schedule replace any pending heartbeat job and lets cancel find it.
     */
    private static final int HEARTBEAT_JOB_ID = 100;

    private PowerManager.WakeLock mWakeLock;

    private StateHandler mStHandler;

    private HandlerState mIdleState = new IdleState();
    private HandlerState mHeartBeatState = new HeartBeatState();
    private HandlerState mResultState = new ResultState();

    /**
     * Refreshed from PackageUtils on every start. HeartBeatState treats -1 like a missing duid.
     */
    private static int mServiceId = -1;
    /**
     * -1 tells ResultState to schedule nothing (no network, no duid or service id, network IO
     * error). 0 means use the environment default. A positive value is the interval in
     * milliseconds. A fresh instance starts at -1, so a run with no IMSI schedules nothing.
     */
    private long mInterval = -1L;

    /**
     * checkPermission lets the run go ahead when either of these permissions is granted.
     */
    String[] READ_PHONE_STATE = new String[] {Manifest.permission.READ_PHONE_STATE};
    String[] READ_PRIVILEGED_PHONE_STATE = new String[] {"android.permission.READ_PRIVILEGED_PHONE_STATE"};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ELog.i("SERVICE CREATED", TAG);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        if (mWakeLock != null) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
                ELog.i("Wake lock is acquired " + System.currentTimeMillis(), TAG);
            }
        }

        mStHandler = new StateHandler(this.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);
    }

    @Override
    public void onDestroy() {

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                ELog.i("Wake lock relesed " + System.currentTimeMillis(), TAG);
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i("onStartCommand", TAG);

        // Obtains the SDK entry point when the shared context is absent, because registerAlarm,
        // cancel and getPendingIntent all read CommonApplication.getContext().
        if (CommonApplication.getContext() == null) {
            EnhancedFeatures.getInstance(getApplicationContext());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission(intent, startId);
        } else {
            mStHandler.setInitialState(mIdleState);
            Message msg = obtainEventMessage(intent, startId);
            mStHandler.sendMessage(msg);
        }

        // The service is not restarted after being killed; the next run comes from the job or
        // alarm scheduled in ResultState or checkPermission.
        return START_NOT_STICKY;
    }

    /**
     * Without either phone-state permission no request is made. The next run is scheduled one
     * stored interval from now and the service stops; with nothing stored in PRD that is now +
     * 43200000 ms. Outside PRD and PREPRD nothing is scheduled.
     */
    public void checkPermission(Intent intent, int startID) {
        if (!PermissionUtils.checkPermission(getApplicationContext(),
                READ_PHONE_STATE) && !PermissionUtils.checkPermission(
                        getApplicationContext(), READ_PRIVILEGED_PHONE_STATE)) {
            ELog.i("checkPermission. PERMISSION_DENIED ", TAG);
            EPref.init(getApplicationContext());
            String serverEnv = ServerInterface.getServerEnv();
            if (serverEnv.equals("PRD")) {
                registerAlarm(System.currentTimeMillis() + EPref.getLong("heart_beat_interval", 43200000L));
            } else if (serverEnv.equals("PREPRD")) {
                registerAlarm(System.currentTimeMillis() + EPref.getLong("heart_beat_interval", 3600000L));
            }
            stopSelf();
        } else {
            ELog.i("checkPermission. PERMISSION_GRANTED ", TAG);
            mStHandler.setInitialState(mIdleState);
            Message msg = obtainEventMessage(intent, startID);
            mStHandler.sendMessage(msg);
        }
    }

    /**
     * Puts startId in arg1 and the intent extras in the data, and refreshes mServiceId. On
     * Lollipop and later it cancels the pending heartbeat job so it cannot fire during this run;
     * ResultState schedules a new one.
     */
    private Message obtainEventMessage(Intent intent, int startId) {

        Message msg = mStHandler.obtainMessage();
        String action = intent.getAction();
        mServiceId = PackageUtils.getServiceID();

        ELog.i("Service ID = " + mServiceId + " action = " + action, TAG);
        msg.arg1 = startId;
        msg.setData(intent.getExtras());

        PackageUtils.disableComponents(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler =
                    (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(HEARTBEAT_JOB_ID);
        }

        return msg;
    }

    /**
     * time is an absolute wall-clock time in milliseconds. From Lollipop on it becomes a delay
     * used as both minimum latency and deadline, so the persisted job is due at that moment; a
     * past time gives 1000 ms. For example, now + 3600000 gives a delay of 3600000. Before
     * Lollipop the old alarm is cancelled first, and an RTC_WAKEUP alarm is set only when
     * EasySignUpInterface.isAuth is true.
     */
    public static void registerAlarm(long time) {
        Context context = CommonApplication.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            long executionDelay = time - System.currentTimeMillis();
            if (executionDelay < 0) {
                executionDelay = 1000l;
            }

            JobInfo.Builder jobInfo = new JobInfo.Builder(HEARTBEAT_JOB_ID,
                    new ComponentName(context.getPackageName(), HeartBeatJob.class.getName()));
            jobInfo.setPersisted(true);
            jobInfo.setMinimumLatency(executionDelay);
            jobInfo.setOverrideDeadline(executionDelay);
            int result = jobScheduler.schedule(jobInfo.build());
            ELog.d("Heart beat Job scheduled.." + result, TAG);

        } else {
            cancel();
            ELog.i("registerAlarm - time = " + time, TAG);

            if (EasySignUpInterface.isAuth(context)) {
                AlarmManager am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

                    am.set(AlarmManager.RTC_WAKEUP, time, getPendingIntent());

            }
        }
    }

    public static void cancel() {
        Context context = CommonApplication.getContext();
        ELog.i("cancel", TAG);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(HEARTBEAT_JOB_ID);
        } else {
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            am.cancel(getPendingIntent());
        }
    }

    /**
     * Action, package, request code 0 and flags 0 are fixed, so each call matches the
     * PendingIntent set by registerAlarm, which is what lets cancel remove it.
     */
    private static PendingIntent getPendingIntent() {
        Context context = CommonApplication.getContext();
        Intent it = new Intent("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT");
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        it.setPackage(CommonApplication.getContext().getPackageName());
        return PendingIntent.getBroadcast(context, 0, it, 0);
    }

    /**
     * With no IMSI there is nothing to send, so the run goes to ResultState; otherwise it goes to
     * HeartBeatState. The start message is deferred before each transition instead of being
     * consumed here.
     */
    public class IdleState extends HandlerState {

        @Override
        protected void processMessage(Message message) {

            if (!SimUtil.isImsiAvailable()) {
                ELog.d("Set result state...", TAG);
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);

            } else {
                ELog.d("Set heartbeat state...", TAG);
                mStHandler.deferMessage(message);
                mStHandler.transTo(mHeartBeatState);
            }

        }
    }

    /**
     * Returns false while the last heartbeat is newer than the stored interval, and copies that
     * interval into mInterval so that ResultState schedules the next run from the last heartbeat.
     * Example: last at T, interval 43200000, now T + 1800000 gives false, logs 30 mins, and makes
     * the next run due at T + 43200000. No stored time, or a clock at or before it, allows a
     * heartbeat.
     */
    boolean checkAvailableHearbeat() {
        long defaultHeartbeatInteval = 43200000L;
        if ("PREPRD".equals(ServerInterface.getServerEnv())) {
            defaultHeartbeatInteval = 3600000L;
        }
        long currentTime = System.currentTimeMillis();;
        long prevHeartbeatTime = EPref.getLong("last_heart_beat_time", 0);

        if (prevHeartbeatTime != 0 && currentTime > prevHeartbeatTime &&
                currentTime < prevHeartbeatTime +
                EPref.getLong("heart_beat_interval",
                defaultHeartbeatInteval)) {
            mInterval = EPref.getLong("heart_beat_interval",
                    defaultHeartbeatInteval);
            ELog.i("Heartbeat isn't available  for " +
                    ((currentTime - prevHeartbeatTime) / (60 * 1000)) + " mins.", TAG);
            return false;
        }
        return true;
    }

    public class HeartBeatState extends HandlerState {

        @Override
        protected void enter(Message message) {

            // The request is sent only when the interval has passed, a network is up, and both a
            // duid and a service id exist; its reply comes back to processMessage through
            // mStHandler.
            if (!checkAvailableHearbeat()) {
                 ELog.d("No Heartbeat time", TAG);
                 mStHandler.transTo(mResultState);
            } else if (ConnectivityUtils.isMobileNetworkConnected() ||
                    ConnectivityUtils.isWifiAvailable()) {
                    ArrayList<AliveReqInfo.AliveParam> params =
                            new ArrayList<AliveReqInfo.AliveParam>();
                    String duid = EasySignUpInterface.getDuid(getApplicationContext());

                    if ((null == duid) || (-1 == mServiceId)) {
                        ELog.d("Device not authenticated...", TAG);
                        mInterval = -1L;
                        mStHandler.transTo(mResultState);
                    } else {
                        AliveReqInfo.AliveParam p = new AliveReqInfo.AliveParam();
                        p.setDeviceUniqueId(duid);
                        ArrayList<Integer> sidList = new ArrayList<Integer>();
                        sidList.add(mServiceId);
                        p.setServiceIDs(CommonUtils.convertToIntArray(sidList));
                        params.add(p);

                        ELog.i("Heartbeat is available   sidList : " + sidList, TAG);
                        EasySignUpServiceManager mgr = new EasySignUpServiceManager(
                                getApplicationContext());
                        mgr.heartBeat(TOKEN_HEART_BEAT, mStHandler, params);
                    }
            } else {
                ELog.d("No Network...", TAG);
                mInterval = -1L;
                PackageUtils.enableComponents(getApplicationContext());
                mStHandler.transTo(mResultState);
            }
        }

        @Override
        protected void processMessage(Message message) {
            switch (message.what) {
                // The send time becomes the last heartbeat, which checkAvailableHearbeat and
                // ResultState both read.
                case TOKEN_HEART_BEAT:
                    long currentTime = System.currentTimeMillis();
                    ELog.i("HeartBeat sent at : " + currentTime, TAG);
                    EPref.putLong("last_heart_beat_time", currentTime);

                    AliveResponse resp = (AliveResponse) message.obj;
                    mInterval = resp.getInterval();

                    // A non-positive server interval becomes 0, so ResultState stores and uses the
                    // environment default instead.
                    if (mInterval > 0) {
                        EPref.putLong("heart_beat_interval", mInterval);
                    } else {
                        mInterval = 0;
                    }
                    ELog.i("resp.interval = " + resp.getInterval()
                            + ", resp.dormant = " + resp.getDormant() + ", resp.expired = " +
                            resp.getExpired(), TAG);

                    // no dormant from server then dormant is 2days by default
                    long dormant = resp.getDormant();
                    String serverEnv;
                    if (dormant == 0) {
                        serverEnv = ServerInterface.getServerEnv();
                        if (serverEnv.equals("PRD")) {
                            dormant = 172800000L;
                        } else if (serverEnv.equals("PREPRD")) {
                            dormant = 3600000L;
                        }
                    }

                    // no expired from server then expired is 100days by default
                    long expired = resp.getExpired();
                    if (expired == 0) {
                        serverEnv = ServerInterface.getServerEnv();
                        if (serverEnv.equals("PRD")) {
                            expired = 8640000000L;
                        } else if (serverEnv.equals("PREPRD")) {
                            expired = 3600000L;
                        }
                    }
                    // Expiry counts from now. In PRD with neither value sent it is now + 172800000
                    // + 8640000000 = now + 8812800000 ms. Outside PRD and PREPRD a missing value
                    // stays 0.
                    EPref.putLong("expire_account_time", System
                            .currentTimeMillis() + dormant + expired);

                    mStHandler.transTo(mResultState);

                    break;
                case TOKEN_ERROR:
                    SsfResult errorResp = (SsfResult) message.obj;
                    // A network IO error records no attempt and sets -1, so nothing is scheduled.
                    // Any other error counts as a finished heartbeat, and the next run comes one
                    // default interval after now.
                    if (errorResp.resultCode == ResultCode.NETWORK_IO_ERROR) {
                        ELog.d("Network error...", TAG);
                        mInterval = -1L;
                        PackageUtils.enableComponents(getApplicationContext());
                    } else {
                       EPref.putLong("last_heart_beat_time", System.currentTimeMillis());
                       mInterval = 0L;

                    }
                    mStHandler.transTo(mResultState);
                    break;
                default:
                    // Deferring again keeps the start message pending for ResultState.
                    mStHandler.deferMessage(message);
                    break;
            }

        }
    }

    public class ResultState extends HandlerState {

        @Override
        protected void processMessage(Message message) {
            // The next run is due one stored interval after last_heart_beat_time, or after now
            // when none is stored. A 0 first writes the default: in PRD with last heartbeat T,
            // 43200000 is stored and registerAlarm gets T + 43200000. Outside PRD and PREPRD
            // nothing is scheduled. The service stops in every case, and onDestroy then releases
            // the wake lock.
            if (mInterval >= 0) {
                ELog.i("heartbeat is ok", TAG);
                long lastTransactionTime =
                        EPref.getLong("last_heart_beat_time", System.currentTimeMillis());
                String serverEnv = ServerInterface.getServerEnv();
                if (serverEnv.equals("PRD")) {
                    if (mInterval == 0) {
                        EPref.putLong("heart_beat_interval",
                                43200000L);
                    }
                    registerAlarm(EPref.getLong("heart_beat_interval",
                            43200000L) +
                            lastTransactionTime);
                } else if (serverEnv.equals("PREPRD")) {
                    if (mInterval == 0) {
                        EPref.putLong("heart_beat_interval",
                                3600000L);
                    }
                    registerAlarm(EPref.getLong("heart_beat_interval",
                            3600000L) +
                            lastTransactionTime);
                }
            } else {
                ELog.e("heartbeat is not ok", TAG);
            }
            stopSelf();
        }
    }
}
