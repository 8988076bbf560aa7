/*
 * Runs periodic background work by starting registered service intents from one shared scheduled
 * job. Registrations live in the job table. register and unregister change the table and then
 * reschedule the single JobScheduler job, which has a fixed id, to fire after the shortest
 * registered period. When the job fires, CommonJobService calls processJob: it starts each service
 * whose period has passed since its last run, stamps that run's time and schedules the next
 * firing. The instance is a lazily created, process-wide singleton.
 */
package com.samsung.android.coreapps.common.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class JobManager {
    public static final String ACTION_SAMSUNG_ACCOUNT_JOIN_NOTI = "com.samsung.android.coreapps.easysignup.ACTION_SAMSUNG_ACCOUNT_JOIN_NOTI";
    
    private static final int COMMON_JOB_ID = 3453465;

    public static final int JOB_PRIORITY_HIGH = 1;
    public static final int JOB_PRIORITY_MID  = 2;
    public static final int JOB_PRIORITY_LOW  = 3;

    private static final String TAG = "JobManager";

    private static JobManager sJobManager;

    private JobScheduler mJobScheduler;
    private Context mContext;
    private JobDBHandler mJobDBHandler;

    /**
     * The first caller's context is kept for the life of the process; contexts passed on later
     * calls are ignored.
     */
    public static JobManager getInstance(Context context) {
        if (sJobManager == null) {
            sJobManager = new JobManager(context);
        }

        return sJobManager;
    }

    private JobManager(Context context) {
        mContext = context;
        mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        mJobDBHandler = new JobDBHandler(context);
    }

    public void processJob() {
        executePendingJob();

        // The job is rebuilt after every firing because arrange schedules a one-shot job with no
        // periodic setting.
        long minPeriodMs = getMinPeriod();
        arrange(minPeriodMs);
    }

    /**
     * Cancels the shared job and deletes every registration, so nothing fires again until register
     * is called.
     */
    public void cancelJob() {
        mJobScheduler.cancel(COMMON_JOB_ID);
        mJobDBHandler.removeAll();
    }


    public void register(String intent, long periodMs, int priority) {
        // A lastTime of 0 makes the job due at the next firing. For example, with a period of
        // 3600000, 0 + 3600000 is far below the current time.
        mJobDBHandler.addJob(intent, 0, periodMs, priority);
        
        long minPeriodMs = getMinPeriod();
        arrange(minPeriodMs);
    }

    public void unregister(String intent) {
        mJobDBHandler.removeJob(intent);

        long minPeriodMs = getMinPeriod();
        arrange(minPeriodMs);
    }

    public void updateLastTime(String intent) {
        mJobDBHandler.updateLastTime(intent, System.currentTimeMillis());
    }

    /**
     * Neither update method reschedules. A new period affects timing only after the next register,
     * unregister or processJob.
     */
    public void updatePeriod(String intent, long periodMs) {
        mJobDBHandler.updatePeriod(intent, periodMs);
    }

    private void arrange(long periodMs) {
        Log.i(TAG, "arrange : " + periodMs);

        // Long.MAX_VALUE means the table is empty, so nothing is scheduled and any job already
        // scheduled under this id stays as it is. Otherwise the same id replaces the earlier job,
        // and equal latency and deadline make it fire about periodMs from now.
        if (Long.MAX_VALUE != periodMs) {
            JobInfo.Builder builder = new JobInfo.Builder(COMMON_JOB_ID, new ComponentName(mContext.getPackageName(), CommonJobService.class.getName()));
            builder.setMinimumLatency(periodMs);
            builder.setOverrideDeadline(periodMs);
            builder.setPersisted(true);

            mJobScheduler.schedule(builder.build());
        }
    }

    private void executePendingJob() {
        ArrayList<Job> jobs = getPendingJobs();
        for (Job job : jobs) {
            Log.i(TAG, "pending jobs : " + job.intentName + " " + job.lastTime + " " + job.period + " " + job.priority);
            // The intent is limited to this app's package, so only a service of this app that
            // handles the action receives it.
            Intent intent = new Intent(job.intentName);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);

            // Stamping the current time restarts the period.
            updateLastTime(job.intentName);
        }
    }

    private long getMinPeriod() {
        long minPeriod = Long.MAX_VALUE;

        ArrayList<Job> jobs = mJobDBHandler.getJobs();
        for (Job job : jobs) {
            if (job.period < minPeriod) {
                minPeriod = job.period;
            }
        }

        return minPeriod;
    }

    private ArrayList<Job> getPendingJobs() {
        ArrayList<Job> jobs = mJobDBHandler.getJobs();
        ArrayList<Job> pendingJobs = new ArrayList<Job>();

        for (Job job : jobs) {
            Log.i(TAG, "all jobs : " + job.intentName + " " + job.lastTime + " " + job.period + " " + job.priority);

            // The comparison is strict. With lastTime 1000 and period 500, the job becomes pending
            // only once the current time is past 1500.
            if (job.lastTime + job.period < System.currentTimeMillis()) {
                pendingJobs.add(job);
            }
        }

        return pendingJobs;
    }
}
